package com.caltadex.web.core.logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 日志信封: getSimpleData() 为 {id, hostName, ip, time, level, tag, &lt;tag&gt;: extra},
 * SmartWebJdbcAppender 按 tag 的值取出 extra
 */
public class LogBean {

	private Long id;

	private String hostName;

	private String ip;

	private String time;

	private String tag;

	private String level;

	private Map<String, Object> extra;

	public void setId(Long id) {
		this.id = id;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setExtra(Map<String, Object> extra) {
		this.extra = extra;
	}

	public Object getSimpleData() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("hostName", hostName);
		m.put("ip", ip);
		m.put("time", time);
		m.put("level", level);
		m.put("tag", tag);
		// The extra map is stored under the tag's value. For example, tag "login" gives {...,
		// "tag": "login", "login": extra}. A tag equal to an earlier key, such as "level",
		// replaces that entry.
		m.put(tag, extra);
		return m;
	}
}
