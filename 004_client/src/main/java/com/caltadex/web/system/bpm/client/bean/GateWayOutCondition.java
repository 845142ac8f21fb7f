/*
 * Describes one gateway exit by name, condition expression and the variable that expression tests,
 * and extracts from the expression the value that variable must equal.
 */
package com.caltadex.web.system.bpm.client.bean;

public class GateWayOutCondition {
	/** 网关出口名称 */
	private String name;

	/** 网关的表达式 */
	private String condition;

	/** 表达式中的自定义变量名称 */
	private String elVarName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getElVarName() {
		return elVarName;
	}

	public void setElVarName(String elVarName) {
		this.elVarName = elVarName;
	}

	@Override
	public String toString() {
		return new StringBuilder("出口名称:").append(getName()).append(",表达式:").append(getCondition())
				.append(",入口条件:").append(getElVarName()).append("==").append(this.expectValue()).toString();
	}

	/**
	 * Strips $, braces and spaces, splits on ==, and returns the first non-empty piece other than
	 * elVarName: "${approve == 'yes'}" with elVarName "approve" gives "'yes'", quotes kept. A
	 * condition without == yields its stripped text unless that equals elVarName.
	 */
	public String expectValue() {
		if (condition == null || condition.isEmpty()) {
			return null;
		}
		String[] ss = condition.replace("$", "").replace("{", "").replace("}", "").replace(" ", "").split("==");
		for (String c : ss) {
			if (c != null && !c.isEmpty()) {
				if (c.equals(elVarName)) {
					continue;
				}
				return c;
			}
		}
		return null;
	}

}
