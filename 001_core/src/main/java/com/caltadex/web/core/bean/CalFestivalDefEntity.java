/*
 * Accessor contract for a festival definition: its year plus start and end dates.
 */
package com.caltadex.web.core.bean;

import java.util.Date;

public interface CalFestivalDefEntity{
	
	public  Integer getYear() ;

	public Date getStartDate();

	public Date getEndDate() ;

	public void setYear(Integer year) ;

	public void setStartDate(Date startDate) ;

	public void setEndDate(Date endDate);
	
	
	
}
