/*
 * Static helpers for strings, ids, random keys, SQL fragments, cron strings and lists of row maps,
 * built on commons-lang3 StringUtils. The tree builders (makeTree, listToTree) change the row maps
 * they are given. They add a child list under a field to each node, link rows by id, and return
 * those same maps. isNull and isEmptyOrNull treat the text "null" as missing, and the empty checks
 * in other helpers here go through them.
 */
package com.caltadex.web.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能：常用字符串处理工具类
 */
public class ParameterUtils extends StringUtils {

	/**
	 * Hides the StringUtils versions; a null or empty string throws, because substring(0, 1) needs
	 * at least one character.
	 */
	public static String uncapitalize(final String str) {
		return str.substring(0, 1).toLowerCase().concat(str.substring(1));
	}
	
	public static String capitalize(final String str) {
		return str.substring(0, 1).toUpperCase().concat(str.substring(1));
	}
	
	/**
	 * 下划线字符串转变量命名规则
	 * 
	 * @param viriableWisthUndderLine eg:user_id
	 * @return eg: userId
	 */
	public static String underLineStringToCamelViriableName(String viriableWisthUndderLine) {
		// Lower-casing first loses existing capitals, so "USER_ID" and "user_id" both give
		// "userId". An empty segment from a leading or doubled underscore reaches capitalize and
		// throws.
		viriableWisthUndderLine=viriableWisthUndderLine.toLowerCase();
		String simpleClassName="";
		for (String t : viriableWisthUndderLine.split("_")) {
			simpleClassName += capitalize(t);
		}
		return uncapitalize(simpleClassName);
	}
	
	/**
	 * Same as the method above but keeps the first letter upper case, so "user_id" gives "UserId".
	 */
	public static String underLineStringToCamelViriableNameWithCapitalize(String viriableWisthUndderLine) {
		viriableWisthUndderLine=viriableWisthUndderLine.toLowerCase();
		String simpleClassName="";
		for (String t : viriableWisthUndderLine.split("_")) {
			simpleClassName += capitalize(t);
		}
		return simpleClassName;
	}

	/**
	 * 驼峰命名转下划线小写命名方式
	 */
	public static String camelStyleNameToLowerCaseWithUndderLine(String t) {
		// Each character is appended, followed by an underscore whenever the next character is an
		// ASCII capital, and then everything is lower-cased. For example "UserId" becomes
		// "userId", then "user_Id", then "user_id". Consecutive capitals each get an underscore,
		// so "userID" gives "user_i_d".
		t = uncapitalize(t);
		String tableName = "";
		for (int i = 0; i < t.length(); i++) {
			tableName += t.charAt(i);
			if (i < t.length() - 1) {
				if (t.charAt(i + 1) >= 'A' && t.charAt(i + 1) <= 'Z') {
					tableName += "_";
				}
			}
		}
		return tableName.toLowerCase();
	}

	/**
	 * Null, the text "null", an empty List, and any value whose string form is blank count as
	 * empty. Other collections are judged by their toString, so an empty Set ("[]") is not empty.
	 */
	public static boolean isEmptyOrNull(Object o) {
		if (isNull(o)) {
			return true;
		}
		if (o instanceof List) {
			return ((List<?>) o).isEmpty();
		}
		return String.valueOf(o).trim().isEmpty();
	}
	
	public static boolean isHttpUrl(String o) {
		if(isEmptyOrNull(o))
			return false;
		if(o.startsWith("http://"))
			return true;
		if(o.startsWith("https://"))
			return true;
		return false;
	}

	/**
	 * Also true for any object whose String.valueOf is exactly "null".
	 */
	public static boolean isNull(Object o) {
		return o == null || "null".equals(String.valueOf(o));
	}

	/**
	 * 验证所给id是否有效，false 表示无效，true表示有效
	 */
	public static boolean isValidateId(Object id) {
		// Integer and Long ids must be at least 1. A String id only has to be non-empty, so a
		// blank one passes. Any other non-null type is accepted without checks.
		if (id == null) {
			return false;
		}
		if (id instanceof Integer) {
			if (((Integer) id).compareTo(1) < 0) {
				return false;
			}
		} else if (id instanceof Long) {
			if (((Long) id).compareTo(1L) < 0) {
				return false;
			}
		} else if (id instanceof String) {
			return !((String) id).isEmpty();
		}
		return true;
	}

	public static boolean isNotValidateId(Object id) {
		return !isValidateId(id);
	}
	
	/**
	 * 生成唯一标识
	 * 
	 * @param prefix 单据标识
	 */
	public static String generateUniqueId(String prefix) {
		// For example prefix "po" gives "PO20240101-" followed by a random UUID without dashes.
		return prefix.toUpperCase() + getShortDateWithoutLink() + "-" + UUID.randomUUID().toString().replace("-", "");
	}
	
	/**
	 * Appends six random decimal digits, so "t" gives a value such as "t042913"; repeats are
	 * possible.
	 */
	public static String getRandomAlias(String prefix) {
		return prefix.concat(generateRandomString(6, "0123456789"));
	}
	
	/**
     * 获得日期不包括分隔符的字符串
     */
    public static String getShortDateWithoutLink() {
        // Builds a new formatter on each call and uses the default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd"); // 设置日期格式
        return df.format(Calendar.getInstance().getTime());
    }

	/**
	 * 随机生成字符串，可指定随机字符串组成标准
	 */
	public static String generateRandomString(int length, String charSet) {
		// Uses a new Random on each call. An empty charSet makes nextInt throw, while a length of
		// 0 or less returns an empty string.
		Random RANDOM = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			sb.append(charSet.charAt(RANDOM.nextInt(charSet.length())));
		}
		return sb.toString();
	}

	/**
	 * 获取一个UUID
	 */
	public static String getUUID() {
		return java.util.UUID.randomUUID().toString();
	}

	/**
	 * 提取文本中的el表达式公式
	 */
	public static List<String> extractElExpressions(String content) {		
		List<String> elVariables=new ArrayList<String>();     
        // Splits on "$" and keeps the text up to the first "}" from each piece that starts with
        // "{" and contains "}". For "a ${x} b ${y.z}" the pieces are "a ", "{x} b " and "{y.z}",
        // giving ["x", "y.z"].
        String[] tabs = content.split("\\$"); 
        for (String seg : tabs) {
			if(seg.startsWith("{") && seg.indexOf("}")>-1) {
				seg=seg.substring(1, seg.indexOf("}"));
				elVariables.add(seg);
			}
		}
		return elVariables;
	}

	/**
	 * java去掉文件后缀名
	 */
	public static String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			// Cuts at the last dot, so "a.tar.gz" gives "a.tar" and ".profile" gives an empty
			// string; null, empty and dot-free names are returned unchanged.
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}
	
	/**
	 * Each value is parsed from its string form, so a missing field (giving "null") or a
	 * non-numeric value throws NumberFormatException. Null rows or an empty field name give an
	 * empty list.
	 */
	public static List<Integer> getIntegerListFromMap(List<Map<String, Object>> rows,String fieldName){
		if(rows==null||isEmptyOrNull(fieldName))
			return new ArrayList<Integer>();
		List<Integer> list=new ArrayList<Integer>();
		for (Map<String, Object> m : rows) {
			list.add(Integer.parseInt(String.valueOf(m.get(fieldName))));
		}
		return list;
	}
	
	public static List<String> getStringListFromMap(List<Map<String, Object>> rows,String fieldName){
		if(rows==null||isEmptyOrNull(fieldName))
			return new ArrayList<String>();
		List<String> list=new ArrayList<String>();
		for (Map<String, Object> m : rows) {
			// A missing field is added as the string "null" rather than skipped.
			list.add(String.valueOf(m.get(fieldName)));
		}
		return list;
	}
	
	public static Map<String, Object> getMapFromListMap(List<Map<String, Object>> rows,String keyField,String valueField){
		// 用来存放字段
		Map<String, Object> keyValueMap = new LinkedHashMap<String, Object>();
		for(Map<String, Object> m:rows) {
			// Keys are the string form of keyField, so ids 1 and "1" collide and the later row
			// wins; insertion order is kept, and null rows throw.
			keyValueMap.put(String.valueOf(m.get(keyField)), m.get(valueField));
		}
		return keyValueMap;
	}
	
	/**
	 * 子项id以id为标记
	 */
	public static List<Map<String, Object>> makeTree(List<Map<String, Object>> parentList,List<Map<String, Object>> childrenList,String childrenPidField) {
		return makeTree(parentList,childrenList,"id",childrenPidField);
	}
	
	public static List<Map<String, Object>> makeTree(List<Map<String, Object>> parentList,List<Map<String, Object>> childrenList,String parentIdField,String childrenPidField) {
		return makeTree(parentList,childrenList,parentIdField,childrenPidField,"children");
	}
	
	/**
	 * 树形列表数据 pay attention:parentList and childrenList are linked,for example:children of item is from list which has the same id
	 */
	public static List<Map<String, Object>> makeTree(List<Map<String, Object>> parentList,List<Map<String, Object>> childrenList,String parentIdField,String childrenPidField,String subLinkField) {
		// Each parent gets a fresh empty list under subLinkField, replacing any value there, and
		// is indexed by its id. Each child is then appended to the parent whose id equals its
		// parent field by equals, so an Integer 1 and a Long 1 do not match. Children with an
		// empty parent field or an unknown parent are dropped.
		Map<Object,Map<String, Object>> idItemMap=new LinkedHashMap<Object,Map<String, Object>>();
		for(Map<String, Object> m : parentList) {
			m.put(subLinkField, new ArrayList<Map<String,Object>>());
			idItemMap.put(m.get(parentIdField),m);
		}
		for(Map<String, Object> m : childrenList) {
			Object parentId=m.get(childrenPidField);
			if(isEmptyOrNull(parentId)) {
				continue;
			}
			if(!idItemMap.containsKey(parentId)) {
				continue;
			}
			((List<Map<String, Object>>)idItemMap.get(parentId).get(subLinkField)).add(m);
		}
		return parentList;
	}
	
	public static Map<Object,Map<String, Object>> getIdItemMapFromList(List<Map<String, Object>> rows){
		return getIdItemMapFromList(rows,"id");
	}
	
	public static Map<Object,Map<String, Object>> getIdItemMapFromList(List<Map<String, Object>> rows,String idField){
		Map<Object,Map<String, Object>> keyValueMap = new LinkedHashMap<Object,Map<String, Object>>();
		for(Map<String, Object> m:rows) {
			// A later row with the same id replaces an earlier one, and rows without the field are
			// keyed by null.
			keyValueMap.put(m.get(idField),m);
		}
		return keyValueMap;
	}
	
	/**
     * 将数组以in方式拼接，字符串元素以单引号包裹
     * 
     * @param arr 待拼接的数组
     */
    public static <T> String joinToInSql(T[] arr) {
    	if(arr==null || arr.length<1)
    		return "";
        StringBuffer toList = new StringBuffer();
        // Only the first element's class decides quoting. If it is a String, every element is
        // quoted and its single quotes are doubled, so ["a", "o'k"] gives 'a','o''k', while [1, 2]
        // gives 1,2. A null first element throws.
        boolean withSingleRefFlag=arr[0].getClass().equals(String.class);
        for (int i = 0, length = arr.length; i < length; i++) {
        	if(withSingleRefFlag)
        		toList.append("'");
            // 字符串值中的单引号需转义
            toList.append(withSingleRefFlag ? String.valueOf(arr[i]).replace("'", "''") : arr[i]);
            if(withSingleRefFlag)
        		toList.append("'");
            if (i != length - 1) {
                toList.append(",");
            }
        }
        return toList.toString();
    }
    
    public static <T> String joinToOrSql(T[] arr,String field) {
    	if(arr==null || arr.length<1)
    		return "";
        StringBuffer toList = new StringBuffer();
        boolean withSingleRefFlag=arr[0].getClass().equals(String.class);
        for (int i = 0, length = arr.length; i < length; i++) {
        	// Uses the same quoting rule as joinToInSql, with each value prefixed by field and
        	// "=". For field "id" and [3, 4] the result is id=3 OR id=4. The field name is
        	// inserted exactly as given.
        	toList.append(field).append("=");
        	if(withSingleRefFlag)
        		toList.append("'");
            // 字符串值中的单引号需转义
            toList.append(withSingleRefFlag ? String.valueOf(arr[i]).replace("'", "''") : arr[i]);
            if(withSingleRefFlag)
        		toList.append("'");
            if (i != length - 1) {
                toList.append(" OR ");
            }
        }
        return toList.toString();
    }
    
    /**
     * 判断是否为合适的手机号
     */
    public static boolean isMobileNumber(String mobiles) {
		if(mobiles==null || mobiles.isEmpty())
			return false;
		// The whole string must match. It starts with 13 or 17 and any third digit, 15 and any
		// third digit but 4, or 18 and a third character from the class shown. Exactly eight
		// digits follow.
		Pattern p = Pattern.compile("^((17[0-9])|(13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
 	}
    
    /**
     * 判断是否为适合的邮箱地址
     */
    public static boolean isEmailAddress(String email) {
        if (null==email || "".equals(email)) return false;
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); 
        Matcher m = p.matcher(email);
        return m.matches();
 	}
    
    /**
     * URL编码（指定字符集）
     */
    public static String Encode(String str,String charset) {
    	try {
			// If the charset name is not supported, the stack trace is printed and the input is
			// returned unencoded.
			return URLEncoder.encode(str,charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return str;
    }
    
    /**
     * URL编码（utf-8）
     */
    public static String EncodeToUtf8(String str) {
    	return Encode(str,"utf-8");
    }
    
    public static <T>List<T> arrayToList(T[] arr,Class<?> T){
    	// Copies the elements in order into a new ArrayList; a null array throws.
    	List<T> list=new ArrayList<T>();
    	for (T t : arr) {
			list.add(t);
		}
    	return list;
    }

    /**
     * 组装简单的cron表达式，取值为-1时表示任意值（*）
     */
    public static String getSimpleCron(Integer seconds,Integer everySeconds,Integer mins,Integer everyMins, Integer hours, Integer everyHours, Integer days, Integer everyDays,Integer months,Integer everyMonths, Integer weekDay){
		StringBuffer cornBuffer=new StringBuffer("");
    	
    	// 组装秒表达式
		if(Integer.valueOf(-1).equals(seconds))
			cornBuffer.append("*");
		else
			cornBuffer.append(seconds);
		// The seconds, minutes and hours steps are unboxed without a null check, so a null step
		// throws; null day and month steps are skipped.
		if(everySeconds>0)
			cornBuffer.append("/"+String.valueOf(everySeconds));
    	cornBuffer.append(" ");
    	
    	// 组装分钟表达式
		if(Integer.valueOf(-1).equals(mins))
			cornBuffer.append("*");
		else
			cornBuffer.append(mins);
		if(everyMins>0)
			cornBuffer.append("/"+String.valueOf(everyMins));
    	cornBuffer.append(" ");
    	
    	// 组装小时表达式
		if(Integer.valueOf(-1).equals(hours))
			cornBuffer.append("*");
		else
			cornBuffer.append(hours);
		if(everyHours>0)
			cornBuffer.append("/"+String.valueOf(everyHours));
    	cornBuffer.append(" ");
    	
    	// 组装天表达式
    	if(Integer.valueOf(-1).equals(days))
			cornBuffer.append("*");
    	else
    		cornBuffer.append(days);
    	if(everyDays!=null && everyDays>0)
			cornBuffer.append("/"+String.valueOf(everyDays));
    	cornBuffer.append(" ");
    	
    	// 组装月份表达式
    	if(Integer.valueOf(-1).equals(months))
			cornBuffer.append("*");
    	else
    		cornBuffer.append(months);
    	if(everyMonths!=null && everyMonths>0)
			cornBuffer.append("/"+String.valueOf(everyMonths));
    	cornBuffer.append(" ");
    	
    	// 组装周表达式
    	cornBuffer.append(weekDay);
		
		return cornBuffer.toString();
    }
    
    public static List<Integer> toIntegerList(String[] arr){
    	List<Integer> integerList=new ArrayList<Integer>();
    	for(String s:arr) {
    		// A non-numeric or null element throws NumberFormatException.
    		integerList.add(Integer.parseInt(s));
    	}
    	return integerList;
    }
    
    /**
     * 将列表数据转为树形结构数据
     */
    public static List<Map<String,Object>> listToTree(List<Map<String,Object>> list){
    	return listToTree(list, "id", "pid","children");
    }
    
    public static List<Map<String,Object>> listToTree(List<Map<String,Object>> list,String idField,String pidField){
    	return listToTree(list, idField, pidField,"children");
    }
    
    public static List<Map<String,Object>> listToTree(List<Map<String,Object>> list,String idField,String pidField,String childrenField){
    	// First gives every row a fresh empty child list and indexes it by id. Then each row is
    	// attached to the row whose id equals its parent field, and rows whose parent is absent
    	// become roots. For ids 1, 2, 3 with parents null, 1, 2 the result is one root, 1, holding
    	// 2, which holds 3. Rows are changed in place.
    	List<Map<String,Object>> treeList=new ArrayList<Map<String,Object>>();
    	Map<Object,Map<String,Object>> idItemMap=new LinkedHashMap<Object,Map<String,Object>>();
    	for(Map<String,Object> m:list) {
    		m.put(childrenField, new ArrayList<Map<String,Object>>());
    		idItemMap.put(m.get(idField),m);
    	}
    	for(Map<String,Object> m:list) {
    		Map<String,Object> parent=idItemMap.get(m.get(pidField));
    		if(parent==null){
    			treeList.add(m);
    			continue;
    		}
    		((List<Map<String,Object>>)parent.get(childrenField)).add(m);
    	}
    	return treeList;
    }

}
