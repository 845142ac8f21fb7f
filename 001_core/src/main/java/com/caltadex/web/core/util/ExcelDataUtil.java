package com.caltadex.web.core.util;

import com.caltadex.web.core.bean.HeaderConfig;
import com.caltadex.web.core.office.SheetModel;
import com.caltadex.web.core.office.TableModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Excel 导出/导入
 */
public class ExcelDataUtil {

	/**
	 * 把行数据按表头写成 .xls 工作簿: 第一行为表头文字, 其下每行取 Map 中表头键的值
	 */
	public static HSSFWorkbook createExcelByMapList(List<Map<String, Object>> rows, List<HeaderConfig> headers) {
		// Invalid headers are filtered first, so cell index c follows the filtered list, not the
		// caller's positions.
		List<HeaderConfig> cols = new ArrayList<HeaderConfig>();
		for (HeaderConfig h : headers) {
			if (h.isValid()) {
				cols.add(h);
			}
		}
		HSSFWorkbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		Row head = sheet.createRow(0);
		for (int c = 0; c < cols.size(); c++) {
			head.createCell(c).setCellValue(cols.get(c).getColumnDescription());
		}
		for (int r = 0; r < rows.size(); r++) {
			// Data starts at row 1 because row 0 holds the header text.
			Row row = sheet.createRow(r + 1);
			for (int c = 0; c < cols.size(); c++) {
				Object v = rows.get(r).get(cols.get(c).getColumnName());
				// Numbers are stored as doubles and dates as formatted text. A null value creates
				// no cell at all.
				if (v instanceof Number) {
					row.createCell(c).setCellValue(((Number) v).doubleValue());
				} else if (v instanceof Date) {
					row.createCell(c).setCellValue(DateUtil.format(v));
				} else if (v != null) {
					row.createCell(c).setCellValue(String.valueOf(v));
				}
			}
		}
		return workbook;
	}

	/**
	 * 读取 .xls/.xlsx 文件: 每个工作表第一行为表头, 其下每行为以表头文字为键、单元格文字为值的记录
	 */
	public static TableModel loadExcelData(File file) throws Exception {
		TableModel table = new TableModel(file.getName());
		// The file is opened read-only with no password; the workbook closes when the loop ends.
		try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
			for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
				Sheet sheet = workbook.getSheetAt(s);
				SheetModel model = new SheetModel(s, sheet.getSheetName());
				table.addNewSheet(model);
				Row head = sheet.getRow(0);
				// A sheet with no first row is still added, with no columns and no records.
				if (head == null) {
					continue;
				}
				List<String> titles = new ArrayList<String>();
				// getLastCellNum is one past the last cell, so headers in A–C give three titles.
				// Missing header cells give "" titles.
				for (int c = 0; c < head.getLastCellNum(); c++) {
					titles.add(cellText(head.getCell(c)));
					model.addNewColumn(titles.get(c));
				}
				for (int r = 1; r <= sheet.getLastRowNum(); r++) {
					Row row = sheet.getRow(r);
					if (row == null) {
						continue;
					}
					LinkedHashMap<String, Object> record = new LinkedHashMap<String, Object>();
					for (int c = 0; c < titles.size(); c++) {
						// Columns with empty titles are skipped. With duplicate titles the later
						// column's value wins, because put replaces the earlier one.
						if (!titles.get(c).isEmpty()) {
							record.put(titles.get(c), cellText(row.getCell(c)));
						}
					}
					model.addRecordToList(record);
				}
			}
		}
		return table;
	}

	/**
	 * 单元格文字: 整数不带小数点, 日期为 yyyy-MM-dd HH:mm:ss, 空单元格为 ""
	 */
	private static String cellText(Cell cell) {
		if (cell == null) {
			return "";
		}
		// For formulas the cached result type is used, so the value last saved in the file is read
		// and nothing is recalculated.
		CellType type = cell.getCellTypeEnum() == CellType.FORMULA ? cell.getCachedFormulaResultTypeEnum() : cell.getCellTypeEnum();
		if (type == CellType.NUMERIC) {
			if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
				return DateUtil.format(cell.getDateCellValue());
			}
			double d = cell.getNumericCellValue();
			// Whole numbers lose the fraction: 12.0 gives "12", while 12.5 stays "12.5".
			return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
		}
		if (type == CellType.BOOLEAN) {
			return String.valueOf(cell.getBooleanCellValue());
		}
		// Blank and error cells give "".
		return type == CellType.STRING ? cell.getStringCellValue().trim() : "";
	}
}
