package com.caltadex.web.system.bpm.client;

import com.caltadex.core.i18n.I18n;
import com.caltadex.web.core.bean.SmartViewJsonData;
import com.caltadex.web.core.http.HttpResponse;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.core.util.SmartClient;
import com.caltadex.web.system.bpm.client.auth.IBpmAuthProxy;
import com.caltadex.web.system.bpm.client.bean.InstListTaskListBean;
import com.caltadex.web.system.bpm.client.bean.InstanceEntryBean;
import com.caltadex.web.system.bpm.client.bean.InstanceStatusBean;
import com.caltadex.web.system.bpm.client.bean.NodeDataBean;
import com.caltadex.web.system.bpm.client.bean.PageView;
import com.caltadex.web.system.bpm.client.bean.StateInstanceListMapBean;
import com.caltadex.web.system.bpm.client.bean.TaskBean;
import com.caltadex.web.system.bpm.client.bean.TaskCompleteData;
import com.caltadex.web.system.bpm.client.bean.TerminateVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances carry per-caller state (proxy, sessionId, auth-check flag), while the URL, key, shared
 * instance and task cache are static and seen by every instance in the JVM.
 */
public class BpmClient extends SmartClient {
	
	/**
	 * Optional source of the current user, description and roles; when it is null, every method
	 * uses its arguments as passed.
	 */
	private IBpmAuthProxy bpmAuthProxy=null;
	/**
	 * Passed to every bpmAuthProxy lookup to identify whose user, description or roles to return;
	 * defaultInstance resets it to null on the shared instance.
	 */
	private String sessionId=null;
	/**
	 * Static, so shared across all clients: maps a task ID to a mutable map holding userId and
	 * userDesc from lockCompletorInfo, plus any keys callers add through the map returned by
	 * pockAllTaskCache.
	 */
	private static Map<String, Map<String, Object>> TaskVarsCache =new ConcurrentHashMap<String, Map<String, Object>>();

	/**
	 * Read only by takeTask, where true lets the take request go out even when the receiver
	 * matches no candidate user or group.
	 */
	private boolean ignoreBpmAuthCheck = false;

	/**
	 * Overwritten by every constructor call, so ACCESS_KEY and SERVICE_URL hold the key and URL of
	 * the most recently built client.
	 */
	private static String ACCESS_KEY=null;
	private static String SERVICE_URL=null;
	/**
	 * Created lazily by defaultInstance from the statics and not rebuilt afterwards, so it keeps
	 * the URL and key that were current when it was first created.
	 */
	private static BpmClient staticBpmClient=null;
	
	
	public static String getServiceUrl() {
		return SERVICE_URL;
	}
	
	public static String getAccessKey() {
		return ACCESS_KEY;
	}
	

	
	
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public IBpmAuthProxy getBpmAuthProxy() {
		return bpmAuthProxy;
	}


	/**
	 * 设置跳过 BPM AUTHCHECK（领取任务时不校验候选人和候选组）。
	 * 设置为忽略校验，则不能保证接口返回null输出的情况是因为无权限导致。
	 */ 
	public void enableIgnoreAuthCheck(){
		ignoreBpmAuthCheck = true;
	}
	/**
	 * 设置不跳过 BPM AUTHCHECK
	 */ 
	public void diableIgnoreAuthCheck(){
		ignoreBpmAuthCheck = false;
	}

	
	
	public void setBpmAuthProxy(IBpmAuthProxy bpmAuthProxy) {
		this.bpmAuthProxy = bpmAuthProxy;
	}

	/**
	 * Besides configuring the inherited client, publishes rootUrl and ak to the static fields,
	 * which is what lets defaultInstance and the static getters return values.
	 */
	public BpmClient(String rootUrl,String ak){
		super(rootUrl,ak);
		SERVICE_URL=rootUrl;
		ACCESS_KEY=ak;
	}
	
	
	

	/**
	 * Returns a new client on every call; it shares only the static URL, key and task cache with
	 * other instances.
	 */
	public static BpmClient getInstance(String rootUrl,String accessKey){
		return new BpmClient(rootUrl,accessKey);
	}
	
	/**
	 * 返回缓存的BpmClient静态实例对象，该方式仅在以下情况使用，否则不建议使用此方法：
	 * 1、使用IBpmAuthProxy必须设置的情况
	 * 2、对接流程引擎端的流程引擎站点地址和AccessKey在整个对接过程中不变动
	 * 
	 * @return 缓存的BpmClient实例
	 * @throws Exception 尚未配置站点地址或AccessKey时
	 */
	public static BpmClient defaultInstance() throws Exception{
		// Both statics are set only by the constructor, so at least one BpmClient must have been
		// built before this succeeds; otherwise the exception below is thrown.
		if(SERVICE_URL!=null && ACCESS_KEY!=null){
			if(staticBpmClient == null){
				staticBpmClient = new BpmClient(SERVICE_URL, ACCESS_KEY);
			}
			staticBpmClient.setSessionId(null);;//设置为空，因为该方法一般用于静态监听器实例和不需要传递SessionId的访问使用，可以清空SessionId
			return staticBpmClient;
		}
		throw new Exception("Un configurated client");
	}
	
	
	/**
	 * 1. 流程定义 : list models
	 * @return List
	 */
	public List<Map<String,Object>> listModels(){
		// The endpoint is called with an empty parameter map, so no filter is sent.
		Map<String, Object> reqParams =new HashMap<String, Object>();
		HttpResponse response = this.post("/bpm/bpmApplication/listModels.do", reqParams);
		return this.parseMapList(response.getCode(), response.getContent());
	}
	
	
	/**
	 * 3. 流程实例：new process
	 * 
	 * @param instanceEntryBean 流程启动信息
	 * @return instanceEntryBean instanceid和给定的参数
	 */
	public InstanceEntryBean newProcess(InstanceEntryBean instanceEntryBean){
		// With a proxy, the starter becomes the current user only when the proxy finds one;
		// otherwise the bean's existing starter stays. The userId and userDesc business vars are
		// added in both cases.
		if(this.bpmAuthProxy!=null){
			String currentUser = this.bpmAuthProxy.currentUser(sessionId);
			if(currentUser != null){
				instanceEntryBean.setStarter(currentUser);
			}
			// Read after the possible overwrite above, so userId matches the starter actually
			// sent.
			instanceEntryBean.addBusinessVar("userId", instanceEntryBean.getStarter());
			instanceEntryBean.addBusinessVar("userDesc", this.bpmAuthProxy.currentUserDesc(sessionId));
		}
		
		Map<String,Object> reqParams = new HashMap<String,Object>();
		reqParams.put("instanceEntryBean", instanceEntryBean);	
		HttpResponse response = this.post("/bpm/bpmApplication/newProcess.do", reqParams);
		return this.parseBean(response.getCode(), response.getContent(), InstanceEntryBean.class);	
	}
	
	
	/**
	 *
	 * 6.完成task并且提交委托流程相关数据 ：completeTask
	 * 如果设置了IBpmAuthProxy且未指定完成人信息，则使用当前登录人。
	 * @param taskCompleteData 任务完成数据
	 * @return 服务端返回的任务完成数据
	 */
	public TaskCompleteData completeTask(TaskCompleteData taskCompleteData){
		// Fails before any request; errors in this method are logged and reported as a null return
		// rather than thrown.
		if(taskCompleteData.getTaskId()==null||taskCompleteData.getTaskId().isEmpty()){
			this.log(new Exception("任务ID不能为空"));
			return null;
		}
		// Proxy values are applied only if the bean has no completor info and both user and
		// description are non-null; for example, user u1 with a null description leaves the bean
		// untouched and falls through to the cache lookup.
		if(this.bpmAuthProxy!=null && !taskCompleteData.hasCompletorInfo()){
			String user=this.bpmAuthProxy.currentUser(sessionId);
			String userDesc=this.bpmAuthProxy.currentUserDesc(sessionId);
			if(user != null && userDesc != null){
				taskCompleteData.setCompletorInfo(user,userDesc);
			}
		}
		// Falls back on what lockCompletorInfo stored for this task. The pock methods read without
		// removing, so the cached completor stays for later calls until clearCompletorInfo is
		// called.
		if(!taskCompleteData.hasCompletorId()){
			//如果taskCompleteData仍然没有completorId那么尝试从Lock缓存获取
			taskCompleteData.setCompletorInfo(BpmClient.pockCompletorIdInfo(taskCompleteData.getTaskId()),
					BpmClient.pockCompletorNameInfo(taskCompleteData.getTaskId()));
			// If the cache also has no completor ID for this task, the request is never sent.
			if(!taskCompleteData.hasCompletorId()){
				this.log(new Exception(I18n.message("bpm.task.completor.required", "必须指定任务完成人ID")));
				return null;
			}
		}
		
		Map<String,Object> reqParams = new HashMap<String,Object>();
		reqParams.put("taskCompleteData", taskCompleteData);	
		HttpResponse response = this.post("/bpm/bpmApplication/completeTask.do", reqParams);
		return this.parseBean(response.getCode(), response.getContent(), TaskCompleteData.class);
	}

	/**
	 * 获取我的待办任务、组任务和已办任务
	 * 
	 * @param userId
	 * @param orgCode
	 * @param roleCodes
	 * @return
	 */
	public Map<String,List<TaskBean>> listMyTasks(String userId,String orgCode,List<String> roleCodes){
		// LinkedHashMap keeps the keys in the order userTask, groupTask, historyTask for callers
		// that iterate the result.
		Map<String,List<TaskBean>> result = new LinkedHashMap<>();
		// With a proxy set, each of the three calls below replaces the user or roles itself, so
		// userId and roleCodes matter only when there is no proxy.
		List<TaskBean> userTasks =listUserTasks(userId,null,null);
		result.put("userTask", userTasks);
		
		// The role list is sent as one comma-joined string, the form listGroupTasks expects.
		List<TaskBean> gtasks =listGroupTasks( ParameterUtils.join(roleCodes, ","), null,null);
		result.put("groupTask", gtasks);
		
		List<TaskBean> hisTasks =listHistoryTasks(null, userId, null,null);
		result.put("historyTask", hisTasks);
		
		return result;
	}
	
	
		
	/**
	 * _1-_我的待办任务
	 * @param assignee
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public List<TaskBean> listUserTasks(String assignee, Date startDate,Date endDate){
		// The proxy's user always wins, even when it is null, unlike newProcess, which keeps the
		// given starter in that case.
		if(this.bpmAuthProxy!=null){
			assignee=this.bpmAuthProxy.currentUser(sessionId);
		}
		
		Map<String, Object> reqParams =new HashMap<String, Object>();
		reqParams.put("userId", assignee);
		// Dates are sent only when given, formatted by the inherited sdf; listProcess and the
		// listUser* calls instead always send the keys, with null values when no date is given.
		if(startDate !=null){
			reqParams.put("startDate", sdf.format(startDate));
		}
		if(endDate !=null){
			reqParams.put("endDate", sdf.format(endDate));
		}
		HttpResponse response = this.post("/bpm/bpmApplication/listUserTasks.do", reqParams);
		
		return this.parseList(response.getCode(), response.getContent(),TaskBean.class);
	}
	
	/**
	 * _ 获取第一个待办任务
	 * @param instanceId
	 * @param assignee
	 * @return
	 */
	public TaskBean listFirstProcessTask( String instanceId,String assignee){
		List<TaskBean> tList = this.listProcessTasks(instanceId, assignee);
		// Covers both a null parse result and an empty list, returning null for either.
		if(tList!=null && !tList.isEmpty()){
			return tList.get(0);
		}
		return null;
	}
	
	
	/**
	 * _-获取流程任务列表
	 * 
	 * @param instanceId
	 * @param assignee
	 * @return
	 */
	public List<TaskBean> listProcessTasks( String instanceId,String assignee){
		Map<String, Object> reqParams =new HashMap<String, Object>();
		reqParams.put("instanceId", instanceId);		
		// A null or empty assignee is left out entirely, so the server receives no userId key.
		if(assignee != null && !assignee.isEmpty()){
			reqParams.put("userId", assignee);
		}
		
		HttpResponse response = this.post("/bpm/bpmApplication/listProcessTasks.do", reqParams);
		return this.parseList(response.getCode(), response.getContent(),TaskBean.class);
	}
	/**
	 * _-获取当前任务列表第一个
	 */
	public TaskBean listProcessCurrentFirtTask( String instanceId,String assignee){
		// Same request and the same first-element selection as listFirstProcessTask.
		List<TaskBean> tasks = this.listProcessTasks(instanceId, assignee);
		if(tasks!=null && !tasks.isEmpty()){
			return tasks.get(0);
		}
		return null;
	}
	/**
	 * _
	 * 1.1.-任务待办 : {@link #listBusinessTasks} 
	 * 
	 * 获取业务流程的待办任务
	 * 
	 * @param processBusinessKey
	 * @param assignee
	 * @return
	 */
	public List<TaskBean> listBusinessTasks( String processBusinessKey,String assignee){
		// Filters by business key instead of instance ID; the userId key is sent only for a
		// non-empty assignee, as in listProcessTasks.
		Map<String, Object> reqParams =new HashMap<String, Object>();
		reqParams.put("processBusinessKey", processBusinessKey);		
		if(assignee != null && !assignee.isEmpty()){
			reqParams.put("userId", assignee);
		}
		
		HttpResponse response = this.post("/bpm/bpmApplication/listBusinessTasks.do", reqParams);
		return this.parseList(response.getCode(), response.getContent(),TaskBean.class);
	}
	
	/**
	 * _-获取角色组的待办任务
	 * 
	 * @param roles
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public List<TaskBean> listGroupTasks(String roles,Date startDate,Date endDate){	
		if(this.bpmAuthProxy!=null){
			// The proxy's roles replace the argument; if the proxy yields no roles, the early
			// return below applies.
			roles=ParameterUtils.join(this.bpmAuthProxy.currentUserRoles(sessionId), ",");
		}
		// Returns an empty list without contacting the server, so callers get a list rather than
		// null in this case.
		if(roles == null||roles.isEmpty()){
			return  new ArrayList<TaskBean>();
		}
		Map<String, Object> reqParams =new HashMap<String, Object>();
		reqParams.put("roles", roles);		
		if(startDate !=null){
			reqParams.put("startDate", sdf.format(startDate));
		}
		if(endDate !=null){
			reqParams.put("endDate", sdf.format(endDate));
		}

		HttpResponse response = this.post("/bpm/bpmApplication/listGroupTasks.do", reqParams);
		return this.parseList(response.getCode(), response.getContent(),TaskBean.class);
	}
	
	/**
	 * _-查看个人完成任务列表
	 * 1.2-已办任务
	 * 
	 * @param instanceId
	 * 	null 查询该用户所有已办任务，
	 * 	指定instanceId查询该流程实例中用户已办任务
	 * @param taskCompletor
	 * @param startDate {@link #sdf}
	 * @param endDate
	 * @return
	 */
	public List<TaskBean> listHistoryTasks(String instanceId,String taskCompletor,Date startDate,Date endDate){	
		Map<String, Object> reqParams =new HashMap<String, Object>();
		// The instanceId key is always present, with a null value when no instance is given.
		reqParams.put("instanceId", instanceId);		
		// As in listUserTasks, the proxy's user replaces taskCompletor even when it is null.
		if(this.bpmAuthProxy!=null){
			taskCompletor=this.bpmAuthProxy.currentUser(sessionId);
		}
		reqParams.put("userId", taskCompletor);
		if(startDate !=null){
			reqParams.put("startDate", sdf.format(startDate));
		}
		if(endDate !=null){
			reqParams.put("endDate", sdf.format(endDate));
		}
		
		HttpResponse response = this.post("/bpm/bpmApplication/listHistoryTasks.do", reqParams);
		return this.parseList(response.getCode(), response.getContent(),TaskBean.class);
	}
		
	
	/**
	 * _
	 * 10.获取user关联的process /客户端 分页获取
	 * 
	 * @param processInstanceName
	 * @param startDate
	 * @param endDate
	 * @param pageSize
	 * @param pageIndex
	 * @return
	 */
	public PageView listProcess(String processInstanceName,Date startDate,Date endDate,Integer pageSize,Integer pageIndex){
		Map<String, Object> reqParams =new HashMap<String, Object>();

		// Unlike listUserTasks, both date keys are always sent, with null values when no date is
		// given.
		reqParams.put("startDate", startDate!=null?sdf.format(startDate):null);
		reqParams.put("endDate", endDate!=null?sdf.format(endDate):null);
		if(processInstanceName!=null&&!processInstanceName.isEmpty()){
			reqParams.put("processInstanceName", processInstanceName);
		}
		// pageIndex and pageSize are sent only when not null, but they are passed to PageView as
		// given below, so the page view may hold nulls.
		if(pageIndex!=null){
			reqParams.put("pageIndex", pageIndex);
		}
		if(pageSize!=null){
			reqParams.put("pageSize", pageSize);
		}
		HttpResponse response = this.post("/bpm/bpmApplication/listUserProcess.do", reqParams);
		// processHttpContent yields a wrapper whose data and total fill the page view.
		SmartViewJsonData wfView=this.processHttpContent(response.getCode(), response.getContent());
		return new PageView(pageIndex, pageSize, wfView.getData(), wfView.getTotal());
	}
	
	
	/**
	 * _-获取user相关发起的列表
	 * @param userId
	 * @param includeMeCompletedTask
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public StateInstanceListMapBean listUserStartedInstStatusMap(String userId, boolean includeMeCompletedTask, Date startDate, Date endDate){
		Map<String, Object> reqParams =new HashMap<String, Object>();
		
		if(this.bpmAuthProxy!=null){
			userId=this.bpmAuthProxy.currentUser(sessionId);
		}
		
		reqParams.put("userId", userId);
		// The boolean is sent as 1 or 0.
		reqParams.put("includeMeCompletedTask", includeMeCompletedTask?1:0);
		reqParams.put("startDate", startDate!=null?sdf.format(startDate):null);
		reqParams.put("endDate", endDate!=null?sdf.format(endDate):null);
		
		HttpResponse response = this.post("/bpm/bpmApplication/listUserStartedInst.do", reqParams);
		return this.parseBean(response.getCode(), response.getContent(),StateInstanceListMapBean.class);
	}
	
	
	/**
	 * _-获取user完成任务列表分组
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public InstListTaskListBean listUserCompletedTask(String userId, Date startDate, Date endDate){
		Map<String, Object> reqParams =new HashMap<String, Object>();
		if(this.bpmAuthProxy!=null){
			userId=this.bpmAuthProxy.currentUser(sessionId);
		}
		reqParams.put("userId", userId);
		reqParams.put("startDate", startDate!=null?sdf.format(startDate):null);
		reqParams.put("endDate", endDate!=null?sdf.format(endDate):null);
		
		HttpResponse response = this.post("/bpm/bpmApplication/listUserCompletedTask.do", reqParams);
		return this.parseBean(response.getCode(), response.getContent(),InstListTaskListBean.class);
	}
	
		
	

	/**
	 * _-根据任务ID获取已提交任务的表单数据
	 * @param taskId
	 * @return
	 */
	public NodeDataBean loadTaskData(String taskId){
		// The parsed bean is returned as it is, so a null from parseBean reaches the caller
		// unchanged.
		Map<String,Object> reqParams = new HashMap<String,Object>();
		reqParams.put("taskId", taskId);	
		
		HttpResponse response = this.post("/bpm/bpmApplication/loadTaskData.do", reqParams);
		NodeDataBean nd = this.parseBean(response.getCode(), response.getContent(), NodeDataBean.class);
		
		return  nd;
	}
	
	
	
	/**
	 * _
	 * 根据流程实例ID获取节点数据
	 * 
	 * @param instanceId
	 * @param showTaskData
	 * @return
	 */
	public List<NodeDataBean> loadProcessDataByInstanceId(String instanceId,boolean showTaskData){
		Map<String,Object> reqParams = new HashMap<String,Object>();
		reqParams.put("instanceId", instanceId);
		// Encoded as 1 or 0, the same way as includeMeCompletedTask above.
		reqParams.put("showTaskData", showTaskData?1:0);	
		
		HttpResponse response = this.post("/bpm/bpmApplication/loadProcessDataByInstanceId.do", reqParams);
		return this.parseList(response.getCode(), response.getContent(), NodeDataBean.class);
	}
	
	
	

	/**
	 * 获取任务流转历史信息
	 * 
	 */
	public List<Map<String, Object>> loadTaskTransitionHistory(String taskId){
		// The result comes back as plain maps rather than beans.
		Map<String,Object> reqParams = new HashMap<String,Object>();
		reqParams.put("taskId", taskId);	
		HttpResponse response = this.post("/bpm/bpmApplication/loadTaskTransitionHistory.do", reqParams);
		return parseMapList(response.getCode(), response.getContent());
	}
	
	
	
	
	/**
	 * 17.激活流程实体
	 * @param instanceId
	 * @param operator
	 * @param reason
	 * @return
	 */
	public String activeInstance(String instanceId,String operator,String reason){
		
		Map<String,Object> reqParams = new HashMap<String,Object>();
		reqParams.put("instanceId", instanceId);
		// The proxy's user replaces operator even when it is null; pauseInstance does the same.
		if(this.bpmAuthProxy!=null){
			operator=this.bpmAuthProxy.currentUser(sessionId);
		}
		reqParams.put("userId", operator);
		reqParams.put("reason", reason);				
		HttpResponse response = this.post("/bpm/bpmApplication/activeInstance.do", reqParams);
		return this.getStatus(response.getCode(), response.getContent());
	}
	
	
	/**
	 * 24.暂停流程实体
	 * @param instanceId
	 * @param operator
	 * @param reason
	 * @return
	 */
	public String pauseInstance(String instanceId,String operator,String reason){
		Map<String,Object> reqParams = new HashMap<String,Object>();
		reqParams.put("instanceId", instanceId);
		if(this.bpmAuthProxy!=null){
			operator=this.bpmAuthProxy.currentUser(sessionId);
		}
		reqParams.put("userId", operator);
		reqParams.put("reason", reason);
		HttpResponse response = this.post("/bpm/bpmApplication/pauseInstance.do", reqParams);
		return this.getStatus(response.getCode(), response.getContent());
	}
	
	/**
	 * 25.终止流程实体
	 * @param terminateVo instanceId,operator,reason
	 * @return
	 */
	public InstanceStatusBean terminateInstance(TerminateVO terminateVo){
		String instanceId=terminateVo.getInstanceId();
		String operator=terminateVo.getOperator();
		String reason=terminateVo.getReason();
		// Checks that the instance exists first; if nothing comes back, termination is not
		// attempted. The bean returned at the end is this snapshot taken before termination, so
		// its status reflects the state before the call.
		List<InstanceStatusBean> insts = this.listInstances(Arrays.asList(instanceId));
		if(insts==null||insts.isEmpty()){
			return null;
		}
		
		Map<String,Object> reqParams = new HashMap<String,Object>();
		reqParams.put("instanceId", instanceId);
		// Unlike activeInstance, a null proxy user keeps the operator from terminateVo.
		if(this.bpmAuthProxy!=null){
			String operator2 = this.bpmAuthProxy.currentUser(sessionId);
			if(operator2!=null){
				operator = operator2;
			}
		}
		reqParams.put("userId", operator);	
		reqParams.put("reason", reason);
		HttpResponse response = this.post("/bpm/bpmApplication/terminateInstance.do", reqParams);
		String ret = this.getStatus(response.getCode(), response.getContent());
		// A non-"success" status is logged and null is returned, so a non-null return means the
		// termination succeeded.
		if(!"success".equals(ret)){
			this.log(new Exception(ret));
			return null;
		}
		// Only one ID was requested, so the first element is that instance.
		return insts.get(0);
	}
	

	
	/**
	 * 根据流程实例ID或businessKey获取信息
	 * 
	 * @param instanceId
	 * @param businessKey
	 * @return
	 */
	public InstanceEntryBean loadInstanceEntryInfo(String instanceId,String businessKey){		
		Map<String,Object> reqParams =new HashMap<String,Object>();
		// instanceId takes precedence: when both are given, businessKey is ignored.
		if(instanceId !=null && !instanceId.isEmpty()){
			reqParams.put("instanceId", instanceId);
			HttpResponse response = this.post("/bpm/bpmApplication/loadInstanceEntryById.do", reqParams);
			return this.parseBean(response.getCode(), response.getContent(), InstanceEntryBean.class);	
			
		}else if(businessKey !=null && !businessKey.isEmpty()){
			reqParams.put("processBusinessKey", businessKey);
			HttpResponse response = this.post("/bpm/bpmApplication/loadInstanceEntryBusinessKey.do", reqParams);
			return this.parseBean(response.getCode(), response.getContent(), InstanceEntryBean.class);	
			
		}else{
			this.log(new Exception("必须指定流程实例ID或者业务单号"));
			return null;
		}
	}
	
	
	
	
	/**
	 * 
	 * _-获取task对象
	 * @param taskId
	 * @return
	 */
	public TaskBean loadTask(String taskId){
		Map<String,Object> reqParams =new HashMap<String,Object>();
		reqParams.put("taskId", taskId);
		return this.getBean(TaskBean.class, "/bpm/bpmApplication/loadTask.do", reqParams);
	}
	
	/**
	 * _-领取任务
	 * 设置了IBpmAuthProxy时采用当前登录用户，否则采用receiptor
	 * 
	 * @param taskId
	 * @param receiptor
	 * @param taksTakeExpiredDate 未使用，始终立即领取
	 * @return
	 */
	public String takeTask(String taskId,String receiptor,Date taksTakeExpiredDate){
		
		// Loads the task first so its candidates can be checked locally before the take request.
		TaskBean taskBean = this.loadTask(taskId);
		if(taskBean == null){
			return "任务不存在";
		}
		
		if(this.bpmAuthProxy!=null){
			receiptor=this.bpmAuthProxy.currentUser(sessionId);
		}
		
		boolean isCandidateUsers = false;
		// Exact string match of the receiver against the candidate user list.
		if(taskBean.getCandidateUsers() != null && !taskBean.getCandidateUsers().isEmpty()
				&& taskBean.getCandidateUsers().contains(receiptor)){
			isCandidateUsers = true;
		}
		
		boolean isCandidateGroupsUser = false;
		// A null group list is treated as empty, which skips the group check.
		List<String> cGroups = taskBean.getCandidateGroups()==null?new ArrayList<String>():taskBean.getCandidateGroups();
		// Group matching needs the proxy's role list, so without a proxy only a candidate-user
		// match or ignoreBpmAuthCheck allows the take.
		if(this.bpmAuthProxy!=null && !cGroups.isEmpty()){
			List<String> currentRoles = this.bpmAuthProxy.currentUserRoles(sessionId);
			// Stops at the first role shared with the candidate groups.
			for(String r :currentRoles){
				if(cGroups.contains(r)){
					isCandidateGroupsUser = true;
					break;
				}
			}
		}
		
		// Example: candidates [a], groups [g1], receiver b with roles [g2] fails both checks and
		// is refused unless ignoreBpmAuthCheck is on.
		if(isCandidateUsers || isCandidateGroupsUser || ignoreBpmAuthCheck){
			Map<String,Object> reqParams =new HashMap<String,Object>();
			reqParams.put("taskId", taskId);
			reqParams.put("userId", receiptor);
			// Always null whatever was passed, so the take is immediate.
			reqParams.put("taksTakeExpiredDate", null);
			HttpResponse response = this.post("/bpm/bpmApplication/takeTask.do", reqParams);
			return this.getStatus(response.getCode(), response.getContent());
		}
		

		this.log(new Exception("领取人不在候选人和候选组范围内,领取失败."));
		// Failure is returned as a message string, as in the not-found case, so callers must
		// inspect the returned text rather than test for null.
		return "领取失败";
	}
	
	/**
	 * _-移交任务
	 * 
	 * @param taskId
	 * @param userId
	 * @param holder
	 * @return
	 */
	public String transferTask(String taskId,String userId,String holder){
		Map<String,Object> reqParams =new HashMap<String,Object>();
		reqParams.put("taskId", taskId);
		// The target user is sent under the assignee key, and the current holder alongside it.
		reqParams.put("assignee", userId);	
		reqParams.put("holder", holder);
		HttpResponse response = this.post("/bpm/bpmApplication/transferTask.do", reqParams);
		return this.getStatus(response.getCode(), response.getContent());
	}

	/**
	 * _-释放任务
	 * @param taskId
	 * @param receiptor
	 * @return
	 */
	public String releaseTask(String taskId,String receiptor){
		Map<String,Object> reqParams =new HashMap<String,Object>();
		reqParams.put("taskId", taskId);
		// No proxy substitution here: receiptor is sent as given.
		reqParams.put("userId", receiptor);	
		HttpResponse response = this.post("/bpm/bpmApplication/releaseTask.do", reqParams);
		return this.getStatus(response.getCode(), response.getContent());
	}
	
	
	/**
	 * 移除流程实例
	 * 
	 * @param instanceId
	 * @param operator
	 * @param reason
	 * @return
	 */
	public String removeInstance(String instanceId,String operator,String reason){
		Map<String,Object> reqParams =new HashMap<String,Object>();
		reqParams.put("instanceId", instanceId);
		reqParams.put("userId", operator);	
		reqParams.put("reason", reason);
		// Reuses the terminate endpoint, with delCmd set to yes marking a removal; unlike
		// terminateInstance there is no existence check and no proxy substitution.
		reqParams.put("delCmd", "yes");
		
		HttpResponse response = this.post("/bpm/bpmApplication/terminateInstance.do", reqParams);
		
		return this.getStatus(response.getCode(), response.getContent());
	}
	
	/**
	 * 多实例信息
	 * @param instanceIds
	 * @return List<InstanceStatusBean>
	 */
	public List<InstanceStatusBean> listInstances(List<String> instanceIds){	
		Map<String,Object> reqParams =new HashMap<String,Object>();
		reqParams.put("instanceIds", instanceIds);
		// false leaves task data out; listInstancesAndTasks posts to the same endpoint with true
		// and a userId.
		reqParams.put("includeTask", false);
		HttpResponse response = this.post("/bpm/bpmApplication/listInstanceInfo.do", reqParams);
		return this.parseList(response.getCode(), response.getContent(), InstanceStatusBean.class);
	}
	
	
	/**
	 * @param instanceIds 多实例ID
	 * @param userId 用于获取任务执行相关数据，需主动传递
	 * @return List<InstanceStatusBean> 包含任务信息的实例列表
	 */
	public List<InstanceStatusBean> listInstancesAndTasks(List<String> instanceIds,String userId){
		Map<String,Object> reqParams =new HashMap<String,Object>();
		reqParams.put("instanceIds", instanceIds);
		reqParams.put("userId", userId);
		reqParams.put("includeTask", true);
		HttpResponse response = this.post("/bpm/bpmApplication/listInstanceInfo.do", reqParams);
		return this.parseList(response.getCode(), response.getContent(), InstanceStatusBean.class);
	}
	
	/**
	 * 获取发起人选择表单
	 * 
	 * @param processKey 通过流程key获取发布的流程表单
	 * @return
	 */
	public String loadStartedForm(String processKey){
		Map<String,Object> reqParams =new HashMap<String,Object>();
		// The key: prefix marks the value as a process key within the deployIdOrKey parameter.
		reqParams.put("deployIdOrKey", "key:"+processKey);
		HttpResponse response = this.post("/bpm/bpmApplication/loadStartedForm.do", reqParams);
		// String.valueOf turns null data into the text null rather than a null reference.
		return String.valueOf(this.getData(response.getCode().intValue(), response.getContent()));
	}
	
	
	
	/**
	 * _util 通过任务id占用用户信息
	 * 方便用户离线缓存占用数据
	 * @param taskId 
	 * @param completor
	 * @param completorName
	 * @return
	 */
	public static boolean lockCompletorInfo(String taskId,String completor,String completorName){
		// A null or empty task ID is rejected with false and nothing is cached.
		if(taskId==null||taskId.isEmpty()){
			return false;
		}else{
			// Creates the inner map on the first lock for this task; later locks overwrite both
			// values in place.
			if(!TaskVarsCache.containsKey(taskId)){
				TaskVarsCache.put(taskId, new HashMap<String, Object>());
			}
			TaskVarsCache.get(taskId).put("userId", completor);
			TaskVarsCache.get(taskId).put("userDesc", completorName);
		}
		return true;
	}
	
	/**
	 * _util获取锁定的完成人员ID
	 * @param taskId
	 * @return
	 */
	public static String pockCompletorIdInfo(String taskId){
		if(taskId==null||taskId.isEmpty()){
			return null;
		}else{
			if(TaskVarsCache.containsKey(taskId)){
				// Stored values are turned into text with String.valueOf; a missing entry or
				// missing key yields null.
				Object o = TaskVarsCache.get(taskId).get("userId");
				if(o !=null){
					return String.valueOf(o);
				}
			}
		}
		return null;
	}
	/**
	 * _util获取锁定的完成人员名称
	 * @param taskId
	 * @return
	 */
	public static String pockCompletorNameInfo(String taskId){
		if(taskId==null||taskId.isEmpty()){
			return null;
		}else{
			if(TaskVarsCache.containsKey(taskId)){
				// Same lookup as pockCompletorIdInfo, on the userDesc key.
				Object o = TaskVarsCache.get(taskId).get("userDesc");
				if(o !=null){
					return String.valueOf(o);
				}
			}
		}
		return null;
	}
	
	/**
	 * _util清除完成人员
	 * @param taskId
	 */
	public static void clearCompletorInfo(String taskId){
		if(taskId==null||taskId.isEmpty()){
			return;
		}else{
			// Removes only the two completor keys; the task's entry and any other keys it holds
			// remain in the cache.
			if(TaskVarsCache.containsKey(taskId)){
				TaskVarsCache.get(taskId).remove("userId");
				TaskVarsCache.get(taskId).remove("userDesc");
			}
		}
	}
	
	/**
	 * _util取出并移除task缓存中的值
	 * @param taskId
	 * @param key
	 * @return
	 */
	public static Object pockLockedCacheValue(String taskId,String key){
		if(taskId==null||taskId.isEmpty()){
			return null;
		}else{
			if(TaskVarsCache.containsKey(taskId)){
				// Returns the value and removes it, so a second call with the same key returns
				// null.
				return TaskVarsCache.get(taskId).remove(key);
			}
		}
		return null;
	}
	
	/**
	 * _util为task缓存信息 获取所有。
	 * @param taskId
	 * @return
	 */
	public static Map<String,Object> pockAllTaskCache(String taskId){
		if(taskId==null||taskId.isEmpty()){
			return null;
		}else{
			if(TaskVarsCache.containsKey(taskId)){
				// Returns the cached inner map itself, so changes the caller makes to it update
				// the cache directly.
				return TaskVarsCache.get(taskId);
			}
		}
		return null;
	}

	

}
