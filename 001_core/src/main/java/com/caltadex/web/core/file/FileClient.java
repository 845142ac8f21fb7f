/*
 * Talks to a remote file server over HTTP: uploads files as multipart posts, deletes files by id
 * with a JSON body, and fetches file info, downloads or previews. The constructors store the host
 * and access key, then setBasePath builds five endpoint URLs that already carry the key as their
 * first query parameter, so the id methods only append "&id=". Every request opens and closes its
 * own HttpClient, and JSON replies are parsed into SmartViewRenderJson, whose data field holds the
 * payload. Most failures are logged and turned into null or a message; getFile rethrows them
 * instead.
 */
package com.caltadex.web.core.file;

import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartViewRenderJson;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.springframework.util.FileCopyUtils;

/**
 * 该类一方面作为文件上传服务的客户端,用来向服务器端发送请求。同时该类也用于文件服务器的内置功能。建议服务器端在建立该类时设置basePath来与客户端兼容
 */
public class FileClient {
	private static Logger logger = Logger.getLogger(FileClient.class);

	/**
	 * Assigned by the constructor before setBasePath runs, because setBasePath concatenates both
	 * into every URL.
	 */
	private String fileServerHost = null;
	private String accessKey = null;

	/**
	 * All five are rebuilt together by setBasePath. Each ends with the access key, which is why
	 * the id methods add the id with & rather than ?.
	 */
	private String uploadUrl = null;
	private String deleteUrl = null;
	private String fileInfoUrl = null;
	private String downloadUrl = null;
	private String previewUrl = null;

	/**
	 * 获取缺省的客户端
	 */
	public static FileClient getSysClient() {
		// Reads host and key from Constants on every call and returns a new client each time,
		// using the default base path.
		return new FileClient(Constants.getString("file.server.host"), Constants.getString("file.client.access.key"));
	}

	/**
	 * 构造用于与文件服务器端通信的客户端
	 * 客户端与服务器端当前的上下文相同
	 */
	public FileClient(String serviceUrl, String clientAccessKey) {
		this(serviceUrl, clientAccessKey, "/server/file/fileManager");
	}

	/**
	 * 构造用于与文件服务器端通信的客户端
	 * @param serviceUrl 服务器端地址
	 * @param clientAccessKey 客户端访问key
	 * @param basePath 服务器端servlet的访问路径
	 */
	public FileClient(String serviceUrl, String clientAccessKey, String basePath) {
		this.fileServerHost = serviceUrl;
		this.accessKey = clientAccessKey;
		this.setBasePath(basePath);
	}

	/**
	 * 设置文件服务器端的发布url路径，这里一般设置为/server/file/fileManager
	 */
	public void setBasePath(String basePath) {
		// With host H, path P and key K this gives H + P + "/save.do?accessKey=" + K; the other
		// four URLs differ only in the action name. Calling it again later replaces all five URLs.
		this.uploadUrl = fileServerHost + basePath + "/save.do?accessKey=" + accessKey;
		this.deleteUrl = fileServerHost + basePath + "/delete.do?accessKey=" + accessKey;
		this.fileInfoUrl = fileServerHost + basePath + "/fileInfo.do?accessKey=" + accessKey;
		this.downloadUrl = fileServerHost + basePath + "/download.do?accessKey=" + accessKey;
		this.previewUrl = fileServerHost + basePath + "/previewFile.do?accessKey=" + accessKey;
	}

	/**
	 * 将文件上传到服务端,返回文件映射关系
	 * @param file 要上传的文件
	 * @param folderName 要创建的文件面名称，形式如a/b/c，可为null
	 * @param overwrite 在服务器端存在相同名称的文件时是否覆盖
	 * @return 无错误时返回文件在映射服务端的结果,发生异常时返回null
	 */
	public UploadResultBean uploadFile(File file, String folderName, boolean overwrite) {
		// Wraps the single file in a one-element list and returns the first server result, or null
		// when the upload failed or the reply had no data.
		List<File> fileList = new ArrayList<File>();
		fileList.add(file);
		List<UploadResultBean> l = this.upload(fileList, folderName, overwrite);
		if (l != null && !l.isEmpty()) {
			return l.get(0);
		}
		return null;
	}

	/**
	 * 将文件上传到服务端,返回文件映射关系
	 * @param fileList 要上传的文件列表
	 * @param folderName 要创建的文件面名称，形式如a/b/c，可为null
	 * @param overwrite 在服务器端存在相同名称的文件时是否覆盖
	 * @return 无错误时返回文件在映射服务端的结果,发生异常时返回null
	 */
	public List<UploadResultBean> upload(List<File> fileList, String folderName, boolean overwrite) {
		return upload(uploadUrl, fileList, folderName, overwrite);
	}

	/**
	 * 将文件上传到服务端,返回文件映射关系
	 * @param url 要上传的服务器端地址
	 * @param fileList 要上传的文件列表
	 * @param folderName 要创建的文件面名称，形式如a/b/c，可为null
	 * @param overwrite 在服务器端存在相同名称的文件时是否覆盖
	 * @return 无错误时返回文件在映射服务端的结果,发生异常时返回null
	 */
	@SuppressWarnings("resource")
	public static List<UploadResultBean> upload(String url, List<File> fileList, String folderName, boolean overwrite) {
		// Stays null unless the reply parses and carries data, so every failure path returns null.
		List<UploadResultBean> uploadResultList = null;
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(Charset.forName("UTF-8"));
		ContentType contentType = ContentType.create("text/plain", Charset.forName("UTF-8"));
		for (File file : fileList) {
			// Each file becomes a binary part named after the file itself, so two files with the
			// same name produce parts with the same field name.
			builder.addBinaryBody(file.getName(), file);
		}
		if (folderName == null) {
			// A null folder is sent as an empty string, so the folderName part is always present.
			folderName = "";
		}
		// The folder part is declared UTF-8 so non-ASCII folder names survive; delWhenExist
		// carries the overwrite flag as "true" or "false".
		builder.addTextBody("folderName", folderName, contentType);
		builder.addTextBody("delWhenExist", String.valueOf(overwrite));
		HttpEntity httpEntity = builder.build();
		HttpPost httpRequest = new HttpPost(url);
		httpRequest.setEntity(httpEntity);

		// Both the client and the response are released by try-with-resources.
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			try (CloseableHttpResponse response = httpClient.execute(httpRequest);) {
				HttpEntity responseEntity = response.getEntity();
				InputStream instreams = responseEntity.getContent();
				String rs = IOUtils.toString(instreams, "UTF-8");
				SmartViewRenderJson j = JsonUtil.getBeanByJson(rs, SmartViewRenderJson.class);
				// The whole reply has already been read as UTF-8 text, so consuming the entity
				// here only releases the connection.
				EntityUtils.consume(responseEntity);
				if (j != null) {
					if (j.getData() != null) {
						// A non-null data field is serialised back to JSON and mapped to a list of
						// UploadResultBean. Without data, the status is only logged and null is
						// returned.
						uploadResultList = JsonUtil.getBeanListByJsonArray(JsonUtil.getJsonByObject(j.getData()), UploadResultBean.class);
					} else {
						if (!j.getStatus().equals("success")) {
							logger.warn("文件上传操作异常:" + j.getTooltip());
						} else {
							logger.info("文件上传成功");
						}
					}
				}
			}
		} catch (IOException e) {
			// Only IOException is caught here, so a runtime failure while parsing reaches the
			// caller.
			logger.warn("上传文件到服务端" + url + "发送异常", e);
		}
		return uploadResultList;
	}

	/**
	 * 根据文件的id标识进行删除
	 * @return 成功返回success，发生异常时返回错误信息
	 */
	public String delete(String id) {
		return delete(Arrays.asList(id));
	}

	/**
	 * 删除多个文件
	 * @param ids 要删除文件的id列表
	 * @return 删除是否成功
	 */
	public String delete(List<String> ids) {
		// The ids travel as a JSON array in the request body, for example ["a","b"].
		String postJson = JsonUtil.getJsonByObject(ids);
		HttpPost httpRequest = new HttpPost(deleteUrl);
		StringEntity stringEntity = new StringEntity(postJson, ContentType.APPLICATION_JSON);
		httpRequest.setEntity(stringEntity);
		try (CloseableHttpClient httpClient = HttpClients.createDefault();
				CloseableHttpResponse response = httpClient.execute(httpRequest);) {
			HttpEntity responseEntity = response.getEntity();
			InputStream instreams = responseEntity.getContent();
			String rs = IOUtils.toString(instreams, "UTF-8");
			SmartViewRenderJson j = JsonUtil.getBeanByJson(rs, SmartViewRenderJson.class);
			EntityUtils.consume(responseEntity);
			// An unparsable reply yields Constants.ERROR, a success status yields
			// Constants.SUCCESS, and any other status yields the server's tooltip text.
			if (j == null) {
				return Constants.ERROR;
			}
			if (j.getStatus().equals(Constants.SUCCESS)) {
				return Constants.SUCCESS;
			} else {
				return j.getTooltip();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A network failure returns a localized message with the exception text as {0}, so
			// callers must compare the result with Constants.SUCCESS rather than check for null.
			return I18n.message("error.file.delete.failed", "删除文件失败:{0}", new Object[] { e.getMessage() });
		}
	}

	/**
	 * 获取文件信息
	 */
	public FileInfo fileInfo(String id) {
		// The id is URL-encoded as UTF-8 before being appended after the access key.
		HttpGet httpGet = new HttpGet(fileInfoUrl + "&id=" + URLEncoder.encode(id, StandardCharsets.UTF_8));
		try (CloseableHttpClient httpClient = HttpClients.createDefault();
				CloseableHttpResponse response = httpClient.execute(httpGet);) {
			HttpEntity responseEntity = response.getEntity();
			InputStream instreams = responseEntity.getContent();
			String rs = IOUtils.toString(instreams, "UTF-8");
			SmartViewRenderJson j = JsonUtil.getBeanByJson(rs, SmartViewRenderJson.class);
			EntityUtils.consume(responseEntity);
			if (j != null) {
				if (j.getData() != null) {
					FileInfo fileInfo = JsonUtil.getBeanByJson(JsonUtil.getJsonByObject(j.getData()), FileInfo.class);
					return fileInfo;
				} else {
					logger.warn("文件上传操作异常:" + j.getTooltip());
				}
			}
		} catch (Exception e) {
			// Every Exception is caught here, unlike upload, so parsing errors also end in a null
			// return.
			logger.warn("从服务端" + fileServerHost + "读取文件" + id + "信息发生异常", e);
		}
		return null;
	}

	/**
	 * 下载文件
	 * @param id 文件id
	 * @return 文件内容及文件名,发生异常时返回null
	 */
	public FileResult download(String id) {
		HttpGet httpGet = new HttpGet(downloadUrl + "&id=" + URLEncoder.encode(id, StandardCharsets.UTF_8));
		// Download and preview differ only in the endpoint; both take the body and file name from
		// getStream.
		return getStream(httpGet);
	}

	/**
	 * 下载文件到指定的文件中去
	 * @param url 要下载文件的资源定位径
	 * @param file 存储下载东西的文件
	 */
	public static void getFile(String url, File file) throws Exception {
		// Holds a failure from the request or the copy so it can be rethrown after the client is
		// closed.
		Exception re = null;
		CloseableHttpClient client = HttpClients.createDefault();
		RequestConfig config = null;
		//对请求进行配置
		config = RequestConfig.custom().build();
		HttpGet httpGet = new HttpGet(url);
		//保存一下请求时的配置信息
		httpGet.setConfig(config);
		try {
			// Only a 200 status writes to the file. Any other status returns without an exception
			// while finally still closes the client, so callers cannot tell that case from
			// success.
			HttpResponse respone = client.execute(httpGet);
			//如果请求成功
			if (respone.getStatusLine().getStatusCode() == 200) {
				//从返回中取出我们需要的实体
				HttpEntity entity = respone.getEntity();
				//判断一下是否为空
				if (entity != null) {
					InputStream is = entity.getContent();
					//使用输出流向文件中输出内容
					FileOutputStream fos = new FileOutputStream(file);
					// Copies in 4096-byte chunks until read returns -1, replacing any earlier
					// content of the file.
					byte[] buffer = new byte[4096];
					int len = -1;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					fos.close();
					is.close();
				}
			} else {
				//请求失败时关闭客户端的异常不抛出
				return;
			}
		} catch (Exception e) {
			re = e;
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// A failure while closing replaces any exception stored earlier, so only the close
				// error is rethrown.
				re = e;
			}
		}
		if (re != null) {
			throw re;
		}

	}

	/**
	 * 预览文件
	 * @param id 文件id
	 */
	public FileResult preview(String id) {
		HttpGet httpGet = new HttpGet(previewUrl + "&id=" + URLEncoder.encode(id, StandardCharsets.UTF_8));
		return getStream(httpGet);
	}

	/**
	 * 获取文件
	 * @return 文件二进制对象,文件在服务端的名称
	 */
	private FileResult getStream(HttpGet httpGet) {
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			try (CloseableHttpResponse response = httpClient.execute(httpGet);) {
				// 没有Content-Disposition时服务端回复的是错误信息(如文件不存在)
				Header disposition = response.getFirstHeader("Content-Disposition");
				if (disposition == null) {
					// The error body is read as UTF-8 text only for the log, and the method then
					// returns null.
					logger.warn("到服务端" + fileServerHost + "读取文件流失败:" + EntityUtils.toString(response.getEntity(), "UTF-8"));
					return null;
				}
				// The name is taken from the filename parameter of the first header element.
				HeaderElement[] elements = disposition.getElements();
				// 服务端按UTF-8做了URL编码
				String fileName = URLDecoder.decode(elements[0].getParameterByName("filename").getValue(), "UTF-8");
				HttpEntity responseEntity = response.getEntity();
				InputStream instreams = responseEntity.getContent();
				//指定内容输出的二进制流
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				//将内容复制到输出流
				FileCopyUtils.copy(instreams, out);
				//消耗实体内容
				EntityUtils.consume(responseEntity);
				// The whole body is buffered in memory before FileResult is built, so the file
				// size is bounded by available heap.
				return new FileResult(out, fileName);
			}
		} catch (IOException e) {
			logger.warn("到服务端" + fileServerHost + "读取文件流发送异常", e);
		}
		return null;
	}

}
