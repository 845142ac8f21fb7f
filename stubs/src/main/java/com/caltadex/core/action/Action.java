/* Stand-in for the framework com.caltadex.core (not in the tree): one action method of a control. */
package com.caltadex.core.action;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.List;

public class Action {
	private String name;
	private String comment;
	private String url;
	private List<Parameter> parameterList;
	private transient Method method;
	private transient ActionBean bean;

	public Action(ActionBean bean, Method method, String comment, String url) {
		this.bean = bean;
		this.method = method;
		this.name = method.getName();
		this.comment = comment;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<Parameter> getParameterList() {
		return parameterList;
	}

	public void setParameterList(List<Parameter> parameterList) {
		this.parameterList = parameterList;
	}

	public Method getMethod() {
		return method;
	}

	public ActionBean getBean() {
		return bean;
	}
}
