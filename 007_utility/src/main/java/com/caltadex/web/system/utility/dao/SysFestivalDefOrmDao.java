/*
 * Finds holiday definitions by year, type, or exact start or end date.
 */
package com.caltadex.web.system.utility.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.utility.entity.SysFestivalDef;

import java.util.Date;
import java.util.List;

/**
 * 节假日定义表
 */
public interface SysFestivalDefOrmDao extends OrmDao <SysFestivalDef ,Integer> {

	/**
	 * Returns every definition of one year, an empty list when there is none.
	 */
	public List<SysFestivalDef> findByYear(Integer year);

	public List<SysFestivalDef> findByFestivalType(Integer festivalType);

	public List<SysFestivalDef> findByStartDate(Date startDate);

	public List<SysFestivalDef> findByEndDate(Date endDate);

	
}
