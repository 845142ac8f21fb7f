/*
 * Proxies browser requests to a remote BPM service and, where configured, runs business callbacks
 * in Java. init reads the servlet init parameters: serviceUrl and accessKey are required, and the
 * others set the auth proxy, the handler manager, the business data handle mode and whether
 * business entities are posted upstream. doPost dispatches on the "type" parameter to diagram
 * resource proxying, the diagram viewer, handler map reload or completor locking. Any other type
 * falls through to a reflective call of the BpmClient method named by "method". Each proxied call
 * uses a fresh per-request BpmClient that shares the auth proxy set up in init, and every JSON or
 * HTML reply goes through writeContent.
 */
package com.caltadex.web.system.bpm.client.servlet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.caltadex.web.core.http.HttpParaHelper;
import com.caltadex.web.core.http.HttpRequester;
import com.caltadex.web.core.http.HttpResponse;
import com.caltadex.web.system.bpm.client.BpmClient;
import com.caltadex.web.system.bpm.client.auth.IBpmAuthProxy;
import com.caltadex.web.system.bpm.client.bean.BpmConstants;
import com.caltadex.web.system.bpm.client.bean.InstanceEntryBean;
import com.caltadex.web.system.bpm.client.bean.InstanceStatusBean;
import com.caltadex.web.system.bpm.client.bean.TaskCompleteData;
import com.caltadex.web.system.bpm.client.bean.TerminateVO;
import com.caltadex.web.system.bpm.client.handler.IBpmHandlerManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.log4j.Logger;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.StringUtils;

/**
 * Bpm平台提供给第三方平台的远程服务代理执行类 .向平台执行远程请求与响应平台端的请求在此实现
 * 
 */
public class BpmExecuteProxyServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 业务数据处理方式 ajaxCallBack:业务数据回调由前端处理.
	 * javaCallBack:业务数据回调由java代理执行.
	 * javaCallBackOnFinished java回调在流程结束时进行.
	 * 
	 */
	private static enum BusinessDataHandleMode{ajaxCallBack,javaCallBack, javaCallBackOnFinished};
	
	/** 日志 . */
	static Logger logger = Logger.getLogger(BpmExecuteProxyServlet.class);
	
	/**
	 * SUCCESS_FLAG and ERROR_FLAG are the only values this servlet puts in the "status" field of
	 * its JSON replies.
	 */
	static final String SUCCESS_FLAG="success";
	
	static final String ERROR_FLAG  = "error";
	
	/**
	 * The constructor gives this shared mapper a "yyyy-MM-dd HH:mm:ss" date format; the fresh
	 * ObjectMapper instances created elsewhere in this servlet do not have it.
	 */
	private ObjectMapper objectMapper = new ObjectMapper();
	
	/** 流程服务端地址. */
	private String serviceUrl="";
	
	/** 访问流程服务密钥. */
	private String accessKey="";
	
	/** java回调处理的业务方法扫描路径. */
	private String bpmHandlerMapLocation = "";
	
	/** 业务数据 处理模式. */
	private BusinessDataHandleMode businessDataHandleMode=BusinessDataHandleMode.ajaxCallBack;
	
	/**
	 * 访问流程平台,接收用户输入的业务数据是否提交.
	 * 在web.xml中配置为true为提交，false为不提交
	 * true:提交业务数据
	 * false:不提交业务数据
	 */
	private boolean postBusinessEntityToServer=false;
	
	/** 流程客户端请求处理对象. */
	private BpmClient bpmClient=null;
	
	
	/** 业务方法处理类. */
	private IBpmHandlerManager bpmHandlerManager=null;
	
	/** 使用反射获取到的BpmClient类的所有方法,以方法名称为键. */
	private static Map<String,Method> methods=new LinkedHashMap<String,Method>();
	
	
	/** Servlet初始化资源文件类型映射Map. */
	private static Map<String,String> fileSuffixContentType = new HashMap<String, String>();
	
	static final String HTML_CONTENT="text/html";
	
	
	
	static{
		//初始化方法映射Map
		for(Method m:BpmClient.class.getDeclaredMethods()){
			// Entries are keyed by name only, so overloaded BpmClient methods collapse to one
			// entry, the last one getDeclaredMethods returns, in an order the JDK does not
			// specify; this map is the list of names clientProxy accepts.
			methods.put(m.getName(), m);
		}
		
		//初始化资源文件MIMEType映射Map 
		fileSuffixContentType.put(".css", "text/css");
		// Keys include the leading dot because diagramRssProxy looks them up with the substring
		// that starts at the last dot.
		fileSuffixContentType.put(".js", "application/javascript");
		fileSuffixContentType.put(".png", "image/png");
		fileSuffixContentType.put(".jpg", "image/jpeg");
		fileSuffixContentType.put(".gif", "image/gif");
	}
	
	public BpmExecuteProxyServlet(){
		//定制化json数据转化的日期格式
		objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	}
	

	/** 
	 * Servlet初始化,用于初始化业务平台的权限校验实例与业务回调方法映射Map
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// If either value is missing or empty, init throws a ServletException, so the servlet does
		// not go into service.
		serviceUrl = config.getInitParameter("serviceUrl");
		accessKey = config.getInitParameter("accessKey");
		
		if(StringUtils.isEmpty(serviceUrl)||StringUtils.isEmpty(accessKey)){
			logger.warn("web.xml中未配置流程代理Servlet必须的访问地址与免登陆密钥");
			throw new ServletException("web.xml中未配置流程客户端依赖的访问地址serviceUrl与免登陆密钥accessKey");
		}
		
		// Request handling does not use this instance for calls; it keeps the auth proxy that
		// requestClient copies onto each per-request client.
		bpmClient = new BpmClient(serviceUrl,accessKey);
		logger.info("流程客户端访问信息:serviceUrl==="+serviceUrl);
		
		//权限校验方法
		String authCheckClass = config.getInitParameter("authCheckClass");
		// The literal "false", in any case, turns off server-side auth; any other value is loaded
		// by reflection, so it needs a no-arg constructor and must implement IBpmAuthProxy, and
		// any failure is rethrown as a ServletException carrying only its message.
		if(StringUtils.isEmpty(authCheckClass)){
			logger.warn("权限校验实现类未配置");
			throw new ServletException("web.xml中未配置业务系统必须配置的权限校验实现类,忽略权限校验或使用前端校验时请设置为false");
		}
		try {
			//设置bpmClient与默认实例的authProxy属性
			if(!"false".equalsIgnoreCase(authCheckClass)){
				bpmClient.setBpmAuthProxy((IBpmAuthProxy)(Class.forName(authCheckClass).newInstance()));
				// The proxy is also copied onto the shared default instance, because the
				// lockCompletorInfo branch of doPost reads it from there.
				BpmClient.defaultInstance().setBpmAuthProxy(bpmClient.getBpmAuthProxy());
			}else{
				logger.info("web.xml中authCheckClass参数为false,忽略流程Servlet代理后台的权限校验");
			}
		} catch (Exception e) {
			throw new ServletException(e.getMessage());
		}
		
		//业务处理回调类设置
		String handlerManagerImpl = config.getInitParameter("handlerManagerImpl");
		if(StringUtils.isEmpty(handlerManagerImpl)){
			logger.warn("业务方法回调实现类未配置");
			throw new ServletException("web.xml中未配置业务系统必须配置的业务方法回调实现类,前端API集成时请设置为false");
		}
		try {
			// With "false", bpmHandlerManager stays null, which turns off both reloadHandlerMap
			// and every Java callback in clientProxy.
			if(!"false".equalsIgnoreCase(handlerManagerImpl)){
				//生成业务处理管理实例并执行映射类扫描加载功能
				bpmHandlerManager = (IBpmHandlerManager)(Class.forName(handlerManagerImpl).newInstance());
				//获取初始化回调业务系统的方法.
				bpmHandlerMapLocation = config.getInitParameter("bpmHandlerMapLocation");
				// An empty string from init means success and any other text is a warning; a null
				// return would fail on isEmpty and surface as a ServletException.
				String initRet = bpmHandlerManager.init(bpmHandlerMapLocation);
				if(!initRet.isEmpty()){
					logger.warn("web.xml中未配置业务设置了业务处理管理实现类，但未配置映射定义文件的位置，依赖业务自身自定义.警告描述:"+initRet);
				}
			}else{
				logger.info("web.xml中handlerClass参数为false,忽略流程Servlet代理后台执行Bpm回调");
			}
		} catch (Exception e) {
			throw new ServletException(e.getMessage());
		}
		
		try{
			//业务数据提交与返回处理方式
			businessDataHandleMode = BusinessDataHandleMode.valueOf(config.getInitParameter("businessDataHandleMode"));
			logger.info("当前业务系统数据处理方式为:"+businessDataHandleMode);
		}catch(Exception e){
			logger.warn("当前业务系统未配置流程数据在运行期的保存位置,默认方式处理:"+businessDataHandleMode);
		}

		//javaCallBackOnFinished模式下总是向服务端提交业务数据
		if(BusinessDataHandleMode.javaCallBackOnFinished.equals(businessDataHandleMode)){
			// Posting is forced in this mode because the finish callback takes its business entity
			// from the completeTask result, not from the request.
			postBusinessEntityToServer =true;
		}else{
			try{
				// parseBoolean does not throw; a missing value or anything other than "true", in
				// any case, gives false.
				postBusinessEntityToServer = Boolean.parseBoolean(config.getInitParameter("postBusinessEntityToServer"));
			}catch(Exception e){
				logger.warn("解析配置postBusinessEntityToServer异常",e);
			}
		}
		
		// This logs the raw parameter, not the effective flag, so under javaCallBackOnFinished it
		// can show null even though posting is on.
		logger.info("业务数据是否向流程服务端提交:"+config.getInitParameter("postBusinessEntityToServer"));
	}


	/**
	 * 代理处理接收Javascript请求并转发给Bpm流程处理平台获取相应REST数据
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}


	/**
	 * 参数分发.根据参数type决定执行流程图代理与流程远程操作代理逻辑
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A missing or unrecognised type falls through to clientProxy, which then needs a valid
		// "method" parameter.
		String type = request.getParameter("type");
		if("diagramRssProxy".equals(type)){
			//流程图资源路径提交
			diagramRssProxy(request,response);
			return;
		}else if("diagramViewer".equals(type)){
			//流程图查看方法
			diagramViewer(request,response);
			return;			
		}else if("reloadHandlerMap".equals(type)){
			//重新加载业务数据回调处理映射
			if(bpmHandlerManager!=null)
				writeContent(HTML_CONTENT,new HttpResponse(200,bpmHandlerManager.init(bpmHandlerMapLocation)), response);
			else
				writeContent(HTML_CONTENT,new HttpResponse(200, "未定义业务映射处理函数"), response);
		}else if("lockCompletorInfo".equals(type)){
			//锁定任务完成人和信息
			String taskId = request.getParameter("taskId");
			//先获取默认BpmClient实例,以便获取authProxy对象
			BpmClient client;
			try {
				// If the default instance cannot be obtained, the client gets an error status in a
				// JSON body while the HTTP status is still 200.
				client = BpmClient.defaultInstance();
			} catch (Exception e) {
				Map<String,Object> m = new HashMap<String,Object>();
				m.put("status", ERROR_FLAG );
				m.put("tooltip","获取默认BpmClient实例时异常");
				writeContent("text/json",new HttpResponse(200, new ObjectMapper().writeValueAsString(m)), response);
				return;
			}
			// No response is written after the lock, so a successful call returns an empty body.
			BpmClient.lockCompletorInfo(taskId, 
					client.getBpmAuthProxy().currentUser(null)
					, client.getBpmAuthProxy().currentUserDesc(null));
		}
		//流程操作函数远程执行代理
		else{
			clientProxy(request, response);
		}
	}
	

	/**
	 * 响应前端请求
	 * @param contentType
	 * @param resp
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	private void writeContent(String contentType,HttpResponse resp, HttpServletResponse response) throws ServletException,IOException {
		// reset clears the headers and any buffered body, so it must run before anything is
		// committed. A non-200 code in resp is sent only as the text "Error code N", and the HTTP
		// status stays 200.
		response.reset();
		response.setContentType(contentType);
		response.setCharacterEncoding("UTF-8");
		if(resp.getCode()!=200){
			response.getWriter().println("Error code "+resp.getCode());
		}else{
			response.getWriter().println(resp.getContent());
		}
		response.flushBuffer();
	}
	

	/**
	 * 转发处理请求流程图请求
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
    private void diagramRssProxy(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		// A missing rssId fails at the first endsWith below.
		String rssId = request.getParameter("rssId");
		
		String contentType = HTML_CONTENT;
 
		// The branches are: these five static suffixes are streamed as bytes, ".do" ids are
		// answered by getSmartViewJson on a per-request client, and anything else is fetched as
		// text and returned as HTML.
		if(rssId.endsWith(".css")||rssId.endsWith(".js")||rssId.endsWith(".png")||rssId.endsWith(".jpg")||rssId.endsWith(".gif")){
			if(!isUnderServiceUrl(rssId)){
				throw new IOException("参数异常");
			}
			//处理资源文件 . 
			String suffix = rssId.substring(rssId.lastIndexOf("."));
			contentType="text/css";
			if(fileSuffixContentType.containsKey(suffix)){
				contentType = fileSuffixContentType.get(suffix);
			}
			
			// A new HTTP client is made for each resource request and closed in the finally block.
			CloseableHttpClient httpCilent = HttpClients.createDefault();
			try{
				HttpGet httpGet = new HttpGet(serviceUrl+rssId);
				CloseableHttpResponse clientResponse =  httpCilent.execute(httpGet);
				response.setCharacterEncoding("UTF-8");
				response.setContentType(contentType);
				InputStream ins = null;
				int retCode=clientResponse.getStatusLine().getStatusCode();
				// On an upstream failure the body becomes a short text message, but the content
				// type stays the resource's type and the local status stays 200.
				if(retCode!=200){
					ins = new ByteArrayInputStream(String.format("resouces id:%s request return code:%d",rssId, retCode).getBytes());
				}else{
					ins = clientResponse.getEntity().getContent();
				}
				try{
					ServletOutputStream servletOS = response.getOutputStream();
					// Spring's FileCopyUtils.copy closes both the input and the output stream when
					// it finishes.
					FileCopyUtils.copy(ins, servletOS);
					servletOS.flush();
					servletOS.close();
				}catch(IOException e){
					logger.info("写文件流到response.getOutputStream时失败",e);
					response.setContentType(HTML_CONTENT);
					response.getWriter().println("write remote response stream to local response exception "+e.getMessage());
				}
			}catch(IOException e){
				logger.info(String.format("发送HTTP请求%s%s时异常:", serviceUrl,rssId),e);
				response.setContentType(HTML_CONTENT);
				response.getWriter().println("send remote resource access action exception "+e.getMessage());
			}finally{
				try {
					httpCilent.close();
				} catch (IOException e) {
					logger.info("关闭流程图请求客户端时发生异常",e);
				}
			}
			
		}else if(rssId.endsWith(".do")){
			Map<String,Object> reqParams = new HashMap<String,Object>();
			String jsonStr = HttpParaHelper.post2Json(new ServletServerHttpRequest(request));
			try {
				// If the body is not valid JSON, the empty map stays in place and the remote call
				// still goes ahead.
				reqParams = new ObjectMapper().readValue(jsonStr, new TypeReference<HashMap<String, Object>>(){});
			} catch (IOException e) {
				logger.warn("参数获取异常", e);
			} 
			writeContent("text/json", new HttpResponse(200, new ObjectMapper().writeValueAsString(requestClient(request).getSmartViewJson(rssId, reqParams))), response);
		}else{
			if(!isUnderServiceUrl(rssId)){
				throw new IOException("参数异常");
			}
			// The upstream text is returned as text/html, and a non-200 result is reduced to
			// "Error code N" by writeContent.
			writeContent(contentType,HttpRequester.sendGet(serviceUrl+rssId),response);
		}
	}

	/**
	 * 判断拼接后的资源地址是否仍位于流程服务端地址之下
	 * @param rssId
	 * @return
	 */
	private boolean isUnderServiceUrl(String rssId) {
		if(rssId==null){
			return false;
		}
		try {
			// normalize resolves "." and ".." segments, so a traversal such as "/../other/a.css"
			// is judged by the path it resolves to, "/other/a.css", and is rejected.
			URI base = new URI(serviceUrl).normalize();
			URI target = new URI(serviceUrl+rssId).normalize();
			String basePath = base.getRawPath()==null ? "" : base.getRawPath();
			String targetPath = target.getRawPath()==null ? "" : target.getRawPath();
			return Objects.equals(base.getScheme(), target.getScheme())
					&& Objects.equals(base.getRawUserInfo(), target.getRawUserInfo())
					&& base.getHost()!=null
					&& base.getHost().equalsIgnoreCase(target.getHost())
					&& base.getPort()==target.getPort()
					&& (targetPath.equals(basePath)
						|| targetPath.startsWith(basePath.endsWith("/") ? basePath : basePath + "/"));
		} catch (URISyntaxException e) {
			// An rssId that makes the joined string an invalid URI is treated as outside the
			// service.
			return false;
		}
	}

    
	/**
	 * 处理流程图查看请求
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	private void diagramViewer(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		String processInstanceId = request.getParameter("instanceId");
		String processDefinitionId = request.getParameter("definitionId");
		
		// At least one id is required; when both are given, instanceId wins.
		if(StringUtils.isEmpty(processInstanceId)
			&&StringUtils.isEmpty(processDefinitionId))
			throw new IOException("参数异常");
		
		HttpResponse resp=null;
		Map<String,Object>  reqParams = new HashMap<String,Object>();
		// This prefix tells the remote diagram page to load its resources back through this
		// servlet's diagramRssProxy, with the resource id appended.
		reqParams.put("serviceUrl", request.getContextPath()+"/bpmClient/bpmProxyServlet.bpm?type=diagramRssProxy&rssId=");
		if(!StringUtils.isEmpty(processInstanceId)){
			reqParams.put("processInstanceId", processInstanceId);
			resp = HttpRequester.sendPost(serviceUrl+"/bpm/diagram/instanceImageView.do?accessKey="+accessKey, reqParams);
		}else{
			reqParams.put("processDefinitionId", processDefinitionId);
			resp = HttpRequester.sendPost(serviceUrl+"/bpm/diagram/modelImageView.do?accessKey="+accessKey, reqParams);
		}
		writeContent(HTML_CONTENT, resp, response);
	}
	

	/**
	 * 调用流程远程接口并实现业务回调
	 *  	1.调用BpmClient类的同名RESTful方法
	 * 		2.对于其中的InstanceEntryBean，TaskCompleteData参数,取出businessEntity保留在java代理里,按配置决定是否提交给流程服务端
	 *  	3.对于TaskCompleteData返回结果,按业务数据处理方式执行业务回调
	 */
	private void clientProxy(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String methodName = request.getParameter("method");
		// This check runs before the try block, so an unknown or missing method name escapes as an
		// IOException instead of a JSON error reply.
		if (!methods.containsKey(methodName)){
			throw new IOException("方法不存在");
		}
		Method execMethod = methods.get(methodName);
		BpmClient bpmClient = requestClient(request);
		try {
			// Builds the argument array for execMethod from the request parameters.
			Object[] parameters = HttpParaHelper.reflectRequest2MethodParamter(execMethod, request);
			//获取用于回调业务平台业务实体数据
			Map<String, Object> businessEntity = null;
			TaskCompleteData taskCompleteData=null;
			String processDefinitionId = null;
			TaskCompleteData.TaskAction action = null;
			//如果invoke的参数存在特殊参数,则拿出参数
			for (Object p : parameters) {
				if(p instanceof InstanceEntryBean
					||p instanceof TaskCompleteData
					||p instanceof TerminateVO){
					//InstanceEntry
					if(p instanceof InstanceEntryBean){
						// The entity is captured before it may be cleared, so a Java callback can
						// still use it when it is not posted upstream.
						businessEntity = ((InstanceEntryBean) p).getBusinessEntity();
						//不向服务端提交业务数据
						if(!postBusinessEntityToServer){
							((InstanceEntryBean) p).setBusinessEntity(null);
						}
						action = TaskCompleteData.TaskAction.ACTION_CREATE_INST;
					}
					//TerminateVO,流程终止
					else if(p instanceof TerminateVO){
						action = TaskCompleteData.TaskAction.ACTION_TERMINATE_INST;
					}
					//TaskCompleteData
					else if(p instanceof TaskCompleteData){
						businessEntity = ((TaskCompleteData) p).getBusinessEntity();
						action = ((TaskCompleteData) p).getAction();
						//如果不是把业务数据提交给平台存储
						if(!postBusinessEntityToServer){
							((TaskCompleteData) p).setBusinessEntity(null);
						}
					}else{
						throw new IOException("参数异常");
					}
					break;
				}
			}
			
			if(businessEntity!=null){
				logger.debug("当前操作:"+methodName+"提交的businessEntity数据为:"+businessEntity);
			}
			// Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException
			// and are reported by the catch block below.
			Object result = execMethod.invoke(bpmClient, parameters);
			if(!bpmClient.hasErr()){
				// Only completeTask sets taskCompleteData, so only completeTask can trigger a
				// callback; the processDefinitionId found for newProcess or terminateInstance is
				// read only by that callback.
				if(methodName.equals("newProcess")){
					InstanceEntryBean instanceEntryBean =  (InstanceEntryBean)result;
					processDefinitionId = instanceEntryBean.getProcessDefinitionId();
				}
				else if(methodName.equals("completeTask")){
					taskCompleteData = (TaskCompleteData)result;
					processDefinitionId = taskCompleteData.getProcessDefinitionId();
				}
				else if(methodName.equals("terminateInstance")){
					InstanceStatusBean instanceStatusBean = (InstanceStatusBean)result;
					processDefinitionId = instanceStatusBean == null ? null : instanceStatusBean.getProcessDefinitionId();
				}
				
				/**
				 * 处理业务数据回调:仅对completeTask返回的TaskCompleteData,并且RESTful请求不出错
				 */
				if(bpmHandlerManager!=null&&taskCompleteData!=null&&!bpmClient.hasErr()){
					//javaCallBack处理才进行
					if(BusinessDataHandleMode.javaCallBack.equals(businessDataHandleMode)){
						// In javaCallBack mode the callback gets the entity from the request, and
						// its return value replaces the data sent to the browser.
						result = bpmHandlerManager.executeCallBack(processDefinitionId, action,result, businessEntity);
					}
					//如果是javaCallBackOnFinished处理方式,流程结束的时候才进行回调
					else if(BusinessDataHandleMode.javaCallBackOnFinished.equals(businessDataHandleMode)){
						//流程结束时以结束时返回的数据回调
						if(BpmConstants.InstanceStatus.finished.toString().equals(taskCompleteData.getProcessStatus())){
							result = bpmHandlerManager.executeCallBack(processDefinitionId, action,taskCompleteData, taskCompleteData.getBusinessEntity());
						}
					}else{
						logger.debug("前端处理业务数据回调");
					}
				}
			}
			
			//返回操作是否执行成功
			Map<String,Object> m = new HashMap<String,Object>();
			// The error state comes from this request's client only; businessHandleMode is
			// returned so the front end knows whether it must run the callback itself.
			m.put("status", bpmClient.hasErr() ? ERROR_FLAG:SUCCESS_FLAG);
			m.put("tooltip", bpmClient.hasErr() ? bpmClient.getLastErr() : "");
			m.put("data", result);
			m.put("businessHandleMode", businessDataHandleMode);	//将当前的处理方式返回前端
			
			writeContent("text/json", new HttpResponse(200, objectMapper.writeValueAsString(m)), response);
		} catch (Exception e) {
			logger.error("流程远程操作代理执行异常:"+methodName, e);
			Map<String,Object> m = new HashMap<String,Object>();
			m.put("status", ERROR_FLAG);
			m.put("tooltip", e.getMessage());
			writeContent("text/json", new HttpResponse(200, objectMapper.writeValueAsString(m)), response);
		}			
	}

	/**
	 * 为当前请求创建独立的流程客户端,设置SESSIONID
	 */
	private BpmClient requestClient(HttpServletRequest request) {
		// A new client per request keeps the session id and error state from being shared between
		// concurrent requests on this single servlet instance.
		BpmClient client = new BpmClient(serviceUrl, accessKey);
		if(bpmClient.getBpmAuthProxy()!=null){
			client.setBpmAuthProxy(bpmClient.getBpmAuthProxy());
		}
		// getSession() creates a session when the request has none, so a session id is always
		// available here.
		client.setSessionId(request.getSession().getId());
		return client;
	}
}
