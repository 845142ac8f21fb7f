package com.caltadex.web.system.utility.service;

/**
 * 文件预览相关服务
 * 核心算法是，将文件转换为html格式，然后进行预览
 * 文件集中存放，文件名为源文件名中的后缀替换为.html
 */
public interface FilePreviewService {
	/**
	 * 将文件转换为html，输出到应用基础目录，并返回成功信息
	 * @param fileLocation 文件源地址
	 * @param outputLocation 输出地址（未使用）
	 * @param suffix 文件后缀
	 * @return 成功时返回成功标识，出错或者异常时返回对应的错误信息
	 */
	public String convertToHtml(String fileLocation, String outputLocation, String suffix);

}
