/*
 * Finds the date a given number of working days from a base date. Monday to Friday count as
 * working days unless they are listed as days off, which are holiday ranges from sys_festival_def
 * or special dates from sys_festival_special marked as not working; weekends count only when
 * listed as special working days. getWorkDateAfterDate does the counting and reads both tables on
 * every call. getWorkDateAfterNow applies it to the current time, and getWorkDateBeforeDate
 * searches backwards by calling it repeatedly.
 */
package com.caltadex.web.core.util;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.bean.CalFestivalDefEntity;
import com.caltadex.web.core.bean.CalFestivalSpecialEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 工作日计算者. 1.可以根据基准日期增加N个工作日，得到第N个工作日的日期。2.可以根据基准日期往前查找N个工作日。
 * 节假日及特例日期从数据库中读取。
 */
public class WorkDaysCalculator {
	final static boolean TestMode = true;
	final static String WORK_FLAG = "1";
	final static String RESUME_FLAG = "0";
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 根据一个基准日期往前查找N个工作日，得到第N个工作日的日期时间对象
	 * @param targetDate 基准日期，
	 * @param dayCounts 需要往前查找的工作日天数
	 * @return 得到的工作日日期
	 */
	public static Date getWorkDateBeforeDate(Date targetDate, int dayCounts) {
		try {
			// Start dates from 1 to 29 days back are tried, nearest first, and each try queries
			// the database; the result is null if none qualifies or the forward count throws, for
			// example on a negative dayCounts.
			for (int i = 1; i < 30; i++) {
				Date myDate = DateUtils.addDays(targetDate, -i);
				// Scans backwards for the nearest start day whose forward count of dayCounts lands
				// on or before targetDate.
				if (!getWorkDateAfterDate(myDate, dayCounts).after(targetDate)) {
					return myDate;
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取当前日期加上N个工作日之后，得到的日期
	 * @param dayCounts  需要得到的后续第N个工作日
	 * @return 当前时间加上N个工作日之后，得到的日期
	 * @throws Exception
	 */
	public static Date getWorkDateAfterNow(int dayCounts) throws Exception {
		Date nowDate = new Date();
		return getWorkDateAfterDate(nowDate, dayCounts);
	}

	/**
	 *获取一个基准日期加上N个工作日之后，得到的日期
	 * @param beginDate  基准日期
	 * @param dayCounts 需要得到的后续第N个工作日 
	 * @return 基准日期加上N个工作日之后，得到的日期
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static Date getWorkDateAfterDate(Date beginDate, int dayCounts)
			throws Exception {
		// Zero is allowed: the counting loop does not run, and the result is the base date with
		// its time restored.
		if (dayCounts < 0)
			throw new Exception("等待天数必须是大于0的整数");
		// Holds the original time of day so it can be restored on the result.
		Date orignalDate = new Date(beginDate.getTime());
		// 将开始时间设置成00:00:00 ，进行后续涉及到日期的比较、计算
		beginDate = DateUtils.setHours(beginDate, 0);
		beginDate = DateUtils.setMinutes(beginDate, 0);
		beginDate = DateUtils.setSeconds(beginDate, 0);
		beginDate = DateUtils.setMilliseconds(beginDate, 0);

		// Date.getYear counts from 1900, so the query parameter below adds 1900 to get the
		// calendar year.
		JdbcDao jdbcDao = (JdbcDao) SmartHelper.getBean(JdbcDao.class);
		// 查找基准日期所在年度及之后年度的所有节假日
		List<CalFestivalDefEntity> festivalList = jdbcDao.queryForList(
				"select * from sys_festival_def where year>=?",
				CalFestivalDefEntity.class,// 返回的class
				new Object[] { beginDate.getYear() + 1900 });// 参数
		// 查找所有的特例时间
		List<CalFestivalSpecialEntity> allSpecialDates = jdbcDao.queryForList(
				"select * from sys_festival_special",
				CalFestivalSpecialEntity.class);
		List<Date> noWorkDays = new ArrayList<Date>();
		List<Date> workDays = new ArrayList<Date>();

		for (CalFestivalDefEntity d : festivalList) {
			Date sd = d.getStartDate();
			// 将节假日的日期逐个列出来
			for (; sd.compareTo(d.getEndDate()) < 0; sd = DateUtils.addDays(sd,
					1)) {
				// 只加入基准日期之后的节假日
				if (sd.after(beginDate)) {
					noWorkDays.add(sd);
				}
			}
		}
		// Special dates are taken for all years, without the year filter used for holidays.
		for (CalFestivalSpecialEntity s : allSpecialDates) {
			if (s.isWorkDay()) {
				workDays.add(s.getSpDate());
			} else {
				noWorkDays.add(s.getSpDate());
			}
		}
		Collections.sort(workDays);
		Collections.sort(noWorkDays);

		// 从基准日期的后一天开始计数
		Date lastDate = DateUtils.addDays(beginDate, 1);
		// 查找到满足dayCounts个工作日为止
		for (int waitedDays = 0; waitedDays < dayCounts; lastDate = DateUtils
				.addDays(lastDate, 1)) {
			// getDay gives 0 for Sunday through 6 for Saturday; with a Friday base, dayCounts 1
			// and no listed days, Saturday and Sunday are skipped, Monday counts, the loop ends on
			// Tuesday and the step back below returns Monday.
			int weekDay = lastDate.getDay();
			if (weekDay > 0 && weekDay < 6) {
				// 普通星期情况
				if (!noWorkDays.contains(lastDate)) {
					// 不在额外挑选出来的非工作日里边
					waitedDays++;
				}
			} else {
				// 周末
				if (workDays.contains(lastDate)) {
					// 但是该周末在挑选出来的工作日里边
					++waitedDays;
				}
			}
		}
		// 循环结束时lastDate已是第N个工作日的后一天,退回到第N个工作日
		lastDate = DateUtils.addDays(lastDate, -1);
		// 恢复时间
		lastDate = DateUtils.setHours(lastDate, orignalDate.getHours());
		// Hours were restored above; minutes and seconds follow, and milliseconds stay zero.
		lastDate = DateUtils.setMinutes(lastDate, orignalDate.getMinutes());
		lastDate = DateUtils.setSeconds(lastDate, orignalDate.getSeconds());
		return lastDate;
	}
}
