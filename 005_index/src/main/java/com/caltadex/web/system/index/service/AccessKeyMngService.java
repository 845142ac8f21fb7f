package com.caltadex.web.system.index.service;

import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.system.index.entity.SysAccessKey;
import com.caltadex.web.system.index.entity.SysActionInfo;

import java.util.List;

/**
 * Manages access keys, their links to actions, and checks a key against a request URL. Methods
 * that return String use Constants.SUCCESS on success and otherwise return a message for the
 * caller to show.
 */
public interface AccessKeyMngService {

	/**
	 * 保存访问密钥对象
	 *
	 * @param sysAccessKey
	 * @return
	 */
	String save(SysAccessKey sysAccessKey);

	/**
	 * 批量保存列表
	 *
	 * @param sysAccessKeyList
	 * @return
	 */
	String saveList(List<SysAccessKey> sysAccessKeyList);

	/**
	 * 删除权限密钥对象
	 *
	 * @param idList
	 * @param permanently
	 * @param companyId
	 * @return
	 */
	public String delete(List<Integer> idList, boolean permanently, Integer companyId);

	/**
	 * 获取权限密钥对象
	 *
	 * @param id
	 * @param ak
	 * @return
	 */
	SysAccessKey get(Integer id, String ak);

	/**
	 * 分页查询
	 *
	 * @param queryFilter
	 * @param pageSize
	 * @param pageIndex
	 * @return
	 */
	PagingBean queryRecords(QueryFilter queryFilter, Integer pageSize, Integer pageIndex);

	/**
	 * 根据密钥id加载关联的模块
	 *
	 * @param akId
	 * @return
	 */
	public List<SysActionInfo> listActionByAccessKey(Integer akId);

	/**
	 * 更新密钥关联的权限信息
	 *
	 * @param actionIds
	 * @param akId
	 * @return
	 */
	String updateLinkActions(List<Integer> actionIds, Integer akId);

	/**
	 * 禁用密钥
	 *
	 * @param akId
	 * @return
	 */
	String disabledAccessKey(Integer akId);

	/**
	 * 激活密钥
	 *
	 * @param akId
	 * @return
	 */
	String activeAccessKey(Integer akId);

	/**
	 * 密钥校验
	 *
	 * @param keyStr
	 * @param url
	 * @return
	 */
	String isValidAccessKey(String keyStr, String url);

}
