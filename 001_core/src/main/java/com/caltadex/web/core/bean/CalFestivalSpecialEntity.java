/*
 * Contract for a special date whose workday flag is set as Integer but read as boolean.
 */
package com.caltadex.web.core.bean;

import java.util.Date;

public interface CalFestivalSpecialEntity{
	
	public  boolean  isWorkDay() ;

	public Date getSpDate();
	
	public void setWorkDayFlag(Integer wd);

	public void setSpDate(Date spDate) ;

	
	
}
