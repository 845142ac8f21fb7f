/*
 * Holds shared constant keys, role codes and enums, and reads typed settings from the map returned
 * by SmartHelper.getConfigProperties(). Each typed getter turns the stored value into text with
 * String.valueOf. On a missing key or any exception it falls back to a default, so callers never
 * see a parse error. The admin user name and the web app path are read once, when the class is
 * first loaded. setConfig writes to Const.serviceConfigMap rather than to the map the getters
 * read.
 */
package com.caltadex.web.core;

import com.caltadex.core.Const;
import com.caltadex.core.smart.SmartHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public abstract class Constants {
	public final static String SYS_USER_TABLE = "SYS_WEB_USER";

	public final static String EXPORT_METHOD_NAME = "export";
	public final static String KEY_FOR_ACCESS_KEY = "accessKey";
	public final static String KEY_FOR_ACCESS_PWD = "password";
	public final static String KEY_FOR_SERVICE_URL = "serviceUrl";

	public final static String KEY_FOR_SYSTEM_VALIDATE_CODE = "__KEY_FOR_VCODE";
	public final static String KEY_FOR_SYSTEM_VALIDATE_EXPIRE_TIME = "__KEY_FOR_VCODE_EXPIRE_TIME";
	public final static String KEY_FOR_SYSTEM_VALIDATE_FOR_WHAT = "__KEY_FOR_VCODE_RECV";
	public final static String KEY_FOR_SYSTEM_VALID_RAND = "__KEY_FOR_VALID_RAND";
	public final static String KEY_FOR_PASSWORD_VALIDATE_TIME = "__KEY_FOR_PASSWORD_VALIDATE_TIME";
	
	/**
	 * Resolved once at class load: the configured app.default.admin.username, or admin when that
	 * setting is unset, empty or the text null.
	 */
	public final static String AdminCountName =  getString("app.default.admin.username","admin");
	public final static Integer DEFAULT_ADMIN_USER_TYPE =  0;
	
	public final static String USER_BASE_ROLE  = "USER_BASE_ROLE";
	public final static String SYS_ROLE_ADMIN  = "SYS_ROLE_ADMIN";
	public final static String SYS_ROLE_AUDIT  = "SYS_ROLE_AUDIT";
	public final static String SYS_ROLE_APP_CFG  = "SYS_ROLE_APP_CFG";
	
	public final static String BUSINESS_ROLE_DEFAULT_OPT = "APP_ROLE_DEFAULT_OPT";
	public final static String PLATFORM_TENANT_ADMIN = "PLATFORM_TENANT_ADMIN";
	
	/**
	 * Both lists come from Arrays.asList, so they are fixed-size and add or remove throws
	 * UnsupportedOperationException.
	 */
	public final static List<String> INNER_SYS_ROLE_LIST =  Arrays.asList(new String[]{SYS_ROLE_ADMIN,SYS_ROLE_AUDIT});
	public final static List<String> INNER_ROLE_LIST =  Arrays.asList(new String[]{SYS_ROLE_ADMIN,SYS_ROLE_AUDIT,SYS_ROLE_APP_CFG,USER_BASE_ROLE});
	
	public interface ID_GENERATOR{
		public static String LongId = "LongId";
		public static String LongIdWithPrefix = "LongIdWithPrefix";
		public static String LongIdWithPrefixAndDate = "LongIdWithPrefixAndDate";
		public static String RandomSequence = "RandomSequence";
		public static String UserDefine = "UserDefine";
	}
	

	public static String UNIQUE_ID_GERNERATOR = "uniqueId";
	
	public static String SEQUENCE_ID_GENERATOR = "sequenceId";

	public static String SMART_WEB_VALIDATE_RESULT = "未注册";

	public static String SMART_VIEW_STATUS_KEY = "status";

	public static String SMART_VIEW_TOOLTIP_KEY = "tooltip";

	public static String SMART_VIEW_DATA_KEY = "data";

	public static String UTF8 = "UTF-8";

	public static String SUCCESS = "success";

	public static String ERROR = "error";

	public static String SESSION_USER = "UserObject";

	public static String UPLOAD_FILE_LOCATION_KEY = "smartweb.system.upload.location";
	public static String UPLOAD_FILE_TMP_LOCATION_KEY = "smartweb.system.upload.tmp";
	
	
	public static String REPORT_TEMPLATE_LOCATION_KEY = "report.template.location";
	
	public static String FILE_IN_WEB_ROOT_PREFIX = "WEB_ROOT/";

	

	public enum FileTypeSuffix{
		/**
		 * Every suffix includes its leading dot, so callers can append value() directly.
		 */
		HTML(".html"), PDF(".pdf"), XLSX(".xlsx"), XLS(".xls"), DOCX(".docx"), DOC(".doc"),XML(".xml");
		
		String v;
		
		FileTypeSuffix(String v) {
			this.v = v;
		}
		
		public String value() {
			return v;
		}
	}
	
	/**
	 * Splits auth.check.url.suffix on commas without trimming, so "a, b" gives "a" and " b". An
	 * unset value yields a new empty ArrayList; otherwise the list is fixed-size.
	 */
	public static List<String> authSuffixList(){
		String authUrlSuffixList = getString("auth.check.url.suffix","");
		
		if(authUrlSuffixList.equals("null") || authUrlSuffixList.isEmpty() ) {
			return new ArrayList<String>();
		}else {
			return Arrays.asList(authUrlSuffixList.split(","));
		}
		
		
	}
	
	/**
	 * True only when auth.check parses to 1; unset or non-integer values such as true fall back to
	 * 0 and give false.
	 */
	public static boolean isCheckAuth() {
		
		return integerConfigIsEnabled("auth.check");
		
	}
	
    /**
     * A missing key becomes the text null, which parseInt rejects, so both missing and malformed
     * values return defaultValue.
     */
    public static  Integer getInteger(String key,Integer defaultValue) {
    	
    	try {
    		return Integer.parseInt(String.valueOf(SmartHelper.getConfigProperties().get(key)));
    	}catch(Exception e) {
    		return defaultValue;
    	}
    }
    

	/**
	 * Evaluated once, when the class is loaded.
	 */
	public static String APP_BASE_LOCATION = SmartHelper.getWebAppPath();
	
	public static String KEY_FOR_PAGE_INDEX = "pageIndex";
	
	public static String KEY_FOR_PAGE_SIZE = "pageSize";


	public interface DisabledStatus {
		Integer DISABLED = 0;
		Integer ENABLED = 1;
	}
	
	
	public enum BoolChoice {
	    YES,
	    NO
	}
	
	
	public static boolean integerConfigIsEnabled(String key) {
		// Integer.equals compares by value, so a parsed 1 matches ENABLED.
		return  DisabledStatus.ENABLED.equals( getInteger(key, 0));
	}
	
	public static boolean boolConfigIsEnabled(String key) {
		return  getBoolean(key);
	}
	
	
    public static String getString(String key) {
    	return getString(key, "");
    }
    
    /**
     * Returns defaultValue when the key is absent, when its value prints as null or empty, or when
     * reading fails; otherwise it returns the stored value as text.
     */
    public  static String getString(String key,String defaultValue) {
    	
    	try {
    		
    		if(!SmartHelper.getConfigProperties().containsKey(key)) {
    			return defaultValue;
    		}
    		
    		
    		String s =  String.valueOf(SmartHelper.getConfigProperties().get(key));
    		
    		if(s == null || "null".equals(s) || s.isEmpty() ) {
    			return defaultValue;
    		}
    		
    		return s;

    		
    	}catch(Exception e) {
    		return defaultValue;
    	}
    }
    
    
    /**
     * Boolean.parseBoolean accepts only true, in any case; a missing key reads as the text null
     * and yields false.
     */
    public static boolean getBoolean(String key) {
    	
    	try {
    		return Boolean.parseBoolean(String.valueOf(SmartHelper.getConfigProperties().get(key)));
    	}catch(Exception e) {
    		return false;
    	}
    }
    
    /**
     * Both branches leave key mapped to value, whether or not the key already existed.
     */
    public static void setConfig(String key,String value) {
    	if( Const.serviceConfigMap.containsKey(key)) {
    		Const.serviceConfigMap.replace(key, value);
    	}else {
    		Const.serviceConfigMap.put(key, value);
    	}
    }
    
    
    /**
     * Returns the key set as SmartHelper's map provides it; no copy is made here.
     */
    public static Set<String> configs() {
    	return SmartHelper.getConfigProperties().keySet();

    }
    
    /**
     * Reads the temporary upload folder, UPLOAD_FILE_TMP_LOCATION_KEY.
     */
    public static String uploadTmpFolder() {
    	// Gives an empty string when the setting is absent.
    	return  getString(Constants.UPLOAD_FILE_TMP_LOCATION_KEY);
    }
    

}
