/*
 * Keeps query definitions in a static concurrent map keyed by id. The map is filled from the DAO
 * when the class first initializes, and callers keep it current through update and remove.
 */
package com.caltadex.web.system.utility.util;

import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.system.utility.dao.SysQueryDefOrmDao;
import com.caltadex.web.system.utility.entity.SysQueryDef;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 查询定义缓存
 */
public class QueryDefinitionCache {
	private static Map<String, SysQueryDef> queryDefMap = new ConcurrentHashMap<String, SysQueryDef>();
	private static Logger logger = Logger.getLogger(QueryDefinitionCache.class);
	
	static{
		// A failed initial load is only logged, so the cache may start empty until reloadCache
		// succeeds.
		try {
			reloadCache();
		} catch (Exception e) {
			logger.warn("加载查询定义数据时异常");
		}
	}
	
	/**
	 * 重新加载缓存
	 */
	public static void reloadCache() throws Exception{
		SysQueryDefOrmDao queryDao = SmartHelper.getBean(SysQueryDefOrmDao.class);
		List<SysQueryDef> list;
		list = queryDao.findAll();
		// Reloading overwrites or adds entries but never clears the map, so deleted definitions
		// persist until removeQuery.
		for(SysQueryDef query : list){
			queryDefMap.put(query.getId(), query);
		}
	}
	
	
	/**
	 * Returns null for ids not cached.
	 */
	public static SysQueryDef getQuery(String queryId){
		return queryDefMap.get(queryId);
	}
	
	public static void updateQuery(SysQueryDef query){
		if(queryDefMap.containsKey(query.getId()))
			queryDefMap.replace(query.getId(), query);
		else
			queryDefMap.put(query.getId(), query);
	}
	
	public static void removeQuery(String id){
		queryDefMap.remove(id);
	}
}
