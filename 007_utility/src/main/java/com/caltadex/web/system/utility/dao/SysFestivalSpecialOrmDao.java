/*
 * Finds special holiday configuration entries by work-day flag, exact date or owning festival id;
 * each method returns a possibly empty list.
 */
package com.caltadex.web.system.utility.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.utility.entity.SysFestivalSpecial;

import java.util.Date;
import java.util.List;

/**
 * 节假日特殊配置表
 */
public interface SysFestivalSpecialOrmDao extends OrmDao<SysFestivalSpecial ,Integer> {

	public List<SysFestivalSpecial> findByWorkDayFlag(Integer workDayFlag);

	public List<SysFestivalSpecial> findBySpDate(Date spDate);

	public List<SysFestivalSpecial> findByFestivalId(Integer festivalId);

	
}
