/* Stand-in for the framework com.caltadex.core (not in the tree): runs the *.do action that SessionFilter let through, binding its parameters by name, and renders its SmartView. */
package com.caltadex.core.smart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.util.StreamUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

import com.caltadex.core.action.Action;
import com.caltadex.core.annotation.SmartParaEncryptor;
import com.caltadex.core.session.SessionFilter;
import com.caltadex.core.validator.Validator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SmartDispatcherServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(SmartDispatcherServlet.class);
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.setDateFormat(new SimpleDateFormat(DATE_FORMAT));

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Action action = (Action) request.getAttribute(SessionFilter.ACTION_ATTR);
		if (action == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, response));
		SmartView view;
		try {
			Object[] args = bind(action.getMethod(), request);
			String refused = decrypt(action.getMethod(), args);
			if (refused != null) {
				view = SmartView.ERROR(refused);
			} else {
				view = invoke(action, args);
			}
		} catch (RuntimeException e) {
			Throwable t = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e;
			logger.error("执行 " + action.getUrl() + " 时异常", t);
			view = SmartView.ERROR(String.valueOf(t.getMessage()));
		} finally {
			RequestContextHolder.resetRequestAttributes();
		}
		(view == null ? SmartView.SUCCESS() : view).render(request, response, MAPPER);
	}

	private static SmartView invoke(Action action, Object[] args) {
		try {
			return (SmartView) action.getMethod().invoke(action.getBean().getControl(), args);
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Applies @SmartParaEncryptor: the validator named by the setting, or the decoder named by smart.action.parameter.encryptor. */
	private static String decrypt(Method m, Object[] args) {
		Parameter[] ps = m.getParameters();
		for (int i = 0; i < ps.length; i++) {
			SmartParaEncryptor enc = ps[i].getAnnotation(SmartParaEncryptor.class);
			if (enc == null || args[i] == null) {
				continue;
			}
			String className = SmartHelper.getConfigResourceString(enc.validator().isEmpty() ? "smart.action.parameter.encryptor" : enc.validator(), "");
			if (className.isEmpty()) {
				continue;
			}
			try {
				Object o = Class.forName(className).getDeclaredConstructor().newInstance();
				if (o instanceof Validator) {
					Validator v = (Validator) o;
					if (!v.validate(args[i])) {
						return v.errorMessage() == null ? "参数验证失败" : v.errorMessage();
					}
					args[i] = v.errorMessage();
				} else {
					args[i] = ((SmartMethodParaEncrypt) o).decode(args[i]);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(className, e);
			}
		}
		return null;
	}

	/** Binds each parameter by its name: the JSON body first, then the query and form parameters. */
	static Object[] bind(Method m, HttpServletRequest request) throws IOException {
		JsonNode body = null;
		String type = request.getContentType();
		if (type != null && !type.startsWith("application/x-www-form-urlencoded") && !type.startsWith("multipart/")) {
			String text = StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8).trim();
			if (text.startsWith("{") || text.startsWith("[")) {
				body = MAPPER.readTree(text);
			}
		}
		ObjectNode params = MAPPER.createObjectNode();
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			String name = e.getKey().endsWith("[]") ? e.getKey().substring(0, e.getKey().length() - 2) : e.getKey();
			if (e.getValue().length == 1 && !e.getKey().endsWith("[]")) {
				params.put(name, e.getValue()[0]);
			} else {
				ArrayNode a = params.putArray(name);
				for (String v : e.getValue()) {
					a.add(v);
				}
			}
		}
		Parameter[] ps = m.getParameters();
		Object[] args = new Object[ps.length];
		for (int i = 0; i < ps.length; i++) {
			Class<?> t = ps[i].getType();
			if (HttpServletRequest.class.isAssignableFrom(t)) {
				args[i] = request;
				continue;
			}
			if (File.class.equals(t)) {
				args[i] = upload(request, ps[i].getName());
				continue;
			}
			JsonNode node = body != null && body.isObject() ? body.get(ps[i].getName()) : null;
			if (node == null || node.isNull()) {
				node = params.get(ps[i].getName());
			}
			if (node == null && ps.length == 1) {
				node = body != null ? body : params.size() > 0 ? params : null;
			}
			args[i] = convert(node, ps[i]);
		}
		return args;
	}

	private static Object convert(JsonNode node, Parameter p) {
		Class<?> t = p.getType();
		try {
			if (node == null || node.isNull()) {
				return defaultValue(t);
			}
			if (node.isTextual()) {
				String text = node.asText();
				if (Date.class.isAssignableFrom(t)) {
					return parseDate(text);
				}
				if (!CharSequence.class.isAssignableFrom(t) && (text.startsWith("{") || text.startsWith("["))) {
					node = MAPPER.readTree(text);
				} else if ((Collection.class.isAssignableFrom(t) || t.isArray()) && text.contains(",")) {
					ArrayNode a = MAPPER.createArrayNode();
					for (String s : text.split(",")) {
						a.add(s.trim());
					}
					node = a;
				} else if (text.isEmpty() && !CharSequence.class.isAssignableFrom(t)) {
					return defaultValue(t);
				}
			}
			if (String.class.equals(t) && !node.isValueNode()) {
				return node.toString();
			}
			JavaType type = MAPPER.getTypeFactory().constructType(p.getParameterizedType());
			return MAPPER.convertValue(node, type);
		} catch (IllegalArgumentException | IOException | ParseException e) {
			logger.debug("参数 " + p.getName() + " 无法转换: " + node, e);
			return defaultValue(t);
		}
	}

	private static Object defaultValue(Class<?> t) {
		if (!t.isPrimitive()) {
			return null;
		}
		return boolean.class.equals(t) ? Boolean.FALSE : MAPPER.convertValue(0, t);
	}

	private static Date parseDate(String text) throws ParseException {
		if (text.matches("\\d{9,}")) {
			return new Date(Long.parseLong(text));
		}
		return new SimpleDateFormat(text.length() > 10 ? DATE_FORMAT : "yyyy-MM-dd").parse(text);
	}

	/** The uploaded part of that name (else the first one), saved under its own file name in a new temporary folder. */
	private static File upload(HttpServletRequest request, String name) throws IOException {
		if (!(request instanceof MultipartHttpServletRequest)) {
			return null;
		}
		MultipartHttpServletRequest mr = (MultipartHttpServletRequest) request;
		MultipartFile part = mr.getFile(name);
		if (part == null) {
			Iterator<String> names = mr.getFileNames();
			part = names.hasNext() ? mr.getFile(names.next()) : null;
		}
		if (part == null || part.getOriginalFilename() == null) {
			return null;
		}
		File file = new File(Files.createTempDirectory("upload").toFile(), new File(part.getOriginalFilename()).getName());
		try (InputStream in = part.getInputStream()) {
			Files.copy(in, file.toPath());
		}
		return file;
	}

}
