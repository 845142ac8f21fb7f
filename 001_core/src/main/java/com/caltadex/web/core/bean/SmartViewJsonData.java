package com.caltadex.web.core.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 客户端解析的SmartView JSON返回 {status, tooltip, data, total}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartViewJsonData {

	/**
	 * One shared mapper serves all parse calls. A configured ObjectMapper can be used from several
	 * threads for reading.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private String status;

	private String tooltip;

	private Object data;

	private int total;

	/**
	 * Only status and tooltip are set; data stays null and total stays 0.
	 */
	public static SmartViewJsonData ERROR(String tooltip) {
		SmartViewJsonData d = new SmartViewJsonData();
		d.setStatus("error");
		d.setTooltip(tooltip);
		return d;
	}

	public static SmartViewJsonData parse(String json) throws Exception {
		// Fields missing from the JSON keep their defaults, such as total 0, and extra fields are
		// ignored. Malformed JSON throws.
		return MAPPER.readValue(json, SmartViewJsonData.class);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
