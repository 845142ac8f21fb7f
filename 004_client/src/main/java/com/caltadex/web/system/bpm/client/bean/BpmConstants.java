/*
 * Shared vocabulary for the workflow client: status strings, enums for task status, task scope,
 * participation, instance status and id kinds, and string keys under which process, task, paging
 * and date values are put into maps. Nested interfaces group the keys; their fields are implicitly
 * public static final, and the class is abstract and holds nothing but static members, so it
 * serves only as a namespace.
 */
package com.caltadex.web.system.bpm.client.bean;

public abstract class BpmConstants {

	/** 流程已启动标记 */
	public static final String PROCESS_STARTED_STATUS = "0";
	/** 流程已启动描述 */
	public static final String PROCESS_STARTED_TEXT = "流程已创建";

	/** 流程任务的状态 全部，created:未处理的，completed已处理的,rejected被拒绝的 */
	public static enum TaskStatus {
		/**
		 * Lowercase constant names matter: Enum.valueOf is case-sensitive, so text parsed into
		 * these enums must match exactly, e.g. "completed" but not "COMPLETED".
		 */
		all, created, completed, rejected, passed;
	}

	/** 流程任务查询或过滤的范围 */
	public static enum TaskScope {
		/**
		 * taskId here is an enum constant, distinct from the WorkFlowKeys.taskId string although
		 * both spell the same name.
		 */
		userTask, groupTask, userCompletedTask, instanceTask, businessTask, taskId;
	}

	/** 流程启动或者参与 */
	public static enum ParticipateType {
		starter, participant;
	}

	/** 实例状态 运行running，挂起suspended, 完成finished，取消canceled */
	public static enum InstanceStatus {
		all, running, suspended, finished, canceled;
	}

	/** 流程中的固定键 */
	public static interface WorkFlowKeys {
		/** 分公司 */
		public static final String companyId = "companyId";
		/** 流程开始节点 */
		public static final String processStartNodeId = "processStartNode";
		/** 流程结束节点 */
		public static final String processFinishNodeId = "processFinishNode";
		/** 流程终止结束节点 */
		public static final String processTerminalNodeId = "processTerminalNode";

		/** 任务ID的前缀 */
		public static final String taskIdPrefix = "taskId:";
		/** 任务名称的前缀 */
		public static final String taskNamePrefix = "taskName:";
		/** 流程实例ID的前缀 */
		public static final String instanceIdPrefix = "instance:";
		/** 流程部署key的前缀 */
		public static final String deployKeyPrefix = "key:";
		/** 流程的业务key的前缀 */
		public static final String businesKeyPrefix = "processBusinessKey:";

		/** 流程实例ID */
		public static final String processInstanceId = "processInstanceId";
		/** 流程定义code */
		public static final String processDefinitionId = "processDefinitionId";
		/** 流程实例名称 */
		public static final String processInstanceName = "processInstanceName";
		/** 流程业务键 */
		public static final String processBusinessKey = "processBusinessKey";
		/**
		 * Key for the deployment ID, which InstanceEntryBean holds as a string even when built
		 * from an Integer.
		 */
		public static final String deploymentId = "deploymentId";
		/** 发起人 */
		public static final String processStarter = "processStarter";
		/** 发起人姓名 */
		public static final String processStarterName = "processStarterName";
		/** 流程影响范围 */
		public static final String flowScope = "flowScope";

		/** 前一个人员 */
		public static final String previousTaskCompletor = "previousTaskCompletor";
		/** 业务信息 */
		public static final String businessEntity = "businessEntity";
		/** 流程是否过期 true/false */
		public static final String expiredDateFlag = "expiredDateFlag";
		/** 过期原因 */
		public static final String expiredReason = "expiredReason";

		/** 用户ID */
		public static final String userId = "userId";
		/** 用户描述 */
		public static final String userDesc = "userDesc";
		/** 任务ID */
		public static final String taskId = "taskId";
		/** 任务处理人 */
		public static final String assignee = "assignee";
		/** 任务完成人 */
		public static final String taskCompletor = "taskCompletor";
		/** 任务完成人姓名 */
		public static final String taskCompletorName = "taskCompletorName";
		/** 任务创建时间 */
		public static final String taskCreateTime = "taskCreateTime";
		/** 任务处理动作 */
		public static final String taskAction = "taskAction";
		/** 拾取任务的代理人 */
		public static final String taskTakeUser = "taskTakeUser";
		/** 任务拾取时间 */
		public static final String taskTakedTime = "taskTakedTime";
		/** 任务拾取的过期时间 */
		public static final String taskTakeExpiredDate = "taksTakeExpiredDate";
		/** 任务完成时间 */
		public static final String taskCompleteTime = "taskCompleteTime";
		/** 任务拾取的处理方式 */
		public static final String taskProcessMethod = "taskProcessMethod";

		/** 实例ID */
		public static final String instanceId = "instanceId";
		/** 驳回原因 */
		public static final String reason = "reason";

		/** 完成描述 */
		public static final String completeDescription = "completeDescription";

		/** 当前表单键key */
		public static final String formKey = "formKey";
		/** 终止执行人 */
		public static final String processTerminator = "processTerminator";
		/** 流程状态 */
		public static final String processStatus = "processStatus";
		/** 流程状态的描述 */
		public static final String processStatusText = "processStatusText";

	}

	/**
	 * Map keys for paging, spelled like the fields of PageView.
	 */
	public static interface PageKeys {
		/** 页码 */
		public static final String pageIndex = "pageIndex";
		/** 页码大小 */
		public static final String pageSize = "pageSize";

	}

	/**
	 * Map keys bounding a date range.
	 */
	public static interface DateKeys {
		/** 开始日期 */
		public static final String startDate = "startDate";
		/** 结束日期 */
		public static final String endDate = "endDate";

	}

	/**
	 * Being boxed Integers, these allow null-safe checks such as TransitionWay.normal.equals(x),
	 * which is false rather than an exception when x is null.
	 */
	public static interface TransitionWay {
		/** 正常流转 */
		public static final Integer normal = 0;
		/** 终止流程 */
		public static final Integer terminate = 2;
		/** 回退 */
		public static final Integer roll_back = -1;
	}

	/**
	 * ModelStatus numbers from 1, so its normal is 1 while TransitionWay.normal is 0; the two sets
	 * do not share values.
	 */
	public static interface ModelStatus {
		/** 正常 */
		public static final Integer normal = 1;
		/** 挂起 */
		public static final Integer suspended = 2;
	}

	// ID参数类型
	public static enum IdParaType {
		/**
		 * Kinds of id a lookup can be keyed by; each name matches a WorkFlowKeys constant of the
		 * same spelling.
		 */
		processInstanceId, processBusinessKey, taskId, userId;
	}
}
