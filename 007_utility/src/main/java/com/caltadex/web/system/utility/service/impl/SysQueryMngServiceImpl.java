/*
 * Manages stored query definitions and runs them. Saves and deletes go to the DAO and then update
 * QueryDefinitionCache, and executeQuery reads definitions only from that cache. executeQuery
 * builds SQL from several parts: the definition's primary SQL, an optional handler chosen by
 * configuration at class load, the sort list, and either a condition map or a raw where fragment
 * with positional parameters. It runs the SQL paged and then applies the configured field
 * translations.
 */
package com.caltadex.web.system.utility.service.impl;

import com.caltadex.core.dao.BasicJdbcDao;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.core.util.TranslateUtil;
import com.caltadex.web.system.utility.dao.SysQueryDefOrmDao;
import com.caltadex.web.system.utility.entity.SysQueryDef;
import com.caltadex.web.system.utility.service.QuerySQLHandlerService;
import com.caltadex.web.system.utility.service.SysQueryMngService;
import com.caltadex.web.system.utility.util.QueryDefinitionCache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * SysQueryMng Serivce服务类
 */
@SuppressWarnings("unchecked")
public class SysQueryMngServiceImpl implements SysQueryMngService {
	private static Logger logger = Logger.getLogger(SysQueryMngServiceImpl.class);
	private JdbcDao jdbcDao;
	private SysQueryDefOrmDao sysQueryDefOrmDao;

	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	public SysQueryDefOrmDao getSysQueryDefOrmDao() {
		return sysQueryDefOrmDao;
	}

	public void setSysQueryDefOrmDao(SysQueryDefOrmDao sysQueryDefOrmDao) {
		this.sysQueryDefOrmDao = sysQueryDefOrmDao;
	}

	@Override
	public String save(SysQueryDef sysQueryDef) {
		try {
			// A missing or invalid id means a new record, which gets a generated id with prefix
			// QUERY. Otherwise, the stored record is loaded and merged with the incoming one
			// before validation.
			if (ParameterUtils.isNotValidateId(sysQueryDef.getId())) {
				sysQueryDef.setId(ParameterUtils.generateUniqueId("QUERY")); // 新增生成主键
			} else {
				// 更新时合并entity避免覆盖null的情况
				SysQueryDef oldEntity = sysQueryDefOrmDao.findOne(sysQueryDef.getId());
				AnnotationAccessUtil.mergeEntity(oldEntity, sysQueryDef);
			}
			AnnotationAccessUtil.validateEntityBean(sysQueryDef); // 校验数据是否合规
			sysQueryDefOrmDao.save(sysQueryDef);
			// The cache is updated only after validation and the save have succeeded, so a failed
			// save leaves the cached definition unchanged.
			QueryDefinitionCache.updateQuery(sysQueryDef);
		} catch (Exception e) {
			logger.warn("Save sysQueryDef Error", e);
			return I18n.message("error.save.validate", "对象保存时失败{0}", new Object[] { e.getMessage() });
		}
		return Constants.SUCCESS;
	}

	@Override
	public String saveList(List<SysQueryDef> sysQueryDefList) {
		try {
			// Unlike save, the batch is neither validated nor merged, and no ids are generated.
			// The cache is refreshed for each entry only once the whole batch is saved.
			sysQueryDefOrmDao.save(sysQueryDefList);
			for (SysQueryDef query : sysQueryDefList) {
				QueryDefinitionCache.updateQuery(query);
			}
		} catch (Exception e) {
			logger.warn("Bacth Save sysQueryDef Error", e);
			return I18n.message("error.save.validate", "对象批量保存时失败{0}", new Object[] { e.getMessage() });
		}
		return Constants.SUCCESS;
	}

	@Override
	public List<SysQueryDef> loadRecords(List<String> idList) {
		return this.sysQueryDefOrmDao.findAll(idList);
	}

	@Override
	public String delete(List<String> idList, boolean permanently) {
		// 数据删除
		try {
			List<SysQueryDef> list = sysQueryDefOrmDao.findAll(idList);
			sysQueryDefOrmDao.delete(list);
			// Cache entries are removed for every requested id, including ids that matched no
			// stored record.
			for (String id : idList) {
				QueryDefinitionCache.removeQuery(id);
			}
		} catch (Exception e) {
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}

	// 根据id获取对象
	@Override
	public SysQueryDef get(String id) {
		// An invalid id returns null without touching the DAO.
		if (ParameterUtils.isNotValidateId(id)) {
			return null;
		}
		return sysQueryDefOrmDao.findOne(id);
	}

	// 查询数据
	@Override
	public PagingBean queryRecords(QueryFilter queryFilter) {
		String sql = "select e.* from sys_query_def e";
		// The filter supplies both the where clause and its bound values, so the two stay aligned;
		// paging comes from the same filter.
		return jdbcDao.queryForPaging(sql + queryFilter.getWhereSql(),
				queryFilter.getConditionValues(), queryFilter.getPageSize(), queryFilter.getPageIndex());
	}

	/**
	 * Set once when the class loads, from the system.query.def.handler.class setting, so that
	 * setting must already be in Constants by then. If the class cannot be created, this stays
	 * null and SQL is used unchanged.
	 */
	static QuerySQLHandlerService querySqlHandlerService = null;
	static {
		String querySqlHandlerServiceClazz = Constants.getString("system.query.def.handler.class");
		if (querySqlHandlerServiceClazz != null && !querySqlHandlerServiceClazz.isEmpty()) {
			try {
				querySqlHandlerService = (QuerySQLHandlerService) Class.forName(querySqlHandlerServiceClazz).newInstance();
			} catch (Exception e) {
				logger.warn("QuerySQLHandlerService".concat("没有合适的实现类,查询定义的SQL将透明处理"));
			}
		}
	}

	@Override
	public PagingBean executeQuery(BasicJdbcDao queryDao, String queryId,
			LinkedHashMap<String, Object> queryParameters, Integer pageIndex, Integer pageSize) throws Exception {
		// 参数处理
		if (queryDao == null) {
			// The defaults are the service's own DAO and pageSize -1 for an unpaged result.
			// pageIndex may be null only when unpaged, and then becomes 1; otherwise the call
			// throws.
			queryDao = jdbcDao;
		}
		if (pageSize == null) {
			pageSize = -1; // 默认为不分页
		}
		if (pageIndex == null) {
			if (pageSize >= 0) {
				throw new Exception(I18n.paraEmptyMsg("pageIndex"));
			} else {
				pageIndex = 1;
			}
		}
		PagingBean pageData = null;
		// 获取查询定义
		SysQueryDef queryDef = QueryDefinitionCache.getQuery(queryId);
		// Definitions are read from QueryDefinitionCache, not from the DAO. An unknown id ends the
		// call with an exception.
		if (queryDef == null) {
			throw new Exception("未找到".concat(queryId).concat("对应的查询定义."));
		}
		if (queryDao instanceof JdbcDao) {
			((JdbcDao) queryDao).setFieldCast(queryDef.getFieldStyle());
		}
		// A condition starting with { is loaded as a map, and the caller's parameters override or
		// extend it key by key. QueryFilter then turns the merged map into the where clause and
		// its bound values.
		if (queryDef.getQueryCondition().trim().startsWith("{")) {
			try {
				Map<String, Object> queryDefConditionMap = queryDef.loadQueryConditionMap();
				if (queryParameters != null && !queryParameters.isEmpty()) {
					for (String key : queryParameters.keySet()) {
						if (queryDefConditionMap.containsKey(key)) {
							queryDefConditionMap.replace(key, queryParameters.get(key));
						} else {
							queryDefConditionMap.put(key, queryParameters.get(key));
						}
					}
				}
				// queryMap 构造查询条件
				QueryFilter queryFilter = QueryFilter.parseSimpleMap(queryDefConditionMap);
				// The sort list is a set of semicolon-separated column[,direction] entries, with
				// ASC when no direction is given. For example, "name;time,DESC" sorts by name
				// ascending, then by time descending.
				for (String sort : queryDef.getSortList().split(";")) {
					if (sort != null && !sort.isEmpty()) {
						String[] ss = sort.split(",");
						if (ss.length >= 1) {
							queryFilter.addSorted(ss[0], ss.length == 1 ? "ASC" : ss[1]);
						}
					}
				}
				String sql = queryDef.getSqlPrimary();
				if (querySqlHandlerService != null) {
					sql = querySqlHandlerService.handle(sql);
				} // 生成查询SQL
				// The handler runs on the primary SQL before the where clause is appended, so it
				// never sees the conditions.
				sql = sql.concat(queryFilter.getWhereSql());
				pageData = queryDao.queryForPaging(sql, queryFilter.getConditionValues(), pageSize, pageIndex);
			} catch (Exception e) {
				throw e;
			}
		} else {
			try {
				// classic模式
				QueryFilter queryFilter = new QueryFilter();
				for (String sort : queryDef.getSortList().split(";")) {
					if (sort != null && !sort.isEmpty()) {
						String[] ss = sort.split(",");
						if (ss.length >= 1) {
							queryFilter.addSorted(ss[0], ss.length == 1 ? "ASC" : ss[1]);
						}
					}
				}
				String sql = queryDef.getSqlPrimary();
				if (querySqlHandlerService != null) {
					sql = querySqlHandlerService.handle(sql);
				} // 生成查询SQL, 传入sql和where条件字符串
				// Classic mode appends the stored condition text directly to the primary SQL and
				// lets getFullSql add the sorting. Parameters bind to its ? marks in the insertion
				// order of the LinkedHashMap.
				sql = queryFilter.getFullSql(sql.concat(queryDef.getQueryCondition()));
				List<Object> values = new ArrayList<Object>();
				if (queryParameters != null && !queryParameters.isEmpty()) {
					for (String key : queryParameters.keySet()) {
						// An ArrayList parameter is not bound. Instead, the first in(?) left in
						// the SQL is replaced with the listed values, so list parameters must come
						// in the same order as their in(?) markers. For ids starting RTDB_, the
						// marker becomes " = -1 or (...)" with the values joined as OR conditions
						// on the key.
						if (queryParameters.get(key).getClass().equals(ArrayList.class)) {
							List l = (List) queryParameters.get(key);
							int pos = sql.indexOf("in(?)");
							if (queryId.startsWith("RTDB_")) { // 适应RTDB点位筛选
								sql = sql.substring(0, pos) + " = -1 or ("
										+ ParameterUtils.joinToOrSql(l.toArray(), key) + ")" + sql.substring(pos + "in(?)".length());
							} else {
								sql = sql.substring(0, pos) + "in(" + ParameterUtils.joinToInSql(l.toArray()) + ")"
										+ sql.substring(pos + "in(?)".length());
							}
						} else {
							values.add(queryParameters.get(key));
						}
					}
				}
				logger.debug("queryId:".concat(queryId).concat(sql));
				pageData = queryDao.queryForPaging(sql, values.toArray(), pageSize, pageIndex);
			} catch (Exception e) {
				throw e;
			}
		}
		// 处理数据翻译需求
		if (!queryDef.getTranslateFields().isEmpty()) {
			Map<String, String> translateFields = null;
			for (String tableFields : queryDef.getTranslateFields().split(";")) {
				if (tableFields.split(":").length != 2) {
					throw new Exception(I18n.message("error.translate.fields.conf", "翻译配置不正确"));
				}
				if (translateFields == null) {
					translateFields = TranslateUtil.makeMap(tableFields.split(":")[0], tableFields.split(":")[1]);
				} else {
					translateFields.putAll(TranslateUtil.makeMap(tableFields.split(":")[0], tableFields.split(":")[1]));
				}
			}
			if (translateFields != null) {
				// 调用TranslateUtil的方法,translateFields是多个键值对集合
				TranslateUtil.autoTranslate(pageData, translateFields);// 进行翻译替换
			}
		}
		return pageData;
	}
}
