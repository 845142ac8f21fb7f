package com.caltadex.web.core.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.caltadex.web.core.bean.SmartViewJsonData;
import com.caltadex.web.core.file.FileResult;
import com.caltadex.web.core.http.HttpRequester;
import com.caltadex.web.core.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.springframework.util.FileCopyUtils;

/**
 * 远程服务调用类
 * 
 */
public class SmartClient {

	/**
	 * 分页信息类
	 * 
	 * 
	 */
	class PageData implements Serializable {
		private static final long serialVersionUID = 8937498050812416227L;

		private int pageIndex = 0;

		private int pageSize = -1;

		private int totalItems;

		private List<Map<String, Object>> data;

		/**
		 * 构造函数
		 * 
		 * @param pageSize
		 *            页面大小
		 * @param pageIndex
		 *            页面下标
		 */
		public PageData(Integer pageSize, Integer pageIndex) {
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getTotalItems() {
			return totalItems;
		}

		public void setTotalItems(int totalItems) {
			this.totalItems = totalItems;
		}

		public List<Map<String, Object>> getData() {
			return data;
		}

		public void setData(List<Map<String, Object>> data) {
			this.data = data;
		}

		/**
		 * 设置数据
		 * 
		 * @param data
		 *            数据
		 */
		public void setLinkedData(List<LinkedHashMap<String, Object>> data) {
			// Copies into a new list so the field holds the wider Map element type; a null
			// argument throws NullPointerException.
			this.data = new ArrayList<Map<String, Object>>();
			for (LinkedHashMap<String, Object> r : data) {
				this.data.add(r);
			}
		}
	}

	// 格式化日期用
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// Json解析 线程安全类
	private ObjectMapper objectMapper = new ObjectMapper();
	// 构建日志工具--客户端消息日志
	private Logger logger = Logger.getLogger(this.getClass());
	// 远程服务的地址
	private String serviceUrl = "";

	// 访问秘钥
	private String accessKey = "demo";

	// 错误信息
	private String errMessage = "";

	// Client ID
	private String clientId = "";

	public static final String SUCCESS = "success";

	/**
	 * 检查是否有错误
	 * 
	 * @return 是否有错
	 */
	public boolean hasErr() {
		// Null or whitespace-only messages both count as no error.
		if (errMessage == null) {
			return false;
		}
		return !errMessage.trim().isEmpty();
	}

	/**
	 * 获取最后一次产生的错误
	 * 
	 * @return 错误信息
	 */
	public String getLastErr() {
		return errMessage;
	}

	public SmartClient(String sUrl, String ak) {

		serviceUrl = sUrl;
		accessKey = ak;
		// Dates in request and response JSON use this pattern instead of Jackson's default
		// timestamps.
		objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * 获取本地实例，会取端口号
	 * 
	 * @param request
	 *            请求内容
	 * @return SmartClient
	 */
	public static SmartClient getLocalInstance(HttpServletRequest request) {
		return new SmartClient("http://localhost:" + request.getServerPort() + "/" + request.getContextPath() + "/",
				"LOCAL");
	}

	/**
	 * 获取实例
	 * 
	 * @param url
	 *            路径
	 * @return SmartClient
	 */
	public static SmartClient getInstance(String url) {
		return new SmartClient(url, "");
	}

	/**
	 * 获取实例
	 * 
	 * @param url
	 *            路径
	 * @param ak
	 *            秘钥
	 * @return SmartClient
	 */
	public static SmartClient getInstance(String url, String ak) {
		return new SmartClient(url, ak);
	}

	/**
	 * 获取实例
	 * 
	 * @param sUrl
	 *            路径
	 * @param ak
	 *            秘钥
	 * @param clientId
	 *            客户
	 * @return SmartClient
	 */
	public static SmartClient getInstance(String sUrl, String ak, String clientId) {
		SmartClient client = new SmartClient(sUrl, ak);
		client.setClientId(clientId);
		return client;
	}

	/**
	 * 记录日志
	 * 
	 * @param e
	 *            异常信息
	 */
	public void log(Exception e) {
		// The exception message may be null, in which case hasErr reports no error.
		errMessage = e.getMessage();
		logger.debug(errMessage, e);
	}

	/**
	 * Http post方式请求
	 * 
	 * @param path
	 *            路径
	 * @param reqParams
	 *            请求参数
	 * @return Http返回结果
	 */
	protected HttpResponse post(String path, Map<String, Object> reqParams) {
		// Each request clears the previous error, so hasErr and getLastErr describe only the
		// latest call.
		errMessage = "";
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		String url = this.serviceUrl + path;
		// A null or empty key sends no accessKey parameter at all.
		if (this.accessKey != null && !this.accessKey.isEmpty()) {
			url += "?accessKey=" + this.accessKey;
		}
		HttpResponse resp = null;
		try {
			resp = HttpRequester.sendJsonPost(url, reqParams);
		} catch (IOException e) {
			// Transport failures are turned into a synthetic 500 response, so processHttpContent
			// reports them as a network error with that code.
			resp = new HttpResponse(500, "发送远程Http请求失败");
		}
		return resp;
	}

	/**
	 * 处理Http返回的内容
	 * 
	 * @param code
	 *            状态码
	 * @param content
	 *            内容
	 * @return 数据对象
	 */
	protected SmartViewJsonData processHttpContent(int code, String content) {
		// Any code other than exactly 200, including other 2xx codes, is treated as a failure and
		// the body is not parsed.
		if (200 != code) {
			return SmartViewJsonData.ERROR("服务端连接失败，网络异常，状态码：" + code + "");
		} else {
			logger.debug("HTTP请求返回:\n" + content);
		}
		SmartViewJsonData jsonView = null;
		try {
			jsonView = SmartViewJsonData.parse(content);

		} catch (Exception e) {
			logger.warn("解析HTTP请求结果时出现异常", e);
			jsonView = SmartViewJsonData.ERROR("解析服务返回结果时出现异常:" + e.getMessage());
		}
		return jsonView;
	}

	/**
	 * 获取服务端的执行状态
	 * 
	 * @param code
	 *            状态码
	 * @param content
	 *            内容
	 * @return 数据对象
	 */
	protected String getStatus(int code, String content) {
		SmartViewJsonData wf = this.processHttpContent(code, content);
		// Returns the constant "success" on success, otherwise the server tooltip, which may
		// itself be null.
		if (SUCCESS.equals(wf.getStatus())) {
			return SUCCESS;
		} else {
			return wf.getTooltip();
		}
	}

	/**
	 * 获取服务端的Data部份
	 * 
	 * @param code
	 *            状态码
	 * @param content
	 *            内容
	 * @return 数据对象
	 */
	protected Object getData(int code, String content) {
		SmartViewJsonData wf = this.processHttpContent(code, content);
		if (SUCCESS.equals(wf.getStatus())) {
			return wf.getData();
		} else {
			// Failure is recorded in errMessage through log, so callers tell a null result from a
			// null payload only by checking hasErr.
			log(new Exception(wf.getTooltip()));
			return null;
		}
	}

	/**
	 * 序列化结果为列表
	 * 
	 * @param code
	 *            状态码
	 * @param content
	 *            内容
	 * @param classOfT
	 *            数据类对象
	 * @return 数据
	 */
	protected <T> List<T> parseList(int code, String content, Class<T> classOfT) {
		SmartViewJsonData wv = this.processHttpContent(code, content);
		if (SUCCESS.equals(wv.getStatus())) {
			return toBeanList(wv.getData(), classOfT);
		} else {
			log(new Exception(wv.getTooltip()));
			// On a server-reported failure an empty list is returned, but a conversion failure in
			// toBeanList returns null.
			return new ArrayList<T>();
		}
	}

	/**
	 * 转化List为BeanList
	 * 
	 * @param data
	 *            数据
	 * @param classOfT
	 *            数据类对象
	 * @return 数据
	 */
	protected <T> List<T> toBeanList(Object data, Class<T> classOfT) {
		if (data == null) {
			return null;
		}
		// 先序列化为Json，再按目标类型反序列化
		JavaType javaType = objectMapper.getTypeFactory().constructParametricType(ArrayList.class, classOfT);
		try {
			// The data arrives as generic maps and lists; writing it back to JSON and reading it
			// as ArrayList<T> lets Jackson build typed beans. A null result from the server yields
			// null, not an empty list.
			List<T> lst = objectMapper.readValue(objectMapper.writeValueAsString(data), javaType);
			return lst;
		} catch (Exception e) {
			// This message is overwritten at once by log, which replaces errMessage with the
			// exception's own message.
			errMessage = "构建:" + classOfT.getName() + " BeanList时异常";
			log(e);
			return null;
		}
	}

	/**
	 * 序列化结果为Bean
	 * 
	 * @param code
	 *            状态码
	 * @param content
	 *            内容
	 * @param classOfT
	 *            数据类对象
	 * @return 数据
	 */
	protected <T> T parseBean(int code, String content, Class<T> classOfT) {
		SmartViewJsonData wv = this.processHttpContent(code, content);
		if (SUCCESS.equals(wv.getStatus())) {

			String jsonStr = "{}";
			try {
				jsonStr = objectMapper.writeValueAsString(wv.getData());
				return objectMapper.readValue(jsonStr, classOfT);
			} catch (Exception e) {
				errMessage = "构建:" + classOfT.getName() + " Bean时异常";
				log(e);
				return null;
			}

		} else {
			log(new Exception(wv.getTooltip()));
			return null;
		}
	}

	/**
	 * 序列化结果为MapList
	 * 
	 * @param code
	 *            状态码
	 * @param content
	 *            内容
	 * @return 数据
	 */
	protected List<Map<String, Object>> parseMapList(int code, String content) {
		SmartViewJsonData wv = this.processHttpContent(code, content);
		if (SUCCESS.equals(wv.getStatus())) {
			try {
				String jsonArray = objectMapper.writeValueAsString(wv.getData());
				// writeValueAsString of null data gives the text "null", not an empty string, so
				// the fallback to "[]" does not apply to it; readValue of "null" returns null.
				if (jsonArray == null || jsonArray.isEmpty()) {
					jsonArray = "[]";
				}
				List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
				mapList = new ObjectMapper().readValue(jsonArray, new TypeReference<ArrayList<Map<String, Object>>>() {
				});
				return mapList;
			} catch (Exception e) {
				errMessage = "构建:List<Map>时异常";
				log(e);
				return null;
			}
		} else {
			log(new Exception(wv.getTooltip()));
			// Server-side failure gives an empty list, while a JSON conversion failure above gives
			// null.
			return new ArrayList<Map<String, Object>>();
		}
	}

	/**
	 * 转化为页面数据
	 * 
	 * @param code
	 *            状态码
	 * @param content
	 *            内容
	 * @param pageIndex
	 *            页码
	 * @param pageSize
	 *            页面大小
	 * @return 页面数据
	 */
	@SuppressWarnings("unchecked")
	protected PageData toPageData(int code, String content, Integer pageIndex, Integer pageSize) {
		SmartViewJsonData wv = this.processHttpContent(code, content);
		// 这里需要新建一个
		PageData p = new PageData(pageSize, pageIndex);
		// No status check is made: on a non-200 code or parse failure the error result's data and
		// total are copied in unchanged, and a data value that is not a list fails with
		// ClassCastException.
		p.setData((List<Map<String, Object>>) wv.getData());
		p.setTotalItems(wv.getTotal());
		return p;
	}

	/**
	 * 取客户端VIEW对象
	 * 
	 * @param url
	 *            路径
	 * @param reqParams
	 *            请求参数-非必填
	 * @return SmartView数据
	 */
	public SmartViewJsonData getSmartViewJson(String url, Map<String, Object> reqParams) {
		HttpResponse response = this.post(url, reqParams == null ? new HashMap<String, Object>() : reqParams);
		return this.processHttpContent(response.getCode(), response.getContent());
	}

	/**
	 * 取得PureRest数据
	 * 
	 * @param url
	 *            路径
	 * @param reqParams
	 *            请求参数-非必填
	 * @return 结果内容
	 */
	public Map<String, Object> getPureRestData(String url, Map<String, Object> reqParams) {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		HttpResponse response = this.post(url, reqParams == null ? new HashMap<String, Object>() : reqParams);
		if (response.getCode() != 200) {
			log(new Exception("请求异常,code:" + response.getCode()));
			return requestMap;
		}
		try {
			requestMap = new ObjectMapper().readValue(response.getContent(),
					new TypeReference<HashMap<String, Object>>() {
					});
		} catch (IOException e) {
			log(e);
		}
		return requestMap;
	}

	/**
	 * 取得客户端服务的Bean数据对象，会作强类型转化
	 * 
	 * @param url
	 *            路径
	 * @param reqParams
	 *            请求参数
	 * @param clazz
	 *            数据类对象
	 * @return 数据
	 */
	public <T> T getBean(Class<T> clazz, String url, Map<String, Object> reqParams) {
		if (reqParams == null) {
			reqParams = new HashMap<String, Object>();
		}
		// reqParams is already non-null here, so the ternary never substitutes a new map.
		HttpResponse response = this.post(url, reqParams == null ? new HashMap<String, Object>() : reqParams);
		return this.parseBean(response.getCode(), response.getContent(), clazz);
	}

	/**
	 * 获取BeanList
	 * 
	 * @param url
	 *            请求路径
	 * @param reqParams
	 *            请求参数-非必填
	 * @param clazz
	 *            数据类对象
	 * @return 结果内容
	 */
	public <T> List<T> getBeanList(Class<T> clazz, String url, Map<String, Object> reqParams) {
		if (reqParams == null) {
			reqParams = new HashMap<String, Object>();
		}
		HttpResponse response = this.post(url, reqParams);
		return this.parseList(response.getCode(), response.getContent(), clazz);
	}

	/**
	 * 获取PageData
	 * 
	 * @param url
	 *            请求路径
	 * @param reqParams
	 *            请求参数-非必填
	 * @param pageSize
	 *            页面大小
	 * @param pageIndex
	 *            页面下标
	 * @return 结果内容
	 */
	public PageData getPageData(String url, Map<String, Object> reqParams, Integer pageSize, Integer pageIndex) {
		if (reqParams == null) {
			reqParams = new HashMap<String, Object>();
		}
		// The caller's map is modified in place; pagination keys overwrite any existing entries.
		reqParams.put("pageIndex", pageIndex);
		reqParams.put("pageSize", pageSize);
		HttpResponse response = post(url, reqParams);
		return this.toPageData(response.getCode(), response.getContent(), pageIndex, pageSize);
	}

	/**
	 * 获取服务端的数据的列表，List<Map<String,Object>>
	 * 
	 * @param url
	 *            请求路径
	 * @param reqParams
	 *            请求参数-非必填
	 * @param pageSize
	 *            页面大小
	 * @param pageIndex
	 *            页面下标
	 * @return 数据
	 */
	public List<Map<String, Object>> getDataFromPage(String url, Map<String, Object> reqParams, Integer pageSize,
			Integer pageIndex) {
		if (reqParams == null) {
			reqParams = new HashMap<String, Object>();
		}
		reqParams.put("pageIndex", pageIndex);
		reqParams.put("pageSize", pageSize);
		HttpResponse response = this.post(url, reqParams);
		// A failed or unparsable response still yields a PageData here, so this returns whatever
		// the error result carries as data rather than an empty list; callers must handle null.
		return this.toPageData(response.getCode(), response.getContent(), pageIndex, pageSize).getData();
	}

	/**
	 * 获取服务端的数据的列表， List<Map<String, Object>>
	 * 
	 * @param url
	 *            请求路径
	 * @param reqParams
	 *            请求参数-非必填
	 * @return 数据
	 */
	public List<Map<String, Object>> getRecordList(String url, Map<String, Object> reqParams) {
		if (reqParams == null) {
			reqParams = new HashMap<String, Object>();
		}
		// Page index 1 with size -1 requests all records in one page.
		reqParams.put("pageIndex", 1);
		reqParams.put("pageSize", -1);
		HttpResponse response = this.post(url, reqParams);
		return this.parseMapList(response.getCode(), response.getContent());
	}

	/**
	 * 获取服务端操作返回的字符串-一般用作返回操作的内容
	 * 
	 * @param url
	 *            请求路径
	 * @param reqParams
	 *            请求参数-非必填
	 * @return 字符串
	 */
	public String getActionResult(String url, Map<String, Object> reqParams) {
		// reqParams is passed through as given, possibly null, unlike the other public methods.
		HttpResponse response = post(url, reqParams);
		return this.getStatus(response.getCode(), response.getContent());
	}

	/**
	 * 获取数据流生成FileResult
	 * 
	 * @param path
	 *            请求路径
	 * @param reqParams
	 *            请求参数
	 * @return 数据流
	 */
	private FileResult getStream(String path, Map<String, Object> reqParams) {
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		// The access key is always appended, even when empty, unlike post which omits it.
		// Parameter keys and values are URL-encoded before being appended to the query.
		String reqUrl = serviceUrl + path + "?accessKey=" + this.accessKey;
		for (String key : reqParams.keySet()) {
			reqUrl += "&" + URLEncoder.encode(key, StandardCharsets.UTF_8) + "="
					+ URLEncoder.encode(String.valueOf(reqParams.get(key)), StandardCharsets.UTF_8);
		}
		HttpGet httpGet = new HttpGet(reqUrl);
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(httpGet)) {
			// A response without a Content-Disposition header or filename parameter yields null.
			Header disposition = response.getFirstHeader("Content-Disposition");
			HeaderElement[] elements = disposition == null ? new HeaderElement[0] : disposition.getElements();
			NameValuePair nameParam = elements.length == 0 ? null : elements[0].getParameterByName("filename");
			if (nameParam == null) {
				logger.warn("到服务端" + serviceUrl + path + "读取文件流时未返回文件名");
				return null;
			}
			String fileName = nameParam.getValue();
			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// 复制全部内容并关闭输入流
			FileCopyUtils.copy(in, out);
			out.flush();
			// Consuming the entity releases the connection back before the response is closed by
			// try-with-resources.
			EntityUtils.consume(entity);
			return new FileResult(out, fileName);
		} catch (IOException e) {
			logger.warn("到服务端" + serviceUrl + path + "读取文件流发送异常", e);
			return null;
		}
	}

	/**
	 * 获取服务端上的文件数据，生成本地临时文件供程序下载或传输
	 * 
	 * @param path
	 *            请求路径
	 * @param fileId
	 *            文件Id
	 * @param reqParams
	 *            请求参数
	 * @return 文件结果
	 */
	public FileResult getFile(String path, String fileId, Map<String, Object> reqParams) {
		if (reqParams == null) {
			reqParams = new HashMap<String, Object>();
		}
		// The fileId key is added to the caller's map, overwriting any existing value.
		reqParams.put("fileId", fileId);
		return getStream(path, reqParams);
	}

}
