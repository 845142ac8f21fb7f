/*
 * Serves generic lookup actions: generated ids, table and column lists read from database
 * metadata, translation of stored values into display text, and saved queries run by id through
 * sysQueryMngService. Every action returns a SmartView, and failures come back as error or
 * exception views instead of being thrown. executeQuery either returns a page of rows or, for the
 * export method, writes the same rows into an Excel or JSON file. sysQueryMngService must be set
 * through its setter before executeQuery is called.
 */
package com.caltadex.web.system.utility.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.dao.DatabaseMetaDataSupport;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.bean.HeaderConfig;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.database.SmartDBMetaDataProcess;
import com.caltadex.web.core.database.SmartDBTableListProcess;
import com.caltadex.web.core.database.TableMeta;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.core.util.JsonUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.service.SysQueryMngService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.FileCopyUtils;

@SmartComment("通用查询")
@SmartRoleAccessBind(assignRoleCode="USER_BASE_ROLE")
public class TableQueryControl extends BasicControl{

		
	/**
	 * Injected through setSysQueryMngService; only executeQuery uses it.
	 */
	private SysQueryMngService sysQueryMngService;
	
	

	public SysQueryMngService getSysQueryMngService() {
		return sysQueryMngService;
	}

	public void setSysQueryMngService(SysQueryMngService sysQueryMngService) {
		this.sysQueryMngService = sysQueryMngService;
	}

	/**
	 * A null prefix is replaced by an empty string before generation, and the id is passed twice
	 * to SUCCESS.
	 */
	@SmartComment("获取由前缀+时间+随机数构成的唯一ID")
	public SmartView uniqueId(String prefix) {
		if(prefix==null){
			prefix = "";
		}
		String uid = ParameterUtils.generateUniqueId(prefix);
		return SmartView.SUCCESS(uid, uid);
	}
	
	
	@SmartComment("获取UUID")
	public SmartView uuid() {
		String uuid = ParameterUtils.getUUID();
		return SmartView.SUCCESS(uuid, uuid);
	}
	

	/**
	 * Maps each table name to an option pair, e.g. sys_setting becomes {id: sys_setting, text:
	 * sys_setting}; a metadata failure is printed and returned as an error view.
	 */
	@SmartComment("获取当前数据库中全部表")
	public SmartView listTable(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		Map<String,Object> tmpMap = null;
		List<String> tblList = null;
		try {
			tblList = DatabaseMetaDataSupport.processDatabaseMetaData(new SmartDBTableListProcess());
		} catch (Exception e) {
			e.printStackTrace();
			return SmartView.ERROR(e.getMessage());
		}

		for(String t:tblList){
			tmpMap = new HashMap<String,Object>();
			tmpMap.put("id", t);
			tmpMap.put("text", t);
			list.add(tmpMap);
		}
		return SmartView.SUCCESS(list);
	}
	
	@SmartComment("获取指定数据库表对象的全部列信息")
	public SmartView listColumn(String tableName){
		TableMeta tableMeta = null;
		try {
			tableMeta = DatabaseMetaDataSupport.processDatabaseMetaData(new SmartDBMetaDataProcess(tableName));
		} catch (Exception e) {
			return SmartView.ERROR(e.getMessage());
		}
		return SmartView.SUCCESS(tableMeta.getColumnList());
	}
	
	
	/**
	 * Finds rows whose valueField equals any of valueList and returns them, or their textField
	 * values joined by joinChar when one is given. An empty or null valueList returns an empty
	 * list without querying, and an empty valueType defaults to N, numeric comparison. The view
	 * and value column must pass isSqlIdentifier after conversion.
	 */
	@SmartComment("获取翻译数据接口")
	public SmartView translateData(String viewResources,String valueField,String textField,Object[] valueList,String valueType,String joinChar){
		if(ParameterUtils.isEmptyOrNull(valueList)){
			return SmartView.SUCCESS(new ArrayList<Map<String, Object>>());
		}
		
		if(ParameterUtils.isEmpty(valueType)){
			valueType = "N";
		}
		viewResources = ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(viewResources);
		valueField = ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(valueField);
		textField = ParameterUtils.camelStyleNameToLowerCaseWithUndderLine(textField);
		if(!isSqlIdentifier(viewResources) || !isSqlIdentifier(valueField)){
			return SmartView.ERROR(I18n.message("error.parameter.invalid", "参数异常"));
		}
		// Result rows are read by the camel form of the text column, so the underscore name is
		// converted back.
		String camelTextField = ParameterUtils.underLineStringToCamelViriableName(textField);
		QueryFilter filter = new QueryFilter();
		for(Object v:valueList){
			// OR goes only between conditions: values 1, 2, 3 give value=1 OR value=2 OR value=3.
			if(filter.getConditionValues().length>0){
				filter.or();
			}
			// Any valueType other than N compares values as strings via String.valueOf.
			if("N".equals(valueType)){
				//作为数字来处理
				filter.addNumberFieldEqualCondition(valueField, v);
			}else{
				//作为字符串来处理
				filter.addStringFieldEqualCondition(valueField, String.valueOf(v));
			}
		}
		List<Map<String, Object>> list = filter.prependEndWithWhere("select * from ".concat(viewResources)).queryForList();
		
		
		if(ParameterUtils.isEmpty(joinChar)){
			return SmartView.SUCCESS(list);
		}
		
		StringBuffer textValue = new StringBuffer("");
		for(Map<String, Object> m:list){
			// A null or missing text appends the word null, as StringBuffer does for null objects.
			textValue.append(m.get(camelTextField));
			textValue.append(joinChar);
		}
		String t = textValue.toString();
		// Drops the trailing separator: rows A and B with a comma build A,B, and become A,B; no
		// rows leave an empty string.
		if(!t.isEmpty()){
			t = t.substring(0, t.length()-joinChar.length());
		}
		
		
		return SmartView.SUCCESS(t);
	}
	
	
	
	/**
	 * Accepts one name or a schema-qualified name: sys_user and hr.sys_user pass, while null, 1abc
	 * or a;b fail.
	 */
	private static boolean isSqlIdentifier(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
	}
	
	/**
	 * Runs a saved query by id, paged by pageIndex and pageSize. Any method other than export,
	 * including the default list, returns the page as data; export writes its rows into a file.
	 */
	@SmartComment("执行查询")
	public SmartView executeQuery(String queryId,LinkedHashMap<String, Object> queryParameters,Integer pageIndex,Integer pageSize,String columns,String fileName,String method){
		

		
		if(ParameterUtils.isEmptyOrNull(method)){
			method = "list";
		}
		
		
		PagingBean p;
		
		try {
			p = sysQueryMngService.executeQuery(null,queryId, queryParameters, pageIndex, pageSize);
		} catch (Exception e) {
			
			// Both branches report status 500 with the same message key; only the view type
			// depends on method.
			if(!"export".equals(method)){
				return SmartView.ERROR(500, I18n.message("error.excel.export",e.getMessage()));
			}
			return SmartView.EXCEPTION(500,I18n.message("error.excel.export",e.getMessage()));
		}
		
		
		//LIST返回
		if(!"export".equals(method)){
			try {
				return SmartView.PAGEDATA(p);
			} catch (Exception e) {
				return SmartView.ERROR(e.getMessage());
			}
		}
		
		
		//Export返回
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Without a file name the query id plus .xls is used, so query userQuery exports
		// userQuery.xls.
		if(ParameterUtils.isEmptyOrNull(fileName)){
			fileName = queryId.concat(".xls");
		}
		//如果文件名以.xls结尾，则按照Excel处理，否则作为文本处理
		if(fileName.toLowerCase().endsWith(".xls")){
			
			//组织一个字段映射表
			
			
			if(columns==null || columns.isEmpty()){
				// An empty JSON array still parses, so the export proceeds with no header
				// configurations.
				columns = "[]";
				logger.warn("参数columns为空,导出文件表头不能翻译");
			}
			try {
				List<HeaderConfig> headers
						= JsonUtil.getBeanListByJsonArray(columns, HeaderConfig.class);
				ExcelDataUtil.createExcelByMapList(p.getData(), headers).write(outputStream);
			} catch (Exception e) {
				return SmartView.EXCEPTION(500, I18n.message("error.excel.export",e.getMessage()));
			}
		}else{
			try {
				// Names not ending in .xls, compared case-insensitively, get the rows as a UTF-8
				// JSON document.
				FileCopyUtils.copy(JsonUtil.getJsonByObject(p.getData()).getBytes(Constants.UTF8), outputStream);
			} catch (Exception e) {
				return SmartView.EXCEPTION(500,I18n.message("error.on.getbytes.utf8",e.getMessage()));
			}
		}
		
		
		return SmartView.FileView(outputStream, fileName);
	}
	
	
	
	

}
