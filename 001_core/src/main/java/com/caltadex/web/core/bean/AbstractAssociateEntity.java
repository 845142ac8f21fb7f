/*
 * Base for entities that carry a free-form map of extra values keyed by name, beside their mapped
 * columns. Subclasses supply the id and two field names. The map is marked @Transient, so JPA does
 * not persist it. Typed getters convert entries on read and return null when a value is absent or
 * cannot be converted.
 */
package com.caltadex.web.core.bean;

import com.caltadex.web.core.util.DateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;

/**
 * Extra Field and extidfield and extraTableNameSuffixField must be set
 *
 */

public abstract class AbstractAssociateEntity {

	


	 public abstract  Serializable  _id();
	
	 public abstract  String extraIdField();
	 public abstract   String extraTableNameSuffixField();
		
	
	
	public AbstractAssociateEntity() {
		
	}
	
	/**
	 * Starts as an empty HashMap, so the getters never see a null map.
	 */
	@Transient
	private Map<String, Object> extraFieldValues = new HashMap<>();
	
	
	public final Map<String, Object> getExtraMap(){
		return this.extraFieldValues;
	}
	
	/**
	 * Merges with putAll; keys not in the argument are kept.
	 */
	public void setExtraFieldValues(Map<String, Object> extraFieldValues) {
		this.extraFieldValues.putAll(extraFieldValues);
	}
	
	public void addValue(String key , Object value) {
		extraFieldValues.put(key, value);
	}
	
	/**
	 * Returns "" only for an absent key; a key mapped to null gives the text null.
	 */
	public String getString(String key) {
		if(extraFieldValues.containsKey(key)){
			return String.valueOf(extraFieldValues.get(key));
		}else {
			return "";
		}
	}
	
	
	/**
	 * isNumeric accepts digits only, so "42" gives 42 while "-5" or "1.5" give null.
	 */
	public Integer getInteger(String key) {
		Object v = extraFieldValues.get(key);
		if(v == null)
			return null;
		
		if(v instanceof Integer) {
			return (Integer) v;
		}else {
			String s = String.valueOf(v);
			if(StringUtils.isNotEmpty(s) && StringUtils.isNumeric(s)) {
				return Integer.parseInt(s);
			}else {
				return null;
			}
		}
		
		
	}
	
	public Long getLong(String key) {
		Object v = extraFieldValues.get(key);
		if(v == null)
			return null;
		else if(v instanceof Long) {
			return (Long) v;
		}else {
			String s = String.valueOf(v);
			if(StringUtils.isNotEmpty(s) && StringUtils.isNumeric(s)) {
				return Long.parseLong(s);
			}else {
				return null;
			}
		}
		
		
	}
	
	/**
	 * Only digit strings are parsed, so text "2.5" gives null; such values must be stored as
	 * Double.
	 */
	public Double getDouble(String key) {
		Object v = extraFieldValues.get(key);
		if(v == null)
			return null;
		else if(v instanceof Double) {
			return (Double) v;
		}else {
			String s = String.valueOf(v);
			if(StringUtils.isNumeric(s)) {
				return Double.parseDouble(s);
			}else {
				return null;
			}
		}
		
		
	}
	
	
	
	/**
	 * Long values are read as milliseconds since the epoch, strings go to DateUtil.getDate, and
	 * other types give null.
	 */
	public Date getDate(String key) {
		Object v = extraFieldValues.get(key);
		if(v == null)
			return null;
		else if(v instanceof Date) {
			return (Date) v;
		}else if(v instanceof Long) {
			return new Date((Long)v);
		}else if(v instanceof String) {
			return DateUtil.getDate( (String) v);
		}else {
			return null; 
		}
		
		
	}
	
	public Object getValue(String key) {
		return extraFieldValues.get(key);
	}

	
}
