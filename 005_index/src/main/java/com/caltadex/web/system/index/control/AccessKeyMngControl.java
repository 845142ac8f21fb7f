/*
 * Provides access key management actions, bound to the SYS_ROLE_ADMIN role and mostly scoped to
 * the caller's company from UserLoginRegister.currentCompanyId(). Write actions stamp that company
 * id on entities before passing them to AccessKeyMngService, and dbAccess turns the service's
 * result strings into views. Several single-key actions first call checkCompanyAccessKey, which
 * loads the key by id and rejects it when it is absent or belongs to another company. The list
 * action filters by company only when both paging values are given, and it can return the page as
 * an Excel file instead of a page view.
 */
package com.caltadex.web.system.index.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.bean.HeaderConfig;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.office.TableModel;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.core.util.JsonUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.entity.SysAccessKey;
import com.caltadex.web.system.index.entity.UserLoginRegister;
import com.caltadex.web.system.index.service.AccessKeyMngService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.List;

@SmartComment("密钥管理")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class AccessKeyMngControl extends BasicControl {

	/**
	 * Only setAccessKeyMngService assigns this field, so it must be set before any action runs.
	 */
	private AccessKeyMngService accessKeyMngService;

	public AccessKeyMngService getAccessKeyMngService() {
		return accessKeyMngService;
	}

	public void setAccessKeyMngService(AccessKeyMngService accessKeyMngService) {
		this.accessKeyMngService = accessKeyMngService;
	}

	@SmartComment("保存密钥管理实例")
	public SmartView save(SysAccessKey sysAccessKey) {
		// Any company id the request carried is replaced by the current user's company.
		sysAccessKey.setCompanyId(UserLoginRegister.currentCompanyId());
		return dbAccess(accessKeyMngService.save(sysAccessKey));
	}

	@SmartComment("按ID列表删除密钥管理对象")
	public SmartView delete(List<Integer> ids) {
		// Passing false asks the service for an ordinary delete, and deletePermanently passes
		// true; both calls also pass the current company id.
		return dbAccess(accessKeyMngService.delete(ids, false, UserLoginRegister.currentCompanyId()));
	}

	@SmartComment("按ID列表彻底删除密钥管理对象")
	public SmartView deletePermanently(List<Integer> ids) {
		return dbAccess(accessKeyMngService.delete(ids, true, UserLoginRegister.currentCompanyId()));
	}

	@SmartComment("按ID获取单个密钥管理实例")
	public SmartView loadOne(Integer id) {
		// get accepts either an id or a key string, and only the id is given here.
		SysAccessKey ak = accessKeyMngService.get(id, null);
		if (ak == null) {
			return SmartView.ERROR("密钥不存在");
		}
		// A key owned by another company is reported as forbidden rather than returned, the same
		// rule checkCompanyAccessKey applies.
		if (!UserLoginRegister.currentCompanyId().equals(ak.getCompanyId())) {
			return SmartView.ERROR("禁止越权访问");
		}
		return SmartView.SUCCESS(ak);
	}

	@SmartComment("获取密钥管理实例的分页查询结果")
	public SmartView list(String name, Integer pageSize, Integer pageIndex, String columns, String method) {
		QueryFilter queryFilter = new QueryFilter();
		// A null or blank name adds no condition, so every name matches.
		if (!ParameterUtils.isEmptyOrNull(name)) {
			queryFilter.addStringFieldLikeCondition("e.name", name);
		}
		// Both paging values are required, and the company condition is added only in this branch,
		// so a returned page holds only the current company's keys.
		if (pageSize != null && pageIndex != null) {
			queryFilter.addNumberFieldEqualCondition("e.company_id", UserLoginRegister.currentCompanyId());
			PagingBean page = accessKeyMngService.queryRecords(queryFilter, pageSize, pageIndex);
			if ("export".equals(method)) {
				// columns is a JSON array of header configs that selects and labels the exported
				// columns, and only the rows of the requested page are written.
				List<HeaderConfig> headers = JsonUtil.getBeanListByJsonArray(columns, HeaderConfig.class);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				try {
					ExcelDataUtil.createExcelByMapList(page.getData(), headers).write(outputStream);
				} catch (Exception e) {
					return SmartView
							.ERROR(I18n.message("error.excel.export", new Object[] { e.getMessage() }));
				}
				return SmartView.FileView(outputStream, "访问密钥.xls");
			} else {
				return pageView(page);
			}
		} else {
			return SmartView.ERROR(I18n.message("error.parameter.empty", "分页参数{0}不能为空",
					new Object[] { "pageIndex,pageSize" }));
		}
	}

	@SmartComment("Excel文件导入")
	public SmartView importFile(File file) {
		if (file == null) {
			return paramEmptyView("file");
		}
		try {
			TableModel excelTableModel = ExcelDataUtil.loadExcelData(file);
			// Only the first sheet is read, and its columns are matched to SysAccessKey fields by
			// description; a workbook with no sheets throws here and ends in the error.load.excel
			// view below.
			List<SysAccessKey> keyList = AnnotationAccessUtil.assembleEntityList(SysAccessKey.class,
					excelTableModel.getSheetList().get(0).getRecordList(), AnnotationAccessUtil.MapKeyType.DESCRIPTION);
			if (keyList == null) {
				return SmartView.ERROR(I18n.message("error.excel.empty", "Excel文件中没有数据"));
			}
			for (SysAccessKey sysAccessKey : keyList) {
				// Every imported row is reassigned to the current company, whatever the file
				// contains.
				sysAccessKey.setCompanyId(UserLoginRegister.currentCompanyId());
			}
			return dbAccess(accessKeyMngService.saveList(keyList));
		} catch (Exception e) {
			return SmartView.ERROR(I18n.message("error.load.excel", "读取Excel文件时失败", new Object[] { e.getMessage() }));
		}
	}

	@SmartComment("产生密钥")
	public SmartView createAccessKey(String  name,String clientId,Long startDate,Long expiredDate) {
		SysAccessKey sysAccessKey = new SysAccessKey();
		sysAccessKey.setName(name);
		// Dates arrive as epoch milliseconds, for example 86400000 is one day after the epoch, and
		// null leaves the date unset.
		sysAccessKey.setStartDate(startDate == null ? null : new Date(startDate));
		sysAccessKey.setExpiredDate(expiredDate == null ? null : new Date(expiredDate));
		// A new key starts enabled with disabled set to 0 and is bound to the current user id as a
		// string.
		sysAccessKey.setDisabled(0);
		sysAccessKey.setBindUser(UserLoginRegister.currentUserIdAsString());
		sysAccessKey.setCompanyId(UserLoginRegister.currentCompanyId());
		// The result string is compared with Constants.SUCCESS here instead of going through
		// dbAccess, and any other string becomes the error text.
		String ret = accessKeyMngService.save(sysAccessKey);
		if (!Constants.SUCCESS.equals(ret)) {
			return SmartView.ERROR(ret);
		}
		// The response carries only the accessKey value the entity holds after save, not the whole
		// entity.
		return SmartView.SUCCESS(sysAccessKey.getAccessKey());
	}

	@SmartComment("获取accessKey对应action权限列表")
	public SmartView listLinkActions(Integer accessKeyId) {
		if (ParameterUtils.isEmptyOrNull(accessKeyId)) {
			return paramEmptyView("accessKeyId");
		}
		SmartView denied = checkCompanyAccessKey(accessKeyId);
		if (denied != null) {
			return denied;
		}
		return SmartView.SUCCESS(accessKeyMngService.listActionByAccessKey(accessKeyId));
	}

	@SmartComment("分配权限")
	public SmartView assignActions(List<Integer> actionIds, Integer accessKeyId) {
		// Both parameters are checked before ownership, so an empty action list is rejected
		// without loading the key.
		if (ParameterUtils.isEmptyOrNull(actionIds)) {
			return paramEmptyView("actionIds");
		}
		if (ParameterUtils.isEmptyOrNull(accessKeyId)) {
			return paramEmptyView("accessKeyId");
		}
		SmartView denied = checkCompanyAccessKey(accessKeyId);
		if (denied != null) {
			return denied;
		}
		return dbAccess(accessKeyMngService.updateLinkActions(actionIds, accessKeyId));
	}

	@SmartComment("获取所属企业编号")
	public SmartView loadCompanyId(String accessKey) {
		// The key is looked up by its string value rather than its id, and only its company id is
		// returned.
		SysAccessKey ak = accessKeyMngService.get(null, accessKey);
		if (ak == null) {
			return SmartView.ERROR("密钥不存在");
		}
		return SmartView.SUCCESS(ak.getCompanyId());
	}

	@SmartComment("禁用密钥")
	public SmartView disabledSysAccessKey(Integer accessKeyId) {
		if (accessKeyId != null) {
			SmartView denied = checkCompanyAccessKey(accessKeyId);
			if (denied != null) {
				return denied;
			}
		}
		// The service's result string becomes the view through dbAccess, as in the other write
		// actions.
		return dbAccess(accessKeyMngService.disabledAccessKey(accessKeyId));
	}

	@SmartComment("启用密钥")
	public SmartView activeSysAccessKey(Integer accessKeyId) {
		if (accessKeyId != null) {
			SmartView denied = checkCompanyAccessKey(accessKeyId);
			if (denied != null) {
				return denied;
			}
		}
		return dbAccess(accessKeyMngService.activeAccessKey(accessKeyId));
	}

	/**
	 * Returns null when the key exists and belongs to the current company; otherwise it returns an
	 * error view that callers pass back unchanged, with separate messages for a missing key and a
	 * key owned by another company.
	 */
	private SmartView checkCompanyAccessKey(Integer accessKeyId) {
		SysAccessKey ak = accessKeyMngService.get(accessKeyId, null);
		if (ak == null) {
			return SmartView.ERROR("密钥不存在");
		}
		if (!UserLoginRegister.currentCompanyId().equals(ak.getCompanyId())) {
			return SmartView.ERROR("禁止越权访问");
		}
		return null;
	}

}
