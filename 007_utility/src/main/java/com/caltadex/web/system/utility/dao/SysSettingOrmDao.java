/*
 * Finds system settings by value, description, data type or group.
 */
package com.caltadex.web.system.utility.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.utility.entity.SysSetting;

import java.util.List;

/**
 * 系统参数配置表
 */
public interface SysSettingOrmDao extends OrmDao<SysSetting ,String>{

	public List<SysSetting> findByValue(String value);

	public List<SysSetting> findByDescription(String description);

	public List<SysSetting> findByDataType(Integer dataType);

	public List<SysSetting> findByGroupName(String groupName);

	/**
	 * Returns all settings sorted by group name, then by order number within each group.
	 */
	public List<SysSetting> findAllByOrderByGroupNameAscOrderNoAsc();

	
}
