/*
 * Serves administrator requests to save, delete, fetch, page through and Excel-import SQL query
 * definitions, and to reload the query definition cache. Each handler hands its input to the
 * injected service and wraps the result with dbAccess, pageView or a SmartView. None of the write
 * handlers here touch QueryDefinitionCache; that reload is its own request.
 */
package com.caltadex.web.system.utility.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.office.TableModel;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.entity.SysQueryDef;
import com.caltadex.web.system.utility.service.SysQueryMngService;
import com.caltadex.web.system.utility.util.QueryDefinitionCache;

import java.io.File;
import java.util.List;

@SmartComment("SQL查询定义实例增删改查接口层")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class SysQueryMngControl extends BasicControl {

	private SysQueryMngService sysQueryMngService;

	public SysQueryMngService getSysQueryMngService() {
		return sysQueryMngService;
	}

	public void setSysQueryMngService(SysQueryMngService sysQueryMngService) {
		this.sysQueryMngService = sysQueryMngService;
	}

	@SmartComment("保存SQL查询定义实例")
	public SmartView save(SysQueryDef sysQueryDef) {
		return dbAccess(sysQueryMngService.save(sysQueryDef));
	}

	@SmartComment("按ID列表删除SQL查询定义对象")
	public SmartView delete(List<String> ids) {
		// delete and deletePermanently differ only in the flag passed to the service, false here
		// and true there.
		return dbAccess(sysQueryMngService.delete(ids, false));
	}

	@SmartComment("按ID列表彻底删除SQL查询定义对象")
	public SmartView deletePermanently(List<String> ids) {
		return dbAccess(sysQueryMngService.delete(ids, true));
	}

	@SmartComment("按ID获取单个SQL查询定义实例")
	public SmartView loadOne(String id) {
		// Whatever get returns, null included, is wrapped in a success view; no existence check is
		// made.
		return SmartView.SUCCESS(sysQueryMngService.get(id));
	}

	@SmartComment("获取SQL查询定义实例的分页查询结果")
	public SmartView list(String name, Integer pageSize, Integer pageIndex, String sortField, String sortOrder,
			String columns, String method) {
		QueryFilter queryFilter = new QueryFilter();
		if (!ParameterUtils.isEmptyOrNull(name)) {
			// A non-empty name matches either the id or the name through LIKE conditions joined
			// with or().
			queryFilter.addStringFieldLikeCondition("e.id", name).or().addStringFieldLikeCondition("e.name", name);
		}
		// Both paging values are required; sorting is added only on this paged path.
		if (pageSize != null && pageIndex != null) {
			queryFilter.addSorted(sortField, sortOrder);
			queryFilter.setPageInfo(pageSize, pageIndex);
			PagingBean page = sysQueryMngService.queryRecords(queryFilter);
			return pageView(page);
		} else
			return SmartView.ERROR(I18n.message("error.parameter.empty", "分页参数{0}不能为空", new Object[] { "pageIndex,pageSize" }));
	}

	@SmartComment("Excel文件导入")
	public SmartView importFile(File file) {
		if (ParameterUtils.isEmptyOrNull(file))
			return this.paramEmptyView("file");

		try {
			TableModel excelDataModel = ExcelDataUtil.loadExcelData(file);
			List<SysQueryDef> queryList = AnnotationAccessUtil.assembleEntityList(SysQueryDef.class,
					excelDataModel.getSheetList().get(0).getRecordList(), AnnotationAccessUtil.MapKeyType.DESCRIPTION);
			// Only a null result is rejected here; an empty list still goes to saveList.
			if (queryList == null) {
				return SmartView.ERROR(I18n.message("error.excel.empty", "Excel文件中没有数据"));
			}
			return this.dbAccess(this.sysQueryMngService.saveList(queryList));
		} catch (Exception e) {
			// The exception message is passed as the argument of the localized error text.
			return SmartView.ERROR(I18n.message("error.load.excel",
					"读取Excel文件时失败", new Object[] { e.getMessage() }));
		}
	}

	@SmartComment("重载查询定义")
	public SmartView reloadCache() {
		try {
			// Any exception from the reload becomes an error view with its message appended.
			QueryDefinitionCache.reloadCache();
			return SmartView.SUCCESS();
		} catch (Exception e) {
			return SmartView.ERROR("重载查询定义时出现异常:" + e.getMessage());
		}
	}

}
