/*
 * Holds a parsed table file as its file name, an ordered list of SheetModel and an error message.
 * Sheets are looked up by exact name or by list position 0, not by each sheet's own index. A
 * non-empty error message marks the model invalid.
 */
package com.caltadex.web.core.office;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 表格MODEL
 * 
 */
public class TableModel {
	private String fileName; // 原文件名
	private List<SheetModel> sheetList = new ArrayList<SheetModel>(); // 工作簿列表
	private String errorMessage; // 错误信息

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<SheetModel> getSheetList() {
		return sheetList;
	}

	public void setSheetList(List<SheetModel> sheetList) {
		this.sheetList = sheetList;
	}

	// 依据sheetName获取一个SHEET
	public SheetModel getSheet(String sheetName) {

		if (StringUtils.isEmpty(sheetName)) {
			return null;
		}

		// Returns the first sheet whose name equals the argument exactly, so with duplicate names
		// later sheets are never found; a null or empty name, or no match, gives null.
		for (SheetModel sheetModel : sheetList) {
			if (sheetName.equals(sheetModel.getSheetName())) {
				return sheetModel;
			}
		}

		return null;
	}

	public List<Map<String, Object>> getFirstSheetData() {
		// With no sheets a fresh empty list is returned; otherwise it is whatever sheet 0 returns,
		// which may be null.
		if (sheetList.size() < 1) {
			return new ArrayList<Map<String, Object>>();
		}
		// "First" means position 0 in sheetList, whatever its sheetIndex holds.
		return sheetList.get(0).getRecordList();
	}

	public List<LinkedHashMap<String, Object>> getFirstSheetSortedData() {
		if (sheetList.size() < 1) {
			return new ArrayList<LinkedHashMap<String, Object>>();
		}
		return sheetList.get(0).getSortedRecordList();
	}

	public void addNewSheet(SheetModel sheet) {
		this.sheetList.add(sheet);
	}

	public void addNewSheet(int sheetIdx, String sheetName) {
		this.addNewSheet(new SheetModel(sheetIdx, sheetName));
	}

	public void addNewSheet(int sheetIdx, String sheetName, List<String> columnNames) {
		this.addNewSheet(new SheetModel(sheetIdx, sheetName, columnNames));
	}

	public TableModel(String fileName, List<SheetModel> sheetList) {
		super();
		this.fileName = fileName;
		// The caller's list is stored by reference, so addNewSheet adds to it.
		this.sheetList = sheetList;
	}

	public TableModel(String fileName) {
		super();
		this.fileName = fileName;
	}

	public TableModel() {
		super();

	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isValidateModel() {
		// Only a non-null, non-empty message makes the model invalid; null and "" both count as
		// valid.
		if (errorMessage != null && !errorMessage.isEmpty()) {
			return false;
		}

		return true;
	}

}
