/* Stand-in for the framework com.caltadex.core (not in the tree): what an action returns, and how it is written to the response. */
package com.caltadex.core.smart;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StreamUtils;

import com.caltadex.core.Const;
import com.caltadex.core.util.URLEncoderUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SmartView {
	public static final String SUCCESS = "success";
	public static final String ERROR = "error";

	private enum Kind {
		JSON, JSP, HTML, FILE, PREVIEW, IMAGE, REDIRECT
	}

	private final Kind kind;
	private final SmartViewRenderJson json = new SmartViewRenderJson();
	private String path;
	private String name;
	private Map<String, Object> attrs;
	private byte[] bytes;
	private InputStream in;
	private BufferedImage image;

	private SmartView(Kind kind) {
		this.kind = kind;
	}

	private static SmartView json(String status, Object data, String tooltip) {
		SmartView v = new SmartView(Kind.JSON);
		v.json.setStatus(status);
		v.json.setData(data);
		v.json.setTooltip(tooltip == null ? "" : tooltip);
		return v;
	}

	public static SmartView SUCCESS() {
		return json(SUCCESS, null, "");
	}

	public static SmartView SUCCESS(Object data) {
		return json(SUCCESS, data, "");
	}

	public static SmartView SUCCESS(Object data, String tooltip) {
		return json(SUCCESS, data, tooltip);
	}

	public static SmartView SUCCESS(Object data, long total) {
		SmartView v = json(SUCCESS, data, "");
		v.json.setTotal(total);
		return v;
	}

	public static SmartView ERROR(String tooltip) {
		return json(ERROR, null, tooltip);
	}

	public static SmartView ERROR(Object data, String tooltip) {
		return json(ERROR, data, tooltip);
	}

	public static SmartView EXCEPTION(int code, String message) {
		SmartView v = json(ERROR, null, message);
		v.json.setCode(code);
		return v;
	}

	public static SmartView ACTION_RESULT(String result) {
		return SUCCESS.equals(result) ? SUCCESS() : ERROR(result);
	}

	public static SmartView PAGEDATA(com.caltadex.core.dao.page.PagingBean page) {
		return page == null ? ERROR("获取数据失败") : SUCCESS(page.getData(), page.getTotalItems());
	}

	public static SmartView JspView(String view) {
		return JspView(view, null);
	}

	public static SmartView JspView(String view, Map<String, Object> attrs) {
		SmartView v = new SmartView(Kind.JSP);
		v.path = view.startsWith("/") ? view : "/" + view;
		v.attrs = attrs;
		return v;
	}

	public static SmartView HtmlView(String path, String name) {
		SmartView v = new SmartView(Kind.HTML);
		v.path = path;
		v.name = name;
		return v;
	}

	public static SmartView FileView(String filePath) {
		SmartView v = new SmartView(Kind.FILE);
		v.path = filePath;
		v.name = new File(filePath).getName();
		return v;
	}

	public static SmartView FileView(ByteArrayOutputStream out, String fileName) {
		SmartView v = new SmartView(Kind.FILE);
		v.bytes = out.toByteArray();
		v.name = fileName;
		return v;
	}

	public static SmartView FilePreview(InputStream in, String type) {
		SmartView v = new SmartView(Kind.PREVIEW);
		v.in = in;
		v.name = type.startsWith(".") ? type.substring(1) : type;
		return v;
	}

	public static SmartView ImageView(BufferedImage image) {
		SmartView v = new SmartView(Kind.IMAGE);
		v.image = image;
		return v;
	}

	public static SmartView redirectView(String url) {
		SmartView v = new SmartView(Kind.REDIRECT);
		v.path = url;
		return v;
	}

	private static String contentType(String name) {
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : name.toLowerCase();
		switch (ext) {
		case "pdf": return "application/pdf";
		case "xls": return "application/vnd.ms-excel";
		case "json": return "application/json;charset=UTF-8";
		case "html": case "htm": return "text/html;charset=UTF-8";
		case "txt": case "properties": return "text/plain;charset=UTF-8";
		case "png": case "jpg": case "jpeg": case "gif": return "image/" + ext.replace("jpg", "jpeg");
		case "zip": return "application/zip";
		default: return "application/octet-stream";
		}
	}

	public void render(HttpServletRequest request, HttpServletResponse response, ObjectMapper mapper) throws IOException, ServletException {
		switch (kind) {
		case JSON:
			response.setContentType("application/json;charset=UTF-8");
			mapper.writeValue(response.getOutputStream(), json);
			break;
		case JSP:
			if (attrs != null) {
				attrs.forEach(request::setAttribute);
			}
			request.getRequestDispatcher(path.endsWith(".jsp") ? path : path + ".jsp").forward(request, response);
			break;
		case HTML:
			response.setContentType("text/html;charset=UTF-8");
			try (InputStream is = new FileInputStream(Const.APP_BASE_LOCATION + path)) {
				StreamUtils.copy(is, response.getOutputStream());
			}
			break;
		case FILE:
			response.setContentType(contentType(name));
			response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoderUtil.encodeToUTF8(name));
			if (bytes != null) {
				response.getOutputStream().write(bytes);
			} else {
				try (InputStream is = new FileInputStream(path)) {
					StreamUtils.copy(is, response.getOutputStream());
				}
			}
			break;
		case PREVIEW:
			response.setContentType(contentType(name));
			response.setHeader("Content-Disposition", "inline; filename=" + URLEncoderUtil.encodeToUTF8("preview." + name));
			try (InputStream is = in) {
				StreamUtils.copy(is, response.getOutputStream());
			}
			break;
		case IMAGE:
			response.setContentType("image/png");
			OutputStream os = response.getOutputStream();
			ImageIO.write(image, "png", os);
			break;
		case REDIRECT:
			response.sendRedirect(path);
			break;
		}
	}
}
