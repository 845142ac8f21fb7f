package com.caltadex.web.system.index.service;

import com.caltadex.web.system.index.entity.SysActionInfo;

import java.util.List;

/**
 * 功能
 *
 */
public interface ActionManagerService {

	/**
	 * 加载树形结构
	 *
	 * @param parentId
	 * @param ids
	 * @param isRoot
	 * @return
	 */
	public List<SysActionInfo> loadActionTree(Integer parentId, List<Integer> ids, boolean isRoot);

	/**
	 * 保存本企业拥有的权限项
	 *
	 * @param companyId
	 * @return
	 */
	public String saveBaseActions(Integer companyId);

}
