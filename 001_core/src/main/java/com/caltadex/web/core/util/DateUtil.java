package com.caltadex.web.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

public class DateUtil extends DateUtils {
	private static final String DEFAULT_DATEFORMAT_STR = "yyyy-MM-dd HH:mm:ss";
	public enum DateFormat {
		FULL_FORMAT("yyyy-MM-dd HH:mm:ss"),
		SHORT_DATE_FORMAT("yyyy-MM-dd"), 
		SIMPLE_DATE_FORMAT("yyyyMMdd"), 
		ONLY_TIME_FORMAT("HH:mm:ss");
		String f;
		private DateFormat(String f) {
			this.f = f;
		}
	};

	/**
	 * Shared by getDate, getTime and format, so every parse and format uses "yyyy-MM-dd HH:mm:ss";
	 * SimpleDateFormat keeps mutable state, so those methods are synchronized on the class.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATEFORMAT_STR);

	/**
	 * 格式化时间
	 * @param date 需要格式化的时间
	 * @param format 格式
	 * @return
	 */
	public static String formatDate(Date date,DateFormat format) {
		SimpleDateFormat tf = new SimpleDateFormat(format.f);
		return tf.format(date);
	}

	/**
	 * 将字符串解析为时间yyyy-MM-dd HH:mm:ss
	 * 
	 * @param simpleFormatDate
	 * @return
	 */
	public static synchronized Date getDate(String simpleFormatDate) {
		try {
			return sdf.parse(simpleFormatDate);
		} catch (Exception e) {
			e.printStackTrace();
			// Unparseable text yields null, so callers must check before use.
			return null;
		}
	}

	/**
	 * 获取字符串的 时间戳
	 * 
	 * @param simpleFormatDate
	 * @return
	 */
	public static synchronized long getTime(String simpleFormatDate) {
		try {
			return sdf.parse(simpleFormatDate).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			// -1 marks a failed parse, but it is also the real timestamp one millisecond before
			// the epoch.
			return -1;
		}
	}

	public static synchronized String format(Object object) {
		return sdf.format(object);
	}
	public static boolean isWeekDay() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// 0 是星期天  1-6是 星期一到星期六
		int week = cal.get(Calendar.DAY_OF_WEEK)-1;
		if(week >= 1 && week<= 5)
			return true;
		else 
			return false;
	}
	public static boolean isHourBetween(int start,int end){
		int hour = new Date().getHours();
		// The end hour is exclusive: isHourBetween(9, 18) is true from 09:00 up to 17:59.
		return hour >= start && hour < end;
	}

	/**
	 * 根据时间 格式化cron 
	 * @param date
	 * @return
	 */
	public static String getCron(Date date) {
		String formatTimeStr = "";
		if (date != null) {
			// Seconds-first pattern with "?" for day-of-week and a year field, e.g. 2 Mar 2024
			// 08:05:09 gives "09 05 08 02 03 ? 2024".
			SimpleDateFormat sdf = new SimpleDateFormat("ss mm HH dd MM ? yyyy");
			formatTimeStr = sdf.format(date);
		}
		return formatTimeStr;
	}
}
