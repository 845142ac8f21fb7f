/*
 * Serves festival definitions (SysFestivalDef) and their special-time entries
 * (SysFestivalSpecial), and every endpoint delegates to FestivalMngService. Most writes return
 * through dbAccess, but deleteSpecial returns the service result through SmartView.ACTION_RESULT.
 * Listing requires paging values, and the Excel import reads only the first sheet.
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
import com.caltadex.web.system.utility.entity.SysFestivalDef;
import com.caltadex.web.system.utility.entity.SysFestivalSpecial;
import com.caltadex.web.system.utility.service.FestivalMngService;

import java.io.File;
import java.util.List;

/**
 * SysFestivalDef实例管理接口层
 * 
 * 
 */

@SmartComment("SysFestivalDef实例增删改查接口层")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class FestivalMngControl extends BasicControl {

	private FestivalMngService festivalMngService;

	public FestivalMngService getFestivalMngService() {
		return festivalMngService;
	}

	public void setFestivalMngService(FestivalMngService festivalMngService) {
		this.festivalMngService = festivalMngService;
	}

	@SmartComment("保存SysFestivalDef实例")
	public SmartView saveSpecial(SysFestivalSpecial sysFestivalSpecial){
		return dbAccess(this.festivalMngService.saveSpecial(sysFestivalSpecial));
	}

	@SmartComment("查看特殊时间")
	public SmartView listSpecial(Integer festivalId){
		// Returns the special-time entries for one festival id.
		return SmartView.SUCCESS(this.festivalMngService.listSpecial(festivalId));
	}
	@SmartComment("删除特殊时间")
	public SmartView deleteSpecial(List<Integer> specialIds){
		// Returns the service result through ACTION_RESULT rather than dbAccess.
		return SmartView.ACTION_RESULT(this.festivalMngService.deleteSpecials(specialIds));
	}
	
	
	@SmartComment("保存SysFestivalDef实例")
	public SmartView save(SysFestivalDef sysFestivalDef) {
		return dbAccess(this.festivalMngService.save(sysFestivalDef));
	}

	@SmartComment("按ID列表删除SysFestivalDef对象")
	public SmartView delete(List<Integer> ids) {
		return this.dbAccess(this.festivalMngService.delete(ids, false));
	}

	@SmartComment("按ID列表彻底删除SysFestivalDef对象")
	public SmartView deletePermanently(List<Integer> ids) {
		// Differs from delete only by passing true as the flag.
		return dbAccess(this.festivalMngService.delete(ids, true));
	}

	@SmartComment("按ID获取单个SysFestivalDef实例")
	public SmartView loadOne(Integer id) {
		return SmartView.SUCCESS(this.festivalMngService.get(id));
	}

	@SmartComment("获取SysFestivalDef实例的分页查询结果")
	public SmartView list(String name, Integer pageSize, Integer pageIndex,
			String sortField, String sortOrder, String columns, String method) {
		QueryFilter queryFilter = new QueryFilter();
		// The name filter is added only when supplied, and it matches by LIKE on e.name.
		if (!ParameterUtils.isEmptyOrNull(name))
			queryFilter.addStringFieldLikeCondition("e.name", name);
		// Sorting and paging are applied only when both page values are present. The sort field
		// and order are passed as given, even when null. Paging travels inside the filter, so
		// queryRecords here takes only the filter.
		if (pageSize != null && pageIndex != null) {
			queryFilter.addSorted(sortField, sortOrder);
			queryFilter.setPageInfo(pageSize, pageIndex);
			PagingBean page = this.festivalMngService.queryRecords(queryFilter);
			return pageView(page);
		}
		// If either page value is missing, the error names both pageIndex and pageSize.
		return SmartView.ERROR(I18n.message("error.parameter.empty",
				"分页参数{0}不能为空", new Object[] { "pageIndex,pageSize" }));
	}

	@SmartComment("Excel文件导入")
	public SmartView importFile(File file) {
		if (ParameterUtils.isEmptyOrNull(file))
			return this.paramEmptyView("file");

		try {
			TableModel excelDataModel = ExcelDataUtil.loadExcelData(file);
			// There is no check for an empty sheet list, so a workbook without sheets fails at
			// get(0), and the catch block below reports it.
			List<SysFestivalDef> festivalList = AnnotationAccessUtil.assembleEntityList(SysFestivalDef.class,
					excelDataModel.getSheetList().get(0).getRecordList(), AnnotationAccessUtil.MapKeyType.DESCRIPTION);
			// Only a null list triggers the no-data error. An empty list still goes on to
			// saveList.
			if (festivalList == null) {
				return SmartView.ERROR(I18n.message("error.excel.empty", "Excel文件中没有数据"));
			}
			return this.dbAccess(this.festivalMngService.saveList(festivalList));
		} catch (Exception e) {
			return SmartView.ERROR(I18n.message("error.load.excel",
					"读取Excel文件时失败", new Object[] { e.getMessage() }));
		}
	}
}
