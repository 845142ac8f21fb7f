/* Stand-in for the BPM (workflow) server that 004_client's BpmClient and BpmExecuteProxyServlet call (not in the tree, not to be had):
 * a small HTTP program on loopback answering /bpm/bpmApplication/*.do and /bpm/diagram/* in the SmartView JSON shape, keeping two
 * models, their instances and tasks in memory. Not a workflow engine: a model is a straight line of task nodes.
 * Start: main(port, accessKey), defaults 8096 and bpm-demo-key. */
package com.caltadex.standin.bpm;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BpmServerStandIn {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	/** InstanceStatus names; the instance status code is the index */
	private static final List<String> STATES = Arrays.asList("all", "running", "suspended", "finished", "canceled");
	private static final Map<String, String> STATE_TEXT = Map.of("running", "运行中", "suspended", "已挂起", "finished", "已完成", "canceled", "已终止");

	private final HttpServer server;
	private final String accessKey;
	private final Map<String, Map<String, Object>> models = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> instances = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> tasks = new LinkedHashMap<>();
	private final AtomicInteger seq = new AtomicInteger(1000);

	public static void main(String[] args) throws IOException {
		BpmServerStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8096, args.length > 1 ? args[1] : "bpm-demo-key");
		System.out.println("BPM stand-in on http://localhost:" + s.getPort() + "/bpm/bpmApplication/");
	}

	/** Starts on loopback; port 0 takes a free one. */
	public static BpmServerStandIn start(int port, String accessKey) throws IOException {
		return new BpmServerStandIn(port, accessKey);
	}

	private BpmServerStandIn(int port, String accessKey) throws IOException {
		this.accessKey = accessKey;
		model("leave:1:1", "leave", "请假流程", node("填写请假单", "${starter}", null, null), node("主管审批", null, null, List.of("SYS_ROLE_ADMIN")));
		model("expense:1:2", "expense", "报销流程", node("财务审核", null, List.of("admin"), List.of("SYS_ROLE_ADMIN")), node("确认收款", "${starter}", null, null));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/bpm/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@SafeVarargs
	private void model(String id, String key, String name, Map<String, Object>... nodes) {
		models.put(id, new LinkedHashMap<>(Map.of("id", id, "key", key, "name", name, "deploymentId", id.substring(id.lastIndexOf(':') + 1),
				"version", 1, "formKey", key + "-start-form", "nodes", List.of(nodes))));
	}

	private static Map<String, Object> node(String name, String assignee, List<String> users, List<String> groups) {
		Map<String, Object> n = new HashMap<>();
		n.put("name", name);
		n.put("assignee", assignee);
		n.put("candidateUsers", users);
		n.put("candidateGroups", groups);
		return n;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json;charset=UTF-8";
		if (path.startsWith("/bpm/diagram/") && path.endsWith(".png")) {
			out = diagram(path.substring("/bpm/diagram/".length(), path.length() - 4));
			type = "image/png";
		} else {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, Object> p = body.trim().startsWith("{") ? MAPPER.readValue(body, new TypeReference<Map<String, Object>>() {}) : form(body);
			Object view;
			if (!("accessKey=" + accessKey).equals(ex.getRequestURI().getRawQuery())) {
				view = err("accessKey无效");
			} else if (path.startsWith("/bpm/diagram/")) {
				view = null;
				type = "text/html;charset=UTF-8";
			} else {
				try {
					view = action(path.substring(path.lastIndexOf('/') + 1).replace(".do", ""), p);
				} catch (RuntimeException e) {
					view = err("请求处理异常:" + e);
				}
			}
			out = view != null ? MAPPER.writeValueAsBytes(view) : diagramPage(path, p).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Map<String, Object> form(String body) {
		Map<String, Object> m = new HashMap<>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static Map<String, Object> ok(Object data, int total) {
		Map<String, Object> v = new LinkedHashMap<>();
		v.put("status", "success");
		v.put("tooltip", "");
		v.put("data", data);
		v.put("total", total);
		return v;
	}

	private static Map<String, Object> ok(Object data) {
		return ok(data, data instanceof Collection ? ((Collection<?>) data).size() : 0);
	}

	private static Map<String, Object> err(String tooltip) {
		Map<String, Object> v = ok(null);
		v.put("status", "error");
		v.put("tooltip", tooltip);
		return v;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String str(Map<String, ?> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v == null || String.valueOf(v).isEmpty() ? null : String.valueOf(v);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v instanceof Map ? (Map<String, Object>) v : m;
	}

	private Object action(String name, Map<String, Object> p) {
		String userId = str(p, "userId");
		Map<String, Object> task = tasks.get(str(p, "taskId"));
		Map<String, Object> inst = instances.get(str(p, "instanceId"));
		Predicate<Map<String, Object>> inDates = t -> (str(p, "startDate") == null || str(t, "taskCreateTime").compareTo(str(p, "startDate")) >= 0)
				&& (str(p, "endDate") == null || str(t, "taskCreateTime").compareTo(str(p, "endDate")) <= 0);
		switch (name) {
		case "listModels":
			return ok(new ArrayList<>(models.values()));
		case "loadStartedForm":
			Map<String, Object> m = findModel(str(p, "deployIdOrKey").replaceFirst("^key:", ""), "");
			return m == null ? err("流程模型不存在") : ok(m.get("formKey"));
		case "newProcess":
			return newProcess(map(p, "instanceEntryBean"));
		case "completeTask":
			return completeTask(map(p, "taskCompleteData"));
		case "loadTask":
			return task == null ? err("任务不存在") : ok(task);
		case "listUserTasks":
			return ok(tasks(t -> open(t) && userId != null && userId.equals(t.get("assignee")) && inDates.test(t)));
		case "listGroupTasks":
			List<String> roles = Arrays.asList(String.valueOf(p.get("roles")).split(","));
			return ok(tasks(t -> open(t) && t.get("assignee") == null && t.get("candidateGroups") != null
					&& ((List<?>) t.get("candidateGroups")).stream().anyMatch(roles::contains) && inDates.test(t)));
		case "listHistoryTasks":
			return ok(tasks(t -> !open(t) && (userId == null || userId.equals(t.get("taskCompletor")))
					&& (str(p, "instanceId") == null || str(p, "instanceId").equals(t.get("processInstanceId"))) && inDates.test(t)));
		case "listProcessTasks":
			return ok(tasks(t -> open(t) && t.get("processInstanceId").equals(str(p, "instanceId")) && (userId == null || userId.equals(t.get("assignee")))));
		case "listBusinessTasks":
			return ok(tasks(t -> open(t) && t.get("processBusinessKey").equals(str(p, "processBusinessKey")) && (userId == null || userId.equals(t.get("assignee")))));
		case "listUserCompletedTask":
			return ok(Map.of("completedTaskList", tasks(t -> !open(t) && userId != null && userId.equals(t.get("taskCompletor")) && inDates.test(t))));
		case "takeTask":
			if (task == null || !open(task) || task.get("assignee") != null) {
				return err("任务不存在或已被领取");
			}
			task.put("assignee", userId);
			return ok(null);
		case "transferTask":
			if (task == null || !open(task)) {
				return err("任务不存在或已完成");
			}
			task.put("assignee", str(p, "assignee"));
			task.put("holder", str(p, "holder"));
			return ok(null);
		case "releaseTask":
			if (task == null || !open(task) || userId == null || !userId.equals(task.get("assignee"))) {
				return err("不是该任务的处理人");
			}
			task.put("assignee", null);
			return ok(null);
		case "listUserProcess":
			List<Map<String, Object>> all = instances.values().stream().filter(i -> str(p, "processInstanceName") == null
					|| String.valueOf(i.get("processInstanceName")).contains(str(p, "processInstanceName"))).collect(Collectors.toList());
			int size = p.get("pageSize") == null ? all.size() : Integer.parseInt(String.valueOf(p.get("pageSize")));
			int from = p.get("pageIndex") == null ? 0 : Integer.parseInt(String.valueOf(p.get("pageIndex"))) * size;
			return ok(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())), all.size());
		case "listUserStartedInst":
			Map<String, List<Object>> byState = new LinkedHashMap<>();
			for (Map<String, Object> i : instances.values()) {
				if (userId != null && (userId.equals(i.get("starter")) || "1".equals(str(p, "includeMeCompletedTask"))
						&& !tasks(t -> !open(t) && i.get("id").equals(t.get("processInstanceId")) && userId.equals(t.get("taskCompletor"))).isEmpty())) {
					byState.computeIfAbsent(str(i, "state"), k -> new ArrayList<>()).add(status(i, false));
				}
			}
			return ok(Map.of("instanceStatusMap", byState));
		case "listInstanceInfo":
			List<Object> list = new ArrayList<>();
			for (Object id : p.get("instanceIds") instanceof List ? (List<?>) p.get("instanceIds") : List.of()) {
				if (instances.containsKey(String.valueOf(id))) {
					list.add(status(instances.get(String.valueOf(id)), Boolean.TRUE.equals(p.get("includeTask"))));
				}
			}
			return ok(list);
		case "loadInstanceEntryById":
			return inst == null ? err("流程实例不存在") : ok(inst);
		case "loadInstanceEntryBusinessKey":
			return instances.values().stream().filter(i -> i.get("processBusinessKey").equals(str(p, "processBusinessKey"))).findFirst()
					.<Object>map(BpmServerStandIn::ok).orElse(err("流程实例不存在"));
		case "activeInstance":
		case "pauseInstance":
			if (inst == null || !List.of("running", "suspended").contains(inst.get("state"))) {
				return err("流程实例不存在或已结束");
			}
			setState(inst, name.equals("activeInstance") ? "running" : "suspended");
			return ok(null);
		case "terminateInstance":
			if (inst == null) {
				return err("流程实例不存在");
			}
			if ("yes".equals(str(p, "delCmd"))) {
				instances.remove(inst.get("id"));
				tasks.values().removeIf(t -> inst.get("id").equals(t.get("processInstanceId")));
			} else {
				tasks.values().removeIf(t -> open(t) && inst.get("id").equals(t.get("processInstanceId")));
				inst.put("processTerminator", userId);
				inst.put("reason", str(p, "reason"));
				setState(inst, "canceled");
			}
			return ok(null);
		case "loadTaskData":
			return task == null ? err("任务不存在") : ok(nodeData(task, true));
		case "loadProcessDataByInstanceId":
			return ok(tasks(t -> !open(t) && t.get("processInstanceId").equals(str(p, "instanceId"))).stream()
					.map(t -> nodeData(t, "1".equals(str(p, "showTaskData")))).collect(Collectors.toList()));
		case "loadTaskTransitionHistory":
			return task == null ? err("任务不存在") : ok(instances.get(task.get("processInstanceId")).get("transitions"));
		default:
			return err("不支持的请求:" + name);
		}
	}

	private Map<String, Object> findModel(String key, String deploymentId) {
		return models.values().stream().filter(m -> m.get("key").equals(key) || m.get("deploymentId").equals(deploymentId)).findFirst().orElse(null);
	}

	private Object newProcess(Map<String, Object> e) {
		Map<String, Object> model = findModel(str(e, "processKey"), String.valueOf(e.get("deploymentId")));
		if (model == null) {
			return err("流程模型不存在");
		}
		if (str(e, "starter") == null || str(e, "processInstanceName") == null) {
			return err("必须指定发起人和流程实例名称");
		}
		Map<String, Object> inst = new LinkedHashMap<>(e);
		String id = String.valueOf(seq.incrementAndGet());
		inst.put("id", id);
		inst.put("processInstanceId", id);
		inst.put("processDefinitionId", model.get("id"));
		inst.put("processKey", model.get("key"));
		inst.put("createTime", now());
		inst.put("formKey", model.get("formKey"));
		inst.put("transitions", new ArrayList<>());
		inst.putIfAbsent("businessVar", new HashMap<>());
		instances.put(id, inst);
		setState(inst, "running");
		newTask(inst, 0);
		Map<String, Object> ret = new LinkedHashMap<>(inst);
		ret.put("processStatus", "0");
		ret.put("processStatusText", "流程已创建");
		return ok(ret);
	}

	@SuppressWarnings("unchecked")
	private Object completeTask(Map<String, Object> d) {
		Map<String, Object> task = tasks.get(str(d, "taskId"));
		if (task == null || !open(task)) {
			return err("任务不存在或已完成");
		}
		Map<String, Object> inst = instances.get(task.get("processInstanceId"));
		if (!"running".equals(inst.get("state"))) {
			return err("流程实例未在运行");
		}
		task.put("taskCompletor", str(d, "completor"));
		task.put("taskCompleteTime", now());
		task.put("comment", str(d, "comment"));
		task.put("taskAction", str(d, "action"));
		task.put("businessVar", d.get("businessVar"));
		if (d.get("businessVar") instanceof Map) {
			((Map<String, Object>) inst.get("businessVar")).putAll((Map<String, Object>) d.get("businessVar"));
		}
		int next = (Integer) task.get("node") + 1;
		boolean rejected = "ACTION_REJECT".equals(str(d, "action"));
		List<?> nodes = (List<?>) models.get(inst.get("processDefinitionId")).get("nodes");
		Map<String, Object> to = rejected || next >= nodes.size() ? null : newTask(inst, next);
		((List<Object>) inst.get("transitions")).add(new LinkedHashMap<>(Map.of("taskId", task.get("taskId"), "from", task.get("taskName"),
				"to", to == null ? "结束" : to.get("taskName"), "completor", String.valueOf(task.get("taskCompletor")), "time", task.get("taskCompleteTime"))));
		if (to == null) {
			setState(inst, rejected ? "canceled" : "finished");
		}
		Map<String, Object> ret = new LinkedHashMap<>(d);
		ret.put("processInstanceId", inst.get("id"));
		ret.put("processDefinitionId", inst.get("processDefinitionId"));
		ret.put("processBusinessKey", inst.get("processBusinessKey"));
		ret.put("nodeName", task.get("taskName"));
		ret.put("processStatus", inst.get("state"));
		ret.put("processStatusText", inst.get("processStatusText"));
		return ok(ret);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> newTask(Map<String, Object> inst, int index) {
		Map<String, Object> node = (Map<String, Object>) ((List<?>) models.get(inst.get("processDefinitionId")).get("nodes")).get(index);
		Map<String, Object> t = new LinkedHashMap<>();
		String assignee = (String) node.get("assignee");
		t.put("taskId", String.valueOf(seq.incrementAndGet()));
		t.put("taskName", node.get("name"));
		t.put("node", index);
		t.put("assignee", "${starter}".equals(assignee) ? inst.get("starter") : assignee);
		t.put("candidateUsers", node.get("candidateUsers"));
		t.put("candidateGroups", node.get("candidateGroups"));
		t.put("processInstanceId", inst.get("id"));
		t.put("processDefinitionId", inst.get("processDefinitionId"));
		t.put("processInstanceName", inst.get("processInstanceName"));
		t.put("processBusinessKey", inst.get("processBusinessKey"));
		t.put("taskCreateTime", now());
		tasks.put((String) t.get("taskId"), t);
		inst.put("currentNode", index);
		return t;
	}

	private static boolean open(Map<String, Object> t) {
		return t.get("taskCompleteTime") == null;
	}

	private List<Map<String, Object>> tasks(Predicate<Map<String, Object>> filter) {
		return tasks.values().stream().filter(filter).collect(Collectors.toList());
	}

	private static void setState(Map<String, Object> inst, String state) {
		inst.put("state", state);
		inst.put("processStatus", String.valueOf(STATES.indexOf(state)));
		inst.put("processStatusText", STATE_TEXT.get(state));
	}

	private Map<String, Object> status(Map<String, Object> inst, boolean withTasks) {
		Map<String, Object> s = new LinkedHashMap<>();
		for (String k : List.of("id", "processDefinitionId", "processStatus", "processStatusText", "state", "processInstanceName", "starter")) {
			s.put(k, inst.get(k));
		}
		if (withTasks) {
			s.put("tasks", tasks(t -> inst.get("id").equals(t.get("processInstanceId"))));
		}
		return s;
	}

	private static Map<String, Object> nodeData(Map<String, Object> t, boolean withVars) {
		Map<String, Object> n = new LinkedHashMap<>();
		n.put("taskId", t.get("taskId"));
		n.put("nodeName", t.get("taskName"));
		n.put("completor", t.get("taskCompletor"));
		n.put("comment", t.get("comment"));
		n.put("businessVar", withVars ? t.get("businessVar") : null);
		return n;
	}

	/** The viewer page: its image is loaded back through the client's proxy address given as serviceUrl. */
	private String diagramPage(String path, Map<String, Object> p) {
		String img = path.endsWith("instanceImageView.do") ? "instance-" + str(p, "processInstanceId") : "model-" + String.valueOf(str(p, "processDefinitionId")).replace(':', '_');
		return "<html><body><img src=\"" + str(p, "serviceUrl") + "/bpm/diagram/" + img + ".png\"/></body></html>";
	}

	/** The nodes of a model as boxes in a row; for an instance its current node is filled. */
	private byte[] diagram(String name) throws IOException {
		Map<String, Object> inst = name.startsWith("instance-") ? instances.get(name.substring(9)) : null;
		Map<String, Object> model = models.get(inst != null ? inst.get("processDefinitionId") : name.replaceFirst("^model-", "").replace('_', ':'));
		int n = model == null ? 0 : ((List<?>) model.get("nodes")).size();
		BufferedImage img = new BufferedImage(40 + n * 120, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		for (int i = 0; i < n; i++) {
			g.setColor(inst != null && Integer.valueOf(i).equals(inst.get("currentNode")) && "running".equals(inst.get("state")) ? Color.ORANGE : Color.LIGHT_GRAY);
			g.fillRect(20 + i * 120, 20, 90, 40);
			g.setColor(Color.DARK_GRAY);
			g.drawLine(110 + i * 120, 40, 140 + i * 120, 40);
		}
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}
}
