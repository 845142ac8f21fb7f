/*
 * Converts between Java objects and JSON with Jackson, and turns bean getters into ordered
 * property maps. The parsing methods treat null or empty input as "[]" or "{}". On a failure they
 * return an empty collection or null instead of throwing. getBeanByJson and getBeanListByJsonArray
 * retry once with the date pattern "yyyy-MM-dd HH:mm:ss" after a failed parse. convertToMap and
 * its list variants call public no-argument get methods found by reflection. getJsonByObject
 * applies them before serialising when the object's class is an interface.
 */
package com.caltadex.web.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 采用jackson.jar提供的功能实现<br>
 * com.fasterxml.jackson.core<br/>
 * com.fasterxml.jackson.annotation<br>
 * com.fasterxml.jackson.databind
 */
public class JsonUtil {
	static Logger logger = Logger.getLogger(JsonUtil.class);

	/**
	 * Static and shared by all callers and threads; once changed by either setter, it stays
	 * changed until the other setter is called.
	 */
	private static boolean ignoreUnkownField = true;

	/**
	 * 指定json转换时忽略掉javabean未知的属性<br/>
	 * 默认情况下就是可以忽略掉未知的属性
	 */
	public static void ignoreUnknowProperties() {
		ignoreUnkownField = true;
	}

	/**
	 * 指定json转换时是否检查json中的属性在javabean是否存在<br/>
	 * 默认情况下不期望javabean自动去匹配未知属性，所以方法是没有必要调用的
	 * <pre>
	 *  在外部javabean和本地javabean完全一致的情况下应该调用此方法指定要做属性检查，
	 *  这样能保证完整匹配
	 * </pre>
	 */
	public static void checkFieldIntegrity() {
		ignoreUnkownField = false;
	}

	/**
	 * 根据是否忽略未知属性的设置生成ObjectMapper对象
	 */
	private static ObjectMapper newObjectMapper() {
		ObjectMapper objectMapper = new ObjectMapper();
		// Unknown JSON properties fail deserialization only after checkFieldIntegrity has been
		// called. Only mappers made here read the flag; the other methods, apart from
		// getBeanByJson, build plain ObjectMappers.
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
				!ignoreUnkownField);
		return objectMapper;
	}

	/**
	 * 将Java对象转换成Json字符串
	 * 
	 * @param entity
	 *            需要转换的实体对象
	 * @return 如果给定是实体类对象也可能返回的是Map或数值列表
	 */
	public static String getJsonByObject(Object entity) {
		// A null entity passes a null class; the overload returns before it would use that class.
		return getJsonByObject(entity, entity == null ? null : entity.getClass());
	}

	/**
	 * 将Java对象转换成Json字符串
	 * 
	 * @param entity
	 *            需要转换的实体对象
	 * @param interfaceClazz
	 *            Bean的接口类
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> String getJsonByObject(Object entity,
			Class<T> interfaceClazz) {
		// For a null entity the instanceof test is false, so null always serialises as "{}".
		if (entity == null) {
			return entity instanceof List ? "[]" : "{}";
		}
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			if (entity instanceof List) {
				if (((List) entity).isEmpty()) {
					return "[]";
				}
				if (((List) entity).isEmpty()
						|| !(((List) entity).get(0) instanceof Map)) {
					if (((List) entity).get(0).getClass().isInterface()) {
						entity = convertListToMapList((List) entity,
								interfaceClazz);
					}
				}
			} else if (entity.getClass().isInterface()) {
				entity = convertToMap(entity, interfaceClazz);
			}
			// A plain ObjectMapper is used here; on a JsonProcessingException the error is logged
			// at info level and null is returned.
			return objectMapper.writeValueAsString(entity);
		} catch (JsonProcessingException e) {
			logger.info("获取Java对象的Json字符串时异常", e);
		}
		return null;
	}

	/**
	 * 获取JsonArray对象的List<Map<String,Object>>数组
	 */
	public static List<Map<String, Object>> getMapListByJson(String jsonArray) {
		// Null or empty input parses as "[]", giving an empty list. On a parse error the empty
		// list created below is returned.
		if (jsonArray == null || jsonArray.isEmpty()) {
			jsonArray = "[]";
		}
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		try {
			mapList = new ObjectMapper().readValue(
					jsonArray,
					new TypeReference<ArrayList<Map<String, Object>>>() {
					});
		} catch (IOException e) {
			logger.warn("获取JsonArray对象的List<Map>数组时异常", e);
		}
		return mapList;
	}

	/**
	 * 获取JsonArray对象的List<Object>数组
	 */
	public static List<Object> getListByJson(String jsonArray) {
		if (jsonArray == null || jsonArray.isEmpty()) {
			jsonArray = "[]";
		}
		List<Object> mapList = new ArrayList<Object>();
		try {
			mapList = new ObjectMapper().readValue(jsonArray,
					new TypeReference<ArrayList<Object>>() {
					});
		} catch (IOException e) {
			// The trace is printed and the empty list created above is returned.
			e.printStackTrace();
		}
		return mapList;
	}

	/**
	 * 获取Map对象的Json对象
	 * 
	 * @param jsonStr
	 *            Json对象字符串
	 */
	public static Map<String, Object> getMapByJson(String jsonStr) {
		// Null or empty input becomes "{}". On a parse error the empty HashMap created below is
		// returned after the trace is printed.
		if (jsonStr == null || jsonStr.isEmpty()) {
			jsonStr = "{}";
		}
		Map<String, Object> requestMap = new HashMap<String, Object>();
		try {
			requestMap = new ObjectMapper().readValue(jsonStr,
					new TypeReference<HashMap<String, Object>>() {
					});
		} catch (IOException e) {
			e.printStackTrace();
		}
		return requestMap;
	}

	/**
	 * Parses a JSON object into a map of string values. LinkedHashMap keeps the keys in the order
	 * they appear in the JSON.
	 */
	public static Map<String, String> getStringMapByJson(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty()) {
			jsonStr = "{}";
		}
		Map<String, Object> requestMap = new LinkedHashMap<String, Object>();
		try {
			requestMap = new ObjectMapper().readValue(jsonStr,
					new TypeReference<LinkedHashMap<String, Object>>() {
					});
		} catch (IOException e) {
			e.printStackTrace();
		}
		Map<String, String> sMap = new LinkedHashMap<String, String>();
		for (String k : requestMap.keySet()) {
			// Values that are not JSON strings, such as numbers or nested objects, are stored as
			// their string form; null values stay null.
			sMap.put(k, requestMap.get(k) == null ? null : String.valueOf(requestMap.get(k)));
		}
		return sMap;
	}

	/**
	 * Chooses the parser by the first character only. Input starting with "{" becomes a Map.
	 * Anything else, such as "[...]" or text with leading whitespace, goes to the list parser,
	 * which gives an empty list if parsing fails.
	 */
	public static Object getCollectionByJson(String jsonStr) {
		if (ParameterUtils.isEmpty(jsonStr)) {
			return null;
		}
		if (jsonStr.startsWith("{")) {
			return getMapByJson(jsonStr);
		}
		return getMapListByJson(jsonStr);
	}

	/**
	 * 获取java bean
	 */
	public static <T> T getBeanByJson(String jsonStr, Class<T> classOfT) {
		// Only here is the unknown-property flag applied, through newObjectMapper.
		ObjectMapper objectMapper = newObjectMapper();
		try {
			return objectMapper.readValue(jsonStr, classOfT);
		} catch (Exception e) {
			try {
				// The retry uses the same mapper with a date pattern added. If it also fails, the
				// trace is printed and null is returned.
				objectMapper.setDateFormat(new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss"));
				return objectMapper.readValue(jsonStr, classOfT);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取java bean列表
	 */
	public static <T> List<T> getBeanListByJsonArray(String jsonArray,
			Class<T> classOfT) {
		// Builds the type ArrayList<classOfT> so that elements become beans instead of maps. On a
		// double failure an empty list is returned, not null.
		ObjectMapper objectMapper = new ObjectMapper();
		JavaType javaType = objectMapper.getTypeFactory()
				.constructParametricType(ArrayList.class, classOfT);
		try {
			return objectMapper.readValue(jsonArray, javaType);
		} catch (Exception e) {
			try {
				objectMapper.setDateFormat(new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss"));
				return objectMapper.readValue(jsonArray, javaType);
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
		return new ArrayList<T>();
	}

	/**
	 * 获得Json对象的字段数据的Java bean对象
	 * 
	 * @param jsonData
	 *            Json数据
	 * @param field
	 *            属性字段
	 * @param classOfT
	 *            Bean对象的类引用
	 */
	public static <T> T getBeanFromJsonField(String jsonData, String field,
			Class<T> classOfT) {
		try {
			// The field's value is written back to JSON text and then parsed as a bean. A missing
			// field serialises as "null", which Jackson reads as null.
			return getBeanByJson(
					new ObjectMapper().writeValueAsString(getMapByJson(jsonData)
							.get(field)), classOfT);
		} catch (Exception e) {
			logger.warn("从Json对象中的某个字段中获取BeanList异常", e);
			return null;
		}
	}

	/**
	 * 获得Json对象的字段数据的Java bean列表对象
	 * 
	 * @param jsonData
	 *            Json数据
	 * @param field
	 *            属性字段
	 * @param classOfT
	 *            Bean对象的类引用
	 */
	public static <T> List<T> getBeanListFromJsonField(String jsonData,
			String field, Class<T> classOfT) {
		try {
			// Same re-serialising path as getBeanFromJsonField, but the value is parsed as a bean
			// list. A missing field becomes the JSON text "null".
			return getBeanListByJsonArray(
					new ObjectMapper().writeValueAsString(getMapByJson(jsonData)
							.get(field)), classOfT);
		} catch (Exception e) {
			logger.warn("从Json对象中的某个字段中获取BeanList异常", e);
			return null;
		}
	}

	/**
	 * 将一个List的Java Bean对象转换成一个Map的List
	 * 
	 * @param pojoList
	 *            包含Java Bean的List列表，List中的项目为(Java Bean接口引用)
	 * @param interfaceClazz
	 *            Java Bean的接口引用
	 * @return List列表，列表中为Map对象，映射关系为属性名-属性值
	 */
	public static <T> List<LinkedHashMap<String, Object>> convertListToMapList(
			List<T> pojoList, Class<?> interfaceClazz) {
		// interfaceClazz decides which get methods are read from every element.
		return convertListToMapList(pojoList, interfaceClazz, null);
	}

	/**
	 * 将一个List的Java Bean对象转换成一个Map的List
	 * 
	 * @param pojoList
	 *            包含Java Bean的List列表，List中的项目为(Java Bean类对象)
	 * @return List列表，列表中为Map对象，映射关系为属性名-属性值
	 */
	public static <T> List<Map<String, Object>> convertListToMapList(
			List<T> pojoList) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Returning here avoids get(0) on an empty list. The first element's class is then used
		// for every element.
		if (pojoList.isEmpty()) {
			return list;
		}
		// If an element's class differs from the first element's, invoking the first class's
		// getters on it fails, and those keys are stored with null values.
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> mList = (List) convertListToMapList(pojoList,
				pojoList.get(0).getClass(), null);
		for (Map<String, Object> m : mList) {
			list.add(m);
		}
		return list;
	}

	/**
	 * 将一个List的Java Bean对象转换成一个Map的List
	 * 
	 * @param pojoList
	 *            包含Java Bean的List列表，List中的项目为(Java Bean类对象)
	 * @param fieldFilters
	 *            是一个字符串列表，标识Bean属性名的过滤，如果给定则方法就按这些属性为Map中的属性值，否则方法应该按照属性业务类型自主处理
	 * @return List列表，列表中为Map对象，映射关系为属性名-属性值
	 */
	public static <T> List<Map<String, Object>> convertListToMapList(
			List<T> pojoList, List<String> fieldFilters) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (pojoList.isEmpty()) {
			return list;
		}
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> mList = (List) convertListToMapList(pojoList,
				pojoList.get(0).getClass(), fieldFilters);
		for (Map<String, Object> m : mList) {
			list.add(m);
		}
		return list;
	}

	/**
	 * 将一个List的Java Bean对象转换成一个Map的List
	 * 
	 * @param pojoList
	 *            包含Java Bean的List列表，List中的项目为(Java Bean接口引用)
	 * @param interfaceClazz
	 *            Java Bean的接口引用
	 * @param fieldFilters
	 *            是一个字符串列表，标识Bean属性名的过滤，如果给定则方法就按这些属性为Map中的属性值，否则方法应该按照属性业务类型自主处理
	 * @return List列表，列表中为Map对象，映射关系为属性名-属性值
	 */
	public static <T> List<LinkedHashMap<String, Object>> convertListToMapList(
			List<T> pojoList, Class<?> interfaceClazz, List<String> fieldFilters) {
		List<LinkedHashMap<String, Object>> mapList = new ArrayList<LinkedHashMap<String, Object>>();
		if (pojoList == null || pojoList.isEmpty()) {
			return mapList;
		}
		for (T t : pojoList) {
			mapList.add(convertToMap(t, interfaceClazz, fieldFilters));
		}
		return mapList;
	}

	/**
	 * 将POJO类对象转换成Map对象
	 * 
	 * @param pojo
	 *            POJO类对象(Bean类对象，或带@Pojo方法的Bean类的接口对象)
	 * @param interfaceClazz
	 *            接口的Java类引用
	 * @return 参数pojo的Map引用，映射关系为属性名-属性值
	 */
	public static <T> LinkedHashMap<String, Object> convertToMap(T pojo,
			Class<?> interfaceClazz) {
		return convertToMap(pojo, interfaceClazz, null);
	}

	/**
	 * 将POJO类对象转换成Map对象
	 * 
	 * @param pojo
	 *            POJO类对象(Bean类对象，或带@Pojo方法的Bean类的接口对象)
	 * @param interfaceClazz
	 *            接口的Java类引用
	 * @param fieldFilters
	 *            是一个字符串列表，标识Bean属性名的过滤，如果给定则方法就按这些属性为Map中的属性值，否则方法应该按照属性业务类型自主处理
	 * @return 参数pojo的Map引用，映射关系为属性名-属性值
	 */
	public static <T> LinkedHashMap<String, Object> convertToMap(T pojo,
			Class<?> interfaceClazz, List<String> fieldFilters) {
		if (pojo == null) {
			return null;
		}
		Method[] methods = interfaceClazz.getMethods();
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		List<Method> mList = new ArrayList<Method>();
		// Without filters every public method is examined. With filters, each name is matched
		// case-insensitively against "get"+name, so "userName" matches getUserName. The map then
		// follows the order of the filter list.
		if (null == fieldFilters) {
			mList.addAll(Arrays.asList(methods));
		} else {
			for (String f : fieldFilters) {
				for (Method m : methods) {
					if (("get".concat(f)).equalsIgnoreCase(m.getName())) {
						mList.add(m);
					}
				}
			}
		}
		for (Method m : mList) {
			// Keeps only methods named get... that take no parameters, excluding getClass and a
			// bare get. Methods named is... are not read.
			if ((!m.getName().startsWith("get"))
					|| (m.getName().equalsIgnoreCase("getClass"))
					|| (m.getName().equals("get"))
					|| (m.getParameterCount() != 0)) {
				continue;
			}
			// Lower-cases only the first letter: getUserName gives "userName", and getURL gives
			// "uRL".
			String fieldName = m.getName().substring("get".length());
			fieldName = fieldName.substring(0, 1).toLowerCase()
					+ fieldName.substring(1);
			try {
				// Any return type whose name contains "Date" is formatted by DateUtil. If an
				// IllegalArgumentException is thrown, the raw value is stored instead.
				if (m.getReturnType().getName().indexOf("Date") > -1) {
					try {
						map.put(fieldName,
								DateUtil.format(m.invoke(pojo)));
					} catch (IllegalArgumentException ie) {
						map.put(fieldName, m.invoke(pojo));
					}
				} else {
					map.put(fieldName, m.invoke(pojo));
				}
			} catch (Exception e) {
				logger.debug("获取特定字段的值失败", e);
				map.put(fieldName, null);
			}
		}
		return map;
	}
	
}
