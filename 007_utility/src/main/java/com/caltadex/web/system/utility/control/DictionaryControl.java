/*
 * Serves data dictionaries (SysDictDef) and their items (SysDictItem) to the web layer, and every
 * operation delegates to DictionaryManagerService. The four delete endpoints differ only in the
 * two flags they pass to delete. Dictionary endpoints pass false as the first flag and item
 * endpoints pass true. The permanent variants pass true as the second flag. The enable endpoints
 * reuse the same first flag. Both Excel imports read only the first sheet and map its columns onto
 * entity fields by their descriptions before a batch save.
 */
package com.caltadex.web.system.utility.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.office.TableModel;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.entity.SysDictDef;
import com.caltadex.web.system.utility.entity.SysDictItem;
import com.caltadex.web.system.utility.service.DictionaryManagerService;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据字典控制层
 *
 */
@SmartComment("字典数据管理")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class DictionaryControl extends BasicControl {

	private DictionaryManagerService dictionaryManagerService;

	public DictionaryManagerService getDictionaryManagerService() {
		return dictionaryManagerService;
	}

	public void setDictionaryManagerService(
			DictionaryManagerService dictionaryManagerService) {
		this.dictionaryManagerService = dictionaryManagerService;
	}

	/**
	 * 保存或修改字典
	 * 
	 * @param sysDictDef
	 *            字典对象
	 * @return 返回处理结果的描述信息
	 */
	@SmartComment("保存或修改字典")
	public SmartView save(SysDictDef sysDictDef) {
		return this.dbAccess(this.dictionaryManagerService.save(sysDictDef));
	}

	/**
	 * 保存或修改字典值
	 * 
	 * @param sysDictItem
	 *            字典项对象
	 * @return 返回处理结果的描述信息
	 */
	@SmartComment("保存或修改字典值")
	public SmartView saveItem(SysDictItem sysDictItem) {
		return this.dbAccess(this.dictionaryManagerService.saveItem(sysDictItem));
	}

	/**
	 * 删除字典
	 * 
	 * @param ids
	 *            字典ID
	 * @return 返回处理结果的描述信息
	 */
	@SmartComment("删除字典")
	public SmartView disableDict(List<Integer> ids) {
		return this.dbAccess(this.dictionaryManagerService.delete(ids, false,
				false));
	}

	/**
	 * 彻底删除字典
	 * 
	 * @param ids
	 *            字典ID
	 * @return 返回处理结果的描述信息
	 */
	@SmartComment("彻底删除字典")
	public SmartView deletePermanently(List<Integer> ids) {
		return this.dbAccess(this.dictionaryManagerService.delete(ids, false,
				true));
	}

	/**
	 * 删除字典项
	 * 
	 * @param ids
	 *            字典项ID
	 * @return 返回处理结果的描述信息
	 */
	@SmartComment("删除字典项")
	public SmartView disableItem(List<Integer> ids) {
		return this.dbAccess(this.dictionaryManagerService.delete(ids, true,
				false));
	}

	/**
	 * 彻底删除字典项
	 * 
	 * @param ids
	 *            字典项ID
	 * @return 返回处理结果的描述信息
	 */
	@SmartComment("彻底删除字典项")
	public SmartView deleteItemPermanently(List<Integer> ids) {
		return this.dbAccess(this.dictionaryManagerService.delete(ids, true,
				true));
	}

	/**
	 * 启用字典
	 * 
	 * @param ids
	 *            字典ID
	 * @return 返回处理结果的描述信息
	 */
	@SmartComment("启用字典")
	public SmartView enableDict(List<Integer> ids) {
		return this.dbAccess(this.dictionaryManagerService.enable(ids, false));
	}

	/**
	 * 启动字典项
	 * 
	 * @param ids
	 *            字典ID
	 * @return 返回处理结果的描述信息
	 */
	@SmartComment("启动字典项")
	public SmartView enableItem(List<Integer> ids) {
		return this.dbAccess(this.dictionaryManagerService.enable(ids, true));
	}

	/**
	 * 读取字典实例
	 * 
	 * @param id
	 *            实例Id
	 * @return 返回字典实例
	 */
	@SmartComment("读取字典实例")
	public SmartView loadOne(Integer id) {
		// Passes false as the second argument of get, whereas loadDictItems passes true before
		// reading the item list.
		return SmartView.SUCCESS(this.dictionaryManagerService.get(id, false));
	}

	/**
	 * 按字典名称读取字典项
	 * 
	 * @param name
	 *            字典名称
	 * @return 按名称获取字典项
	 */
	@SmartComment("按字典名称读取字典项")
	public SmartView loadDictItemsByName(String name) {
		// An empty or null name is rejected before any lookup.
		if (ParameterUtils.isEmptyOrNull(name)) {
			return this.paramEmptyView("字典名称 name");
		}
		// Reuses the batch lookup by wrapping the single name in a list. Only the first returned
		// dictionary's items are used.
		List<SysDictDef> dicts = this.dictionaryManagerService.getItems(Arrays
				.asList(name));
		// When no dictionary matches, listView receives null instead of an error.
		if (null == dicts || dicts.isEmpty()) {
			return this.listView(null);
		}
		return this.listView(dicts.get(0).getSysDictItemList());
	}

	/**
	 * 按字典名称读取字典项-批量接口
	 * 
	 * @param names 按名称列表获取字典选项，数据中的名称为键集合，键值为字典项列表
	 * @return 返回字典Map，键为名称，键值为字典项列表
	 */
	@SmartComment("按字典名称读取字典项-批量接口")
	public SmartView loadDictsItemsMap(List<String> names) {
		// Builds a map from dictionary name to item list. For example, names ["sex","state"] give
		// {"sex": [...], "state": [...]}. A requested name that the service does not return gets
		// no key. If two returned dictionaries share a name, the later one overwrites the earlier.
		List<SysDictDef> dicts = this.dictionaryManagerService.getItems(names);
		Map<String, Object> dictItemsMap = new HashMap<>();
		for(SysDictDef dict : dicts){
			dictItemsMap.put(dict.getName(), dict.getSysDictItemList());
		}
		return SmartView.SUCCESS(dictItemsMap);
	}
	
	/**
	 * 根据字典ID读取字典项列表
	 * 
	 * @param dictId 字典ID
	 * @return 字典ID获取字典项
	 */
	@SmartComment("根据字典ID读取字典项列表")
	public SmartView loadDictItems(Integer dictId) {
		// Loads the dictionary with the true flag and returns only its item list.
		SysDictDef dict = this.dictionaryManagerService.get(dictId,true);
		return SmartView.SUCCESS(dict.getSysDictItemList());
	}

	/**
	 * 按照查询条件获取字典名称列表
	 * 
	 * @param dictName
	 *            字典名称
	 * @param disabled
	 *            是否禁用
	 * @param pageSize
	 *            页记录数
	 * @param pageIndex
	 *            页索引
	 * @return 返回查询到的字典对象列表
	 */
	@SmartComment("按照查询条件获取字典名称列表")
	public SmartView list(String dictName, Integer disabled,
			Integer pageSize, Integer pageIndex) {
		// Both paging values are required, and a missing one returns a parameter-empty view naming
		// both.
		if (!this.checkParamNotNull(pageSize, pageIndex)) {
			return this.paramEmptyView("pageSize,pageIndex");
		}
		QueryFilter queryFilter = new QueryFilter();
		// The dictName text is matched by LIKE against the description column. It is not matched
		// against the name column.
		if (!ParameterUtils.isEmpty(dictName)) {
			queryFilter.addStringFieldLikeCondition("description", dictName);
		}
		// The disabled filter is applied by equality only when a value is given, so omitting it
		// lists dictionaries in every state.
		if (!ParameterUtils.isEmptyOrNull(disabled)) {
			queryFilter.addNumberFieldEqualCondition("disabled", disabled);
		}
		return this.pageView(this.dictionaryManagerService.queryRecords(
				queryFilter, pageSize, pageIndex));
	}

	/**
	 * 导入字典-Excel数据
	 * 
	 * @param file
	 *            上传的Execl对象
	 * @return 导入处理结果信息
	 */
	@SmartComment("导入字典-Excel数据")
	public SmartView importDict(File file) {
		if (ParameterUtils.isEmptyOrNull(file))
			return this.paramEmptyView("file");

		try {
			// A workbook with no sheets is rejected. Only sheet 0 is used, and its records are
			// mapped to SysDictDef fields by matching column headers to field descriptions
			// (MapKeyType.DESCRIPTION).
			TableModel excelDataModel = ExcelDataUtil.loadExcelData(file);
			if (excelDataModel.getSheetList().isEmpty()) {
				return SmartView.ERROR("Excel Empty");
			}
			List<SysDictDef> sysDictDefList = AnnotationAccessUtil
					.assembleEntityList(SysDictDef.class, excelDataModel
							.getSheetList().get(0).getRecordList(),
							AnnotationAccessUtil.MapKeyType.DESCRIPTION);
			return this.dbAccess(this.dictionaryManagerService.saveList(sysDictDefList));
		} catch (Exception e) {
			return SmartView.ERROR(I18n.message("error.load.excel",
					"读取Excel文件时失败", new Object[] { e.getMessage() }));
		}
	}

	/**
	 * 导入字典项-Excel数据
	 * 
	 * @param file
	 *            上传的Execl对象
	 * @return 导入处理结果信息
	 */
	@SmartComment("导入字典项-Excel数据")
	public SmartView importDictItem(File file) {
		if (ParameterUtils.isEmptyOrNull(file))
			return this.paramEmptyView("file");

		try {
			// Follows the same Excel steps as importDict, but maps rows to SysDictItem and saves
			// them through saveItemList.
			TableModel excelDataModel = ExcelDataUtil.loadExcelData(file);
			if (excelDataModel.getSheetList().isEmpty()) {
				return SmartView.ERROR("Excel Empty");
			}
			List<SysDictItem> dictItemList = AnnotationAccessUtil
					.assembleEntityList(SysDictItem.class, excelDataModel
							.getSheetList().get(0).getRecordList(),
							AnnotationAccessUtil.MapKeyType.DESCRIPTION);
			return this.dbAccess(this.dictionaryManagerService.saveItemList(dictItemList));
		} catch (Exception e) {
			return SmartView.ERROR(I18n.message("error.load.excel",
					"读取Excel文件时失败", new Object[] { e.getMessage() }));
		}
	}
}
