/*
 * Manages area records: it checks and saves one area or a list, deletes by id, loads one or all,
 * and runs paged SQL queries. The ORM DAO does most of the work, and the JDBC DAO is used only for
 * paging. build works out each area's id path, name path and leaf flag from the parent ids, up to
 * three levels, and saves the whole list back. Write methods return Constants.SUCCESS or a message
 * string instead of throwing. Both DAOs must be set through their setters first.
 */
package com.caltadex.web.system.utility.service.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.dao.SysAreaInfoOrmDao;
import com.caltadex.web.system.utility.entity.SysAreaInfo;
import com.caltadex.web.system.utility.service.AreaManagerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AreaManagerServiceImpl implements AreaManagerService {
	
	private Logger logger = Logger.getLogger(AreaManagerServiceImpl.class);
	private JdbcDao jdbcDao;
	private SysAreaInfoOrmDao sysAreaInfoOrmDao;
	
	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	public SysAreaInfoOrmDao getSysAreaInfoOrmDao() {
		return sysAreaInfoOrmDao;
	}

	public void setSysAreaInfoOrmDao(SysAreaInfoOrmDao sysAreaInfoOrmDao) {
		this.sysAreaInfoOrmDao = sysAreaInfoOrmDao;
	}

	@Override
	public String save(SysAreaInfo sysAreaInfo) {
		// Any validation or save exception is logged and turned into a localized error string, so
		// callers must compare the result with Constants.SUCCESS.
		try {
            AnnotationAccessUtil.validateEntityBean(sysAreaInfo);
            sysAreaInfoOrmDao.save(sysAreaInfo);
        } catch (Exception e) {
            logger.warn("Save sysAreaInfo Error".concat(e.getMessage()), e);
            return I18n.message("error.save.entity:".concat(e.getMessage()));
        }
        return Constants.SUCCESS;
	}

	@Override
	public String saveList(List<SysAreaInfo> sysAreaInfoList) {
		try {
			// Every entity is validated before the single batch save, so one invalid entry stops
			// the whole list from being saved.
			for (SysAreaInfo sysAreaInfo : sysAreaInfoList) {
				AnnotationAccessUtil.validateEntityBean(sysAreaInfo);
			}
			sysAreaInfoOrmDao.save(sysAreaInfoList);
		}catch (Exception e) {
			logger.warn("Save sysAreaInfo Error", e);
			return I18n.message("error.save.entity", "对象保存时失败{0}",
					new Object[]{e.getMessage()});
		}
		return Constants.SUCCESS;
	}

	@Override
	public String delete(List<Integer> idList, boolean permanently) {
		try {
			List<SysAreaInfo> list = sysAreaInfoOrmDao.findAll(idList);
			sysAreaInfoOrmDao.delete(list);
		}catch (Exception e) {
			// On failure the raw exception message is returned rather than a localized text.
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}
	
	@Override
	public SysAreaInfo get(Integer id) {
        return sysAreaInfoOrmDao.findOne(id);
    }
	
	@Override
	public PagingBean queryRecords(QueryFilter queryFilter, Integer pageSize, Integer pageIndex) {
		String sql = "select e.* from sys_area_info e";
		// The filter's where clause is appended right after the table alias, and its values are
		// passed separately as bind parameters.
		return jdbcDao.queryForPaging(sql + queryFilter.getWhereSql(), 
				queryFilter.getConditionValues(), pageSize, pageIndex);
	}

	@Override
	public String build() {
		List<SysAreaInfo> allAreaInfoList = sysAreaInfoOrmDao.findAll();
		  
		// Indexing areas by id lets each area's parent and grandparent be looked up directly; a
		// pid of 0 or a pid missing from the map ends the climb.
		Map<Integer, SysAreaInfo> areaIdInfoMap = new HashMap<Integer, SysAreaInfo>();
	
		for (SysAreaInfo area : allAreaInfoList) {
			areaIdInfoMap.put(area.getId(), area);
		}		
		for (int i = 0; i < allAreaInfoList.size(); i++) {
			// '#' marks an empty level: slot 2 holds the area itself, slot 1 its parent and slot 0
			// its grandparent; deeper ancestors are not recorded.
			String[] pids = {"#", "#", "#"};
			String[] pidNames = {"#", "#", "#"};
			SysAreaInfo area = allAreaInfoList.get(i); 
			pids[2] = String.valueOf(area.getId());
			pidNames[2] = area.getName();
			if(!area.getPid().equals(0) && areaIdInfoMap.containsKey(area.getPid())) {
				SysAreaInfo pArea = areaIdInfoMap.get(area.getPid());
				pids[1] = String.valueOf(pArea.getId());
				pidNames[1] = pArea.getName();
				if(areaIdInfoMap.containsKey(allAreaInfoList.get(i).getPid()) && 
						!pArea.getPid().equals(0) && areaIdInfoMap.containsKey(pArea.getPid())) {
					SysAreaInfo pParentArea = areaIdInfoMap.get(pArea.getPid());
					pids[0] = String.valueOf(pParentArea.getId());
					pidNames[0] = pParentArea.getName();
				} 
			}
			
			// For area 5 with parent 3 and no grandparent, {"#","3","5"} joined with '/' gives
			// "#/3/5", and removing "#/" leaves "3/5"; slot 0 is reused to hold the result.
			pids[0] = ParameterUtils.join(pids, '/').replace("#/", "");
			allAreaInfoList.get(i).setIdList(pids[0]);
			pidNames[0] = ParameterUtils.join(pidNames, '/').replace("#/", "");
			allAreaInfoList.get(i).setNames(pidNames[0]);
			// isLeaf is "true" only when all three slots were filled, so the path splits into
			// three parts; "3/5" gives two parts and so "false".
			allAreaInfoList.get(i).setIsLeaf(String.valueOf((pids[0].split("/").length == pids.length)));
		}
		
		try {
			// All areas are saved back in one call, and a failure returns a localized message.
			sysAreaInfoOrmDao.save(allAreaInfoList);
		} catch (Exception e) {
			return I18n.message("error.area.build.exception","构建区域层级时失败:{0}",
					new Object[]{e.getMessage()});
		}
		
		return Constants.SUCCESS;
	}

	@Override
	public List<SysAreaInfo> loadAll() {
	
		return sysAreaInfoOrmDao.findAll();
	}
	
}
