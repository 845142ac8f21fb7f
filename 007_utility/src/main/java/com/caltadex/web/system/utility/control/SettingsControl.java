/*
 * Serves administrator requests to list, read, check, save, import, export and delete system
 * settings, and to copy stored values into the running configuration. Every write path sends each
 * submitted setting through validatePara, which checks the value against the rule data held on the
 * stored record of the same id. Batch save and import stop at the first item that fails, so
 * nothing from that batch is saved. Listing, group lookup and export filter by the comma-separated
 * type list that loadUserAllowedConfigs builds from the current user's type and roles. The
 * injected service must be set before any handler runs.
 */
package com.caltadex.web.system.utility.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.bean.HeaderConfig;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.office.TableModel;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.DateUtil;
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.core.util.JsonUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.entity.SysUser;
import com.caltadex.web.system.index.entity.UserLoginRegister;
import com.caltadex.web.system.utility.entity.SysSetting;
import com.caltadex.web.system.utility.service.SettingManagerService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberRange;

@SmartComment("系统参数配置 ")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class SettingsControl extends BasicControl {
	// spring注入自动给其Setter赋值
	private SettingManagerService settingManagerService;

	public SettingManagerService getSettingManagerService() {
		return settingManagerService;
	}

	public void setSettingManagerService(SettingManagerService settingManagerService) {
		this.settingManagerService = settingManagerService;
	}

	/**
	 * 内部使用，限制用户可见的配置项类型
	 * 
	 * @return 以逗号分隔的可见配置类型
	 * @throws Exception
	 */
	private String loadUserAllowedConfigs() throws Exception {
		// The user type is checked before the auth switch, so the default admin gets all three
		// types whether or not auth checking is on.
		SysUser user = UserLoginRegister.getCurrentUser();
		// 默认管理员，不受限制
		if (Constants.DEFAULT_ADMIN_USER_TYPE.equals(user.getUserType())) {
			return "0,1,2";
		} else if (Constants.isCheckAuth()) {
			// 系统管理员，只有可修改系统配置的类型
			if (user.hasRole("SYS_ROLE_ADMIN")) {
				// Role order matters: a user holding both SYS_ROLE_ADMIN and SYS_ROLE_APP_CFG gets
				// only "1", not "1,2".
				return "1";
			}
			// 用户配置管理员，只有可修改用户配置
			else if (user.hasRole("SYS_ROLE_APP_CFG")) {
				return "2";
			} else
				// 其他用户，啥都看不了
				return "-1";
		}
		// 不检查权限，可看到类型1、2的配置项
		return "1,2";
	}

	@SmartComment("刷新运行配置")
	@SmartRoleAccessBind(assignRoleCode = "USER_BASE_ROLE")
	public SmartView reloadCfg() {
		// Passes null as the type list, so the per-user type filter from loadUserAllowedConfigs is
		// not applied here; the -1, 1 page arguments are the same ones export uses to fetch its
		// full list.
		PagingBean p = settingManagerService.loadAllSettings(null, null, null, -1, 1);
		for (Map<String, Object> setting : p.getData()) {
			// String.valueOf turns a null value into the text "null" rather than skipping the
			// entry.
			Constants.setConfig(String.valueOf(setting.get("id")), String.valueOf(setting.get("value")));
		}
		return SmartView.SUCCESS();
	}

	/**
	 * Returns Constants.SUCCESS or the first error message found. dataType and jsonData come from
	 * the stored record, not from the submitted one, so the rules cannot be changed by sending
	 * different rule data.
	 */
	private String validatePara(SysSetting sysSetting) {
		SysSetting setting = settingManagerService.get(sysSetting.getId());
		// 不存在会新增
		if (setting == null) {
			// A new id is accepted with no value check at all, but only for a system admin.
			if (UserLoginRegister.currentUserIsSysAdmin()) {
				return Constants.SUCCESS;
			} else {
				return I18n.message("error.setting.add.forbidden", "非系统管理员只能修改");
			}
		} else {
			switch (setting.getDataType()) {
			// 文本框
			case 0:
				// For text settings jsonData is an object with an optional rules list; each rule
				// may carry required, type, pattern and message, and the first failing check
				// returns its message or the default. Example: rule {"type":"email","message":"bad
				// mail"} with value "abc" returns "bad mail".
				Map<String, Object> jsonDataObject = JsonUtil.getMapByJson(setting.getJsonData());
				List<Map<String, Object>> rules = (List<Map<String, Object>>) jsonDataObject.get("rules");
				if (rules != null) {
					for (Map<String, Object> rule : rules) {
						// 空校验
						if ("true".equals(String.valueOf(rule.get("required"))) && sysSetting.getValue().isEmpty()) {
							return (String) rule.getOrDefault("message", "值不允许为空");
						}
						// 邮件地址 校验
						if (rule.getOrDefault("type", "string").equals("email")
								&& !ParameterUtils.isEmailAddress(sysSetting.getValue())) {
							return (String) rule.getOrDefault("message", "不是合法的邮件地址");
						}
						// 正则校验
						if (!ParameterUtils.isEmptyOrNull(rule.get("pattern"))) {
							String pattern = (String) rule.get("pattern");
							// Pattern.matches needs the whole value to match: pattern "\d+"
							// accepts "12" but rejects "12a".
							if (!Pattern.matches(pattern, sysSetting.getValue())) {
								return (String) rule.getOrDefault("message", "输入值不符合规则");
							}
						}
					}
				}
				break;
			// 数字输入框
			case 1:
				jsonDataObject = JsonUtil.getMapByJson(setting.getJsonData());
				// Bounds default to 1 and 1000 and NumberRange includes both ends, so without
				// min/max "1000" passes and "1001" fails.
				Integer min = (Integer) jsonDataObject.getOrDefault("min", 1);
				Integer max = (Integer) jsonDataObject.getOrDefault("max", 1000);
				NumberRange range = new NumberRange(min, max);
				// A non-numeric value makes parseInt throw NumberFormatException, which is not
				// caught in this method.
				Integer value = Integer.parseInt(sysSetting.getValue());
				if (!range.containsNumber(value)) {
					return "输入数字超出范围";
				}
				break;
			// 下拉框
			case 2:
				// For drop-down settings jsonData is an array of options; the value must equal one
				// option id in string form exactly, e.g. ids 1 and 2 with value "3" fail.
				List<Map<String, Object>> jsonDataArray = JsonUtil.getMapListByJson(setting.getJsonData());
				List<String> idList = new ArrayList<>();
				for (Map<String, Object> objectMap : jsonDataArray) {
					idList.add(String.valueOf(objectMap.get("id")));
				}
				// 不在可选范围内
				if (!idList.contains(sysSetting.getValue())) {
					return "选项不在可选范围内";
				}
				break;
			// 多选框
			case 3:
				jsonDataArray = JsonUtil.getMapListByJson(setting.getJsonData());
				idList = new ArrayList<>();
				for (Map<String, Object> objectMap : jsonDataArray) {
					idList.add(String.valueOf(objectMap.get("id")));
				}
				// Each comma-separated part must be an option id with no trimming, so "1, 2" fails
				// on " 2".
				String[] values = sysSetting.getValue().split(",");
				for (String v : values) {
					// 不在可选范围内
					if (!idList.contains(v)) {
						return "选项不在可选范围内";
					}
				}
				break;
			// Any other stored dataType is rejected, even for admins.
			default:
				return "无效的参数类型";
			}
		}
		// 各种检查均通过
		return Constants.SUCCESS;
	}

	@SmartComment("新增配置")
	@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_APP_CFG")
	public SmartView addSetting(SysSetting sysSetting) {
		// 后台进行ID以及value强制数据校验
		String validateResult = validatePara(sysSetting);
		if (!Constants.SUCCESS.equals(validateResult)) {
			return SmartView.ERROR(validateResult);
		}
		// The audit entry is written before the save, so it is logged whatever dbAccess later
		// reports.
		writeAuditLog("SYS_LOG_CFG_SETTING", "修改配置:" + sysSetting.getId() + " == " + sysSetting.getValue(),
				"成功", "1", "106");
		return dbAccess(settingManagerService.save(sysSetting));
	}

	@SmartComment("读取配置详情")
	public SmartView loadSetting(String id) {
		SysSetting sysSetting = settingManagerService.get(id);
		if (sysSetting == null) {
			return SmartView.ERROR("配置项" + id + "不存在");
		}
		return SmartView.SUCCESS(sysSetting);
	}

	@SmartComment("删除一个配置")
	public SmartView delete(String id) {
		if (ParameterUtils.isEmptyOrNull(id)) {
			return SmartView.ERROR("必须指定配置项ID");
		}
		// The single id is wrapped in a list; true is the same flag that
		// SysQueryMngControl.deletePermanently passes.
		return SmartView.ACTION_RESULT(settingManagerService.delete(Arrays.asList(id), true));
	}

	/**
	 * 按当前用户可见的配置类型分页读取配置项
	 * 
	 * @param groupName
	 * @param name
	 * @param pageSize
	 * @param pageIndex
	 * @return
	 */
	@SmartComment("读取系统配置参数")
	public SmartView loadSettings(String groupName, String name, Integer pageSize, Integer pageIndex, String method) {
		PagingBean p = null;
		try {
			// Exceptions from the role lookup or the service come back as an error view carrying
			// the exception message.
			p = settingManagerService.loadAllSettings(loadUserAllowedConfigs(), groupName, name, pageSize, pageIndex);
		} catch (Exception e) {
			return SmartView.ERROR(e.getMessage());
		}
		return SmartView.PAGEDATA(p);
	}

	@SmartComment("导入配置")
	public SmartView importSettings(File file) {
		if (file == null) {
			return SmartView.EXCEPTION(-100, "File is empty");
		}
		// The suffix check is case sensitive: "data.XLS" and ".xlsx" files are both rejected.
		if (!file.getName().endsWith(".xls")) {
			return SmartView.EXCEPTION(-101, "Only support Excel-2003 file");
		}
		try {
			TableModel excelTableModel = ExcelDataUtil.loadExcelData(file);
			// Only the first sheet is read, and its columns are mapped to SysSetting fields by
			// field description.
			List<SysSetting> sysSettings = AnnotationAccessUtil.assembleEntityList(SysSetting.class,
					excelTableModel.getSheetList().get(0).getRecordList(), AnnotationAccessUtil.MapKeyType.DESCRIPTION);
			// 及时删除临时文件
			file.delete();
			// All rows are checked before saveList, so one bad row rejects the whole import.
			for (SysSetting s : sysSettings) {
				String validateResult = validatePara(s);
				if (!Constants.SUCCESS.equals(validateResult)) {
					return SmartView.ERROR(validateResult);
				}
			}
			return dbAccess(settingManagerService.saveList(sysSettings));
		} catch (Exception e) {
			return SmartView.ERROR(
					String.format("导入配置文件:%s时异常:%s", file.getName(), e.getMessage()));
		}
	}

	@SmartComment("批量保存系统配置参数")
	public SmartView saveSettings(List<SysSetting> sysSettings) {
		StringBuilder builder = new StringBuilder("");
		for(SysSetting s :  sysSettings) {
			// 后台进行ID以及value强制数据校验
			String validateResult = validatePara(s);
			if (!Constants.SUCCESS.equals(validateResult)) {
				return SmartView.ERROR(validateResult);
			}
			// Entries are joined with no separator between them: a=1 and b=2 log as "a==1b==2".
			builder.append(s.getId()).append("==").append(s.getValue());
		}
		writeAuditLog("SYS_LOG_CFG_SETTING", "批量保存配置:" + builder.toString(),
				"成功", "1", "106");
		return dbAccess(settingManagerService.saveList(sysSettings));
	}

	/**
	 * 按当前用户可见的配置类型获取分组
	 * 
	 * @return
	 */
	@SmartComment("获取全部分组")
	public SmartView loadGroups() {
		try {
			return SmartView.SUCCESS(settingManagerService.loadAllGroups(loadUserAllowedConfigs()));
		} catch (Exception e) {
			return SmartView.ERROR(e.getMessage());
		}
	}

	@SmartComment("导出配置文件")
	public SmartView export(String groupName, String name, String fileType) {
		String fileName = "";
		// An empty or missing fileType falls back to ".properties".
		if (ParameterUtils.isEmptyOrNull(fileType)) {
			fileType = ".properties";
		}
		if (!(fileType.equals(".properties") || fileType.equals(".xls"))) {
			return SmartView.ERROR("Only Support fileType:.properties or .xls");
		}
		if (ParameterUtils.isEmptyOrNull(groupName)) {
			// Example: groupName "mail" with ".xls" gives "configs-mail.xls"; no group gives
			// "configs-all.xls".
			fileName = String.format("%s-%s%s", "configs", "all", fileType);
		} else {
			fileName = String.format("%s-%s%s", "configs", groupName, fileType);
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		List<String> groups = new ArrayList<>();
		PagingBean p = null;
		try {
			p = settingManagerService.loadAllSettings(loadUserAllowedConfigs(), groupName, name, -1, 1);
		} catch (Exception e) {
			return SmartView.ERROR(e.getMessage());
		}
		try {
			if (fileType.equals(".properties")) {
				// Properties output uses CRLF lines: two header comments, then for each setting a
				// "##group" line the first time its group appears, a description comment, an
				// options comment when jsonData is non-empty, and id=value.
				StringBuffer buf = new StringBuffer("#SMART_WEB配置文件\r\n");
				buf.append("#").append("Create time:").append(DateUtil.format(new Date())).append("\r\n");
				for (Map<String, Object> sysSetting : p.getData()) {
					// groups records headed groups, so a group is headed once even when its rows
					// are not next to each other.
					if (!groups.contains(sysSetting.get("groupName"))) {
						groups.add((String) sysSetting.get("groupName"));
						buf.append("##" + sysSetting.get("groupName")).append("\r\n");
					}
					buf.append("#").append(sysSetting.get("description")).append("\r\n");
					if (!ParameterUtils.isEmptyOrNull(sysSetting.get("jsonData"))) {
						buf.append("#选项:").append(sysSetting.get("jsonData")).append("\r\n");
					}
					buf.append(sysSetting.get("id")).append("=")
							.append(sysSetting.get("value")).append("\r\n");
				}
				// getBytes uses the platform default charset.
				buffer.write(buf.toString().getBytes());
			} else {
				List<HeaderConfig> headers = AnnotationAccessUtil.makeHeaderConfig(SysSetting.class,
						AnnotationAccessUtil.MapKeyType.FIELD_NAME);
				// Excel headers come from SysSetting field names, while import maps columns by
				// field description.
				ExcelDataUtil.createExcelByMapList(p.getData(), headers).write(buffer);
			}
		} catch (Exception e) {
			// A write failure is only logged, so the returned file holds whatever bytes reached
			// the buffer.
			logger.warn("写配置数据进入输出流异常", e);
		}
		writeAuditLog("SYS_LOG_CFG_SETTING", "导出配置，gorupName:" + groupName + " name "+ name, "成功", "1", "106");
		return SmartView.FileView(buffer, fileName);
	}
}
