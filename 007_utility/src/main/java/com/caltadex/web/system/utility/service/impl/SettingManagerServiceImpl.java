/*
 * Reads and writes system settings in one of two stores, chosen by Const.CONFIG_LOCATION. When
 * that value equals "database", every method goes through the setting DAO or JDBC. Otherwise the
 * value is used as a properties file path, and the in-memory Const.serviceConfigMap serves
 * listing, reading and deleting. Writes go to the store first and then push the new value into the
 * Constants service cache, so later readers see it without a restart. Saving a cron setting also
 * reschedules its job. Methods report failure as a message string instead of throwing.
 */
package com.caltadex.web.system.utility.service.impl;

import com.caltadex.core.Const;
import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.schedule.SmartSchedule;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.dao.SysSettingOrmDao;
import com.caltadex.web.system.utility.entity.SysSetting;
import com.caltadex.web.system.utility.service.SettingManagerService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * SettingManager Serivce服务类
 */
@SuppressWarnings("unchecked")
public class SettingManagerServiceImpl implements SettingManagerService {
	private Logger logger = Logger.getLogger(SettingManagerServiceImpl.class);
	private JdbcDao jdbcDao;
	private SysSettingOrmDao sysSettingOrmDao;
	/**
	 * Value of Const.CONFIG_LOCATION that selects database storage; any other value is treated as
	 * the properties file path.
	 */
	final static String CONFIG_FROM_DB = "database";

	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	public SysSettingOrmDao getSysSettingOrmDao() {
		return sysSettingOrmDao;
	}

	public void setSysSettingOrmDao(SysSettingOrmDao sysSettingOrmDao) {
		this.sysSettingOrmDao = sysSettingOrmDao;
	}

	@Override
	public String save(SysSetting sysSetting) {
		if (Const.CONFIG_LOCATION.equals(CONFIG_FROM_DB)) {
			try {
				// 数据校验
				if (ParameterUtils.isEmptyOrNull(sysSetting.getId())) {
					return "配置项ID不可为空";
				}
				if (ParameterUtils.isEmptyOrNull(sysSetting.getGroupName())) {
					return "分组名不能为空";
				}
				// A missing or invalid order number becomes one past the group's current size. For
				// example, a group already holding 3 settings gives the new one order 4.
				if (ParameterUtils.isNotValidateId(sysSetting.getOrderNo())) {
					sysSetting.setOrderNo(sysSettingOrmDao.findByGroupName(sysSetting.getGroupName()).size() + 1);
				}
				// 保存操作
				AnnotationAccessUtil.validateEntityBean(sysSetting);
				// Validation runs before the save, so a bean that fails it is never stored, and
				// the catch turns the exception into a localized message instead of a success.
				sysSettingOrmDao.save(sysSetting);
			} catch (Exception e) {
				logger.warn("Save sysSetting Error", e);
				return I18n.message("error.save.validate", "对象保存时失败{0}", new Object[] { e.getMessage() });
			}
		} else {
			try {
				String envSettingFilePath = Const.CONFIG_LOCATION;
				Properties props = new Properties();
				try (FileInputStream fis = new FileInputStream(envSettingFilePath)) {
					props.load(fis);
				}
				// Opening this stream empties the file, which is why the load above must already
				// be finished. The store call then writes back every loaded key together with the
				// new value, plus a comment naming the change.
				OutputStream fos = new FileOutputStream(envSettingFilePath);
				props.setProperty(sysSetting.getId(), sysSetting.getValue());
				props.store(fos, String.format("Update key:%s,value:%s", sysSetting.getId(), sysSetting.getValue()));
				fos.close();
			} catch (IOException e) {
				logger.error("属性文件更新错误", e);
				return "属性文件更新错误".concat(e.getMessage());
			}
		}
		// 重新加载配置项（服务缓存）
		Constants.setConfig(sysSetting.getId(), sysSetting.getValue());
		// Reached in both modes after a successful write. For an id like system.task.cron.X, the
		// schedule template is read from system.task.cron_cfg.X and the saved value is substituted
		// into its %s. For example, a template "0 0/%s * * * ?" with value 5 yields "0 0/5 * * *
		// ?". With no template, the job is left alone.
		if (sysSetting.getId().startsWith("system.task.cron.")) {
			// 定时任务缓存更新
			String cronCfg = Constants.getString(sysSetting.getId().replace(".cron.", ".cron_cfg."), "");
			if (!cronCfg.isEmpty()) {
				SmartSchedule.resetJob(sysSetting.getId(), "system", String.format(cronCfg, sysSetting.getValue()));
			}
		}
		return Constants.SUCCESS;
	}

	@Override
	public String saveList(List<SysSetting> sysSettingList) {
		// File mode saves one setting at a time through save and stops at the first failure.
		// Settings written before it stay written, and the failing setting's message is returned.
		if (!Const.CONFIG_LOCATION.equals(CONFIG_FROM_DB)) {
			// 属性文件模式: 逐项写入属性文件
			for (SysSetting setting : sysSettingList) {
				String ret = save(setting);
				if (!Constants.SUCCESS.equals(ret)) {
					return ret;
				}
			}
			return Constants.SUCCESS;
		}
		// Database mode validates every entry before saving any, so one invalid setting rejects
		// the whole batch. The list then goes to the DAO in a single save call.
		try {
			// 数据校验
			for (SysSetting setting : sysSettingList) {
				AnnotationAccessUtil.validateEntityBean(setting);
			}
			// 数据保存
			sysSettingOrmDao.save(sysSettingList);
		} catch (Exception e) {
			return I18n.message("error.sysSetting.save.exception", "批量保存配置项失败, {0}", new Object[] { e.getMessage() });
		}
		// 重新加载配置项（服务缓存）
		if (Const.CONFIG_LOCATION.equals(CONFIG_FROM_DB)) {
			// The cache is refreshed only after the batch save succeeded. Saving the excluded-path
			// prefix setting also triggers UserLoginCache.reloadNoSecurityFilterActions.
			for (SysSetting setting : sysSettingList) {
				Constants.setConfig(setting.getId(), setting.getValue());
				if (setting.getId().equals("auth.exclude.check.path.prefix")) {
					UserLoginCache.reloadNoSecurityFilterActions();
				}
			}
		}
		return Constants.SUCCESS;
	}

	@Override
	public String delete(List<String> idList, boolean permanently) {
		// 数据删除
		if (Const.CONFIG_LOCATION.equals(CONFIG_FROM_DB)) {
			try {
				// Ids are first resolved to entities, and those entities are deleted. Any DAO
				// failure is returned as its exception message.
				List<SysSetting> list = sysSettingOrmDao.findAll(idList);
				sysSettingOrmDao.delete(list);

			} catch (Exception e) {
				return e.getMessage();
			}
		} else {
			// 只删除缓存中的数据
			for (String id : idList) {
				// File mode removes the keys only from Const.serviceConfigMap; the properties file
				// itself is not rewritten.
				Const.serviceConfigMap.remove(id);
			}
		}
		return Constants.SUCCESS;
	}

	@Override
	public List<Map<String, Object>> loadAllGroups(String userAllowedTypes) {
		if (Const.CONFIG_LOCATION.equals(CONFIG_FROM_DB)) {
			if (!ParameterUtils.isEmptyOrNull(userAllowedTypes)) {
				List<Object> values = new ArrayList<Object>();
				StringBuilder placeholders = new StringBuilder();
				// Each comma-separated type is trimmed and blanks are dropped, with one ?
				// placeholder per kept value. For example, "A, ,B" gives in(?,?) bound to A and B.
				// If no value remains, an empty list is returned without querying.
				for (String type : userAllowedTypes.split(",")) {
					String value = type.trim();
					if (value.isEmpty()) {
						continue;
					}
					if (placeholders.length() > 0) {
						placeholders.append(",");
					}
					placeholders.append("?");
					values.add(value);
				}
				if (values.isEmpty()) {
					return new ArrayList<Map<String, Object>>();
				}
				return jdbcDao.queryForList(
						"select distinct group_name as text from sys_setting where allow_edit in(".concat(placeholders.toString()).concat(") order by group_name asc"),
						values.toArray());
			} else {
				// With no type filter, every distinct group is listed. File mode has no groups and
				// returns an empty list.
				return jdbcDao.queryForList("select distinct group_name as text from sys_setting  order by group_name asc");
			}
		} else {
			return new ArrayList<Map<String, Object>>();
		}
	}

	@Override
	public PagingBean loadAllSettings(String allowEditTypes, String groupName, String name, Integer pageSize, Integer pageIndex) {
		if (Const.CONFIG_LOCATION.equals(CONFIG_FROM_DB)) {
			// The value "refresh" includes the role-assignment settings (ids starting
			// system.setting.assign.role.) and skips the allow_edit filter. Any other value
			// excludes those settings.
			QueryFilter filter = QueryFilter.NEW("select * from sys_setting where 1=1 "
					+ ("refresh".equalsIgnoreCase(allowEditTypes) ? "" : (" and id not like 'system.setting.assign.role.%'"))); // 查询条件
			if (!ParameterUtils.isEmptyOrNull(name)) {
				filter.and().beginBuildGroup().addStringFieldLikeCondition("id", name).or().addStringFieldLikeCondition("description", name).endBuildGroup(); // 多个字段build成组合条件
			}
			if (!ParameterUtils.isEmptyOrNull(groupName)) {
				filter.and().addStringFieldLikeCondition("group_name", groupName); // 分组名模糊检索
			}
			if (!ParameterUtils.isEmptyOrNull(allowEditTypes) && !"refresh".equalsIgnoreCase(allowEditTypes)) {
				filter.and().addFieldInSQLCondition("allow_edit", allowEditTypes); // 指定可编辑字段(支持多个值,以逗号为分隔符)
			}
			filter.setPageInfo(pageSize, pageIndex); // 分页
			filter.addAscSorted("group_name,order_no"); // 按照指定字段升序排序(多个字段排序),排序字段使用逗号','分隔
			return filter.queryForPaging(jdbcDao);
		} else {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// File mode lists cache keys that contain a dot and do not start with jdbc. or druid.
			// The group is the text before the first dot, so mail.host lands in group "mail-配置".
			// The id doubles as the description.
			for (String id : Const.serviceConfigMap.keySet()) {
				if (id.indexOf(".") < 0 || id.startsWith("jdbc.") || id.startsWith("druid.")) {
					continue;
				}
				Map<String, Object> s = new HashMap<String, Object>();
				s.put("id", id);
				s.put("description", id);
				s.put("groupName", id.substring(0, id.indexOf(".")) + "-配置");
				s.put("value", Const.serviceConfigMap.get(id));
				s.put("dataType", 0);
				list.add(s);
			}
			// Entries are sorted by id in descending order and returned as one page. In this mode,
			// pageSize, pageIndex and all filter arguments are ignored.
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> o1, Map<String, Object> o2) {
					return ((String) o2.get("id")).compareTo((String) o1.get("id"));
				}
			});
			PagingBean p = new PagingBean(list.size(), 1);
			p.setData(list);
			return p;
		}
	}

	@Override
	public SysSetting get(String id) {
		if (Const.CONFIG_LOCATION.equals(CONFIG_FROM_DB)) {
			return sysSettingOrmDao.findOne(id);
		} else {
			// File mode builds a new, unsaved SysSetting from the cache with data type 0. For an
			// id not in the map, the value is null.
			SysSetting s = new SysSetting();
			s.setId(id);
			s.setValue((String) Const.serviceConfigMap.get(id));
			s.setDataType(0);
			return s;
		}
	}
}
