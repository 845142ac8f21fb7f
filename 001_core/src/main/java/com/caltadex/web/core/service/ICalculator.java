package com.caltadex.web.core.service;

/**
 * 计算器的接口
 */
public interface ICalculator {

	/**
	 * 执行计算
	 * @throws Exception
	 */
	public void execute() throws Exception;
}
