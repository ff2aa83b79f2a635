/*
 * Builds Excel file descriptions and hands them, with the manager's configuration, to the Excel
 * reader and writer. A description comes either from annotations on the entity class or from the
 * header row of an existing workbook. From annotations, a class-level Head gives the sheet
 * settings and Column fields give the columns, sorted by order. From a workbook, each non-empty
 * cell in the first row becomes one column. The stream-based parsers close the given stream
 * whatever the outcome and report every failure as IOException.
 */
package jp.co.ixdenix.swak.file.manager;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.FileEntityReader;
import jp.co.ixdenix.swak.file.FileEntityWriter;
import jp.co.ixdenix.swak.file.description.ColumnDesc;
import jp.co.ixdenix.swak.file.description.HeadDesc;
import jp.co.ixdenix.swak.file.description.excel.ExcelColumnDesc;
import jp.co.ixdenix.swak.file.description.excel.ExcelHeadDesc;
import jp.co.ixdenix.swak.file.description.excel.annotations.Column;
import jp.co.ixdenix.swak.file.description.excel.annotations.Head;
import jp.co.ixdenix.swak.file.manager.reader.ExcelFileEntityReader;
import jp.co.ixdenix.swak.file.manager.writer.ExcelFileEntityWriter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
* excel-type-file処理Manager.
*/
public class ExcelFileEntityManager extends ConfigurableFileEntityManager {

	@Override
	public <E> FileEntityReader<E> getFileEntityReader(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, InputStream in)
			throws IOException {
		// The cast is unchecked, so the description must have been built with Excel head and
		// column types; nothing here verifies that.
		return new ExcelFileEntityReader<E>(this.getConfiguration(), (FileDescription<E, ExcelHeadDesc, ExcelColumnDesc>) fileDesc, in);
	}

	@Override
	public <E> FileEntityWriter<E> getFileEntityWriter(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, OutputStream out, boolean closeFlg)
			throws IOException {
		return new ExcelFileEntityWriter<E>(this.getConfiguration(), (FileDescription<E, ExcelHeadDesc, ExcelColumnDesc>) fileDesc, out, closeFlg);
	}

	@Override
	public <E> FileEntityWriter<E> getFileEntityWriter(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, OutputStream out, InputStream in)
			throws IOException {
		return new ExcelFileEntityWriter<E>(this.getConfiguration(), (FileDescription<E, ExcelHeadDesc, ExcelColumnDesc>) fileDesc, out, in);
	}

	@Override
	protected <E> HeadDesc parseHeadDesc(Class<E> entityClass) {
		ExcelHeadDesc hDesc = new ExcelHeadDesc();
		
		// Without a Head annotation the head keeps all its defaults; with one, the sheet is copied
		// only when non-empty, while labelless and borderless are copied exactly as given.
		if(entityClass.isAnnotationPresent(Head.class)){
			Head h = entityClass.getAnnotation(Head.class);
			String sheet = h.sheet();
			if(!Strings.isNullOrEmpty(sheet)){
				hDesc.setSheet(sheet);
			}
			boolean labelless = h.labelless();
			hDesc.setLabelless(labelless);
			String labelbgcolor = h.labelbgcolor();
			if(!Strings.isNullOrEmpty(labelbgcolor)){
				hDesc.setLabelbgcolor(labelbgcolor);
			}
			hDesc.setLabelbgcolor(labelbgcolor);
			boolean borderless = h.borderless();
			hDesc.setBorderless(borderless);
		}
		return hDesc;
	}

	@Override
	protected <E> ColumnDesc[] parseColumnDesc(Class<E> entityClass) {
		Field[] fields = findAllFields(entityClass);

		// Keying by Column order makes the columns come out in ascending order, whatever the field
		// order. For example, fields with order 3 and order 1 give [order 1, order 3]. A second
		// field with the same order replaces the first.
		Map<Integer, ExcelColumnDesc> cDescMap = new TreeMap<Integer, ExcelColumnDesc>();
		if (fields != null && fields.length > 0) {
			ExcelColumnDesc excelColumnDesc = null;
			Column column = null;
			String label = null;
			
			for (Field field : fields) {
				if (field.isAnnotationPresent(Column.class)) {
					excelColumnDesc = new ExcelColumnDesc(field.getName());
					column = field.getAnnotation(Column.class);
					
					label = column.label();
					// An empty label leaves the column description's own default label in place.
					if(!Strings.isNullOrEmpty(label)){
						excelColumnDesc.setLabel(label);
					}
					cDescMap.put(column.order(), excelColumnDesc);
				}
			}
		}

		// A class with no Column field is rejected here instead of producing a description with no
		// columns.
		if (cDescMap.isEmpty()) {
			throw new IllegalStateException("no Column annotation in entity-class.");
		}

		return cDescMap.values().toArray(new ExcelColumnDesc[cDescMap.size()]);
	}

	@Override
	public <E> FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> parseDescription(Class<E> entityClass,
			InputStream in) throws IOException {
		try {
			// Any failure, including a stream that is not a workbook, is wrapped in IOException by
			// the catch below. Index 0 is the first sheet, and the returned head keeps its default
			// sheet setting.
			Workbook workbook = WorkbookFactory.create(in);
			Sheet sheet = workbook.getSheetAt(0);

			return parseDescription(entityClass, sheet);
		} catch (Exception e) {
			throw new IOException("error while loading excel file.", e);
		} finally {
			try {
				// Close errors are swallowed so they cannot replace the returned description or
				// the exception already being thrown.
				in.close();
			} catch (IOException ioe) {
			}
		}
	}

	@Override
	public <E> FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> parseDescription(Class<E> entityClass,
			InputStream in, String sheetName) throws IOException {
		try {
			
			Workbook workbook = WorkbookFactory.create(in);
			// If no sheet has this name, the header parse fails and surfaces as IOException. On
			// success the name is stored on the head, so the description points at this sheet.
			Sheet sheet = workbook.getSheet(sheetName);

			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fd = parseDescription(entityClass, sheet);
			((ExcelHeadDesc)fd.getHeadDesc()).setSheet(sheetName);
			
			return fd;
		} catch (Exception e) {
			throw new IOException("error while loading excel file.", e);
		} finally {
			try {
				in.close();
			} catch (IOException ioe) {
			}
		}
	}
	
	/**
	 * Builds a description from the first row only and ignores any annotations on the entity
	 * class. Cells are read from column 0 rightward until a cell is missing or its text is empty.
	 * Each text becomes both the column name and its label. For example, a row "id", "name", "",
	 * "x" yields two columns, id and name. A sheet without a first row, or a cell POI cannot
	 * return as a string, ends in IOException.
	 */
	private static <E> FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> parseDescription(
			Class<E> entityClass, Sheet sheet) throws IOException {
		ExcelHeadDesc hDesc = new ExcelHeadDesc();
		List<ExcelColumnDesc> cDesc = new ArrayList<ExcelColumnDesc>();
		
		try {
			Row row = sheet.getRow(0);
			int column = 0;
			String val = null;
			Cell cell = null;
			ExcelColumnDesc cd = null;
			while ((cell = row.getCell(column++)) != null) {
				val = cell.getStringCellValue();
				if (Strings.isNullOrEmpty(val)) {
					break;
				}
				
				cd = new ExcelColumnDesc(val);
				cd.setLabel(val);
				
				cDesc.add(cd);
			}
		} catch (Exception e) {
			throw new IOException("error while loading excel file.", e);
		}
		
		return new FileDescription<E, ExcelHeadDesc, ExcelColumnDesc>(entityClass, hDesc,
				cDesc.toArray(new ExcelColumnDesc[cDesc.size()]));
	}
}
