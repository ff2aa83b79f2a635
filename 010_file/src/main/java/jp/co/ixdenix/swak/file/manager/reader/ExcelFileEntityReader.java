/*
 * Reads the rows of one worksheet with Apache POI and turns each row's cells, by position, into
 * strings keyed by column name. The whole workbook is loaded in the constructor and the input
 * stream is closed there, so close() has nothing to release. Numbers, dates, booleans, errors and
 * evaluated formulas are each rendered as text, and blank or missing cells become null.
 */
package jp.co.ixdenix.swak.file.manager.reader;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.excel.ExcelColumnDesc;
import jp.co.ixdenix.swak.file.description.excel.ExcelHeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Excelのファイル読み取りクラス。
 *
 * @param <E>
 */
public class ExcelFileEntityReader<E> extends
		BaseFileEntityReader<E, ExcelHeadDesc, ExcelColumnDesc> {

	/** ワークブック */
	private Workbook workbook = null;

	/** シート */
	private Sheet sheet = null;

	/** フォーミュラーエバリュエーター */
	private FormulaEvaluator evaluator = null;

	/** 行位置 */
	private int rowIndex = 0;

	public ExcelFileEntityReader(Configuration config,
			FileDescription<E, ExcelHeadDesc, ExcelColumnDesc> fileDesc,
			InputStream in) throws IOException {
		super(config, fileDesc);

		// Failures when closing the stream are ignored, and an unreadable format is rethrown as
		// IOException.
		try {
			workbook = WorkbookFactory.create(in);
		} catch (InvalidFormatException e) {
			throw new IOException("error while loading excel file.", e);
		} finally {
			try {
				in.close();
			} catch (IOException ioe) {
				// do nothing.
			}
		}

		// This is the 0-based sheet row to read next, separate from the record counter used in
		// messages. Starting at 1 skips the label row.
		rowIndex = getFileDescription().getHeadDesc().isLabelless() ? 0 : 1;

		String sheetname = getFileDescription().getHeadDesc().getSheet();
		sheet = sheetname == null ? workbook.getSheetAt(0) : workbook.getSheet(sheetname);
	}

	@Override
	protected Map<String, String> read() throws IOException {

		Map<String, String> map = new HashMap<>();

		// getRow returns null for a row that does not exist, so the first missing row ends
		// reading, even if later rows hold data.
		Row row = sheet.getRow(rowIndex++);
		if(row == null) {
			return null;
		}
		int column = 0;
		String value = null;
		Cell cell = null;
		int cellType = - 1;

		for(ExcelColumnDesc col : getFileDescription().getColumnDesc()) {
			cell = row.getCell(column++);
			if (cell != null) {
				cellType = cell.getCellType();
				if (cellType == Cell.CELL_TYPE_STRING) {
					value = cell.getStringCellValue();
				} else if (cellType == Cell.CELL_TYPE_NUMERIC) {
					if (DateUtil.isCellDateFormatted(cell)) {
						// Date-formatted numbers are rendered with java.util.Date.toString().
						value = cell.getDateCellValue().toString();
					} else {
						// BigDecimal.valueOf takes the double's shortest text, then a trailing
						// ".0" is dropped so whole numbers read as integers. For example, 12.0
						// becomes "12" while 12.5 stays "12.5".
						value = BigDecimal.valueOf(cell.getNumericCellValue()).toPlainString();
						// 浮動小数点のStringからの変換可否判定用に終端の小数点を除去する。
						if(value.endsWith(".0")) {
							value = value.substring(0, value.length() - 2);
						}
					}
				} else if(cellType == Cell.CELL_TYPE_BOOLEAN) {
					value = String.valueOf(cell.getBooleanCellValue());
				} else if (cellType == Cell.CELL_TYPE_FORMULA) {
					// The evaluator is created once, on the first formula cell, and reused for
					// later cells and rows.
					if(evaluator == null) {
						CreationHelper crateHelper = workbook.getCreationHelper();
						evaluator = crateHelper.createFormulaEvaluator();
					}
					// The result type of the evaluated formula then picks the rendering, in the
					// same way as for plain cells.
					CellValue cellValue = evaluator.evaluate(cell);

					cellType = cellValue.getCellType();
					if(cellType == Cell.CELL_TYPE_STRING) {
						value = cellValue.getStringValue();
					} else if(cellType == Cell.CELL_TYPE_NUMERIC) {
						value = BigDecimal.valueOf(cellValue.getNumberValue()).toPlainString();
						// 浮動小数点のStringからの変換可否判定用に終端の小数点を除去する。
						if(value.endsWith(".0")) {
							value = value.substring(0, value.length() - 2);
						}
					} else if(cellType == Cell.CELL_TYPE_BOOLEAN) {
						value = String.valueOf(cellValue.getBooleanValue());
					} else if(cellType == Cell.CELL_TYPE_BLANK) {
						value = null;
					} else if(cellType == Cell.CELL_TYPE_ERROR) {
						value = String.valueOf(cellValue.getErrorValue());
					}
				} else if(cellType == Cell.CELL_TYPE_BLANK) {
					value = null;
				} else if(cellType == Cell.CELL_TYPE_ERROR) {
					value = String.valueOf(cell.getErrorCellValue());
				}
			} else {
				value = null;
			}
			map.put(col.getName(), value);
		}

		return map;
	}

	@Override
	public void close() throws IOException {

	}
}
