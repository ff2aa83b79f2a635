/*
 * Maps an annotated entity class to a fixed-length record layout and creates the matching reader
 * and writer. parseHeadDesc copies file-wide settings from the class's Head annotation.
 * parseColumnDesc turns each Column-annotated field into a column with a name, length and
 * encoding, sorted by the annotation's order value. Reader and writer both receive the shared
 * configuration along with the description, which must hold the fixed-length head and column
 * descriptions, as parseDescription here builds them.
 */
package jp.co.ixdenix.swak.file.manager;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.FileEntityReader;
import jp.co.ixdenix.swak.file.FileEntityWriter;
import jp.co.ixdenix.swak.file.description.ColumnDesc;
import jp.co.ixdenix.swak.file.description.HeadDesc;
import jp.co.ixdenix.swak.file.description.text.binaryfixid.BinaryfixidColumnDesc;
import jp.co.ixdenix.swak.file.description.text.binaryfixid.BinaryfixidHeadDesc;
import jp.co.ixdenix.swak.file.description.text.binaryfixid.annotations.Column;
import jp.co.ixdenix.swak.file.description.text.binaryfixid.annotations.Head;
import jp.co.ixdenix.swak.file.manager.reader.BinaryfixidFileEntityReader;
import jp.co.ixdenix.swak.file.manager.writer.BinaryfixidFileEntityWriter;

/**
 * BinaryfixidFileEntityManager
 */
public class BinaryfixidFileEntityManager extends ConfigurableFileEntityManager {

	@Override
	public <E> FileEntityReader<E> getFileEntityReader(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, InputStream in)
			throws IOException {
		// The cast is unchecked, so a description of another format is not rejected here.
		return new BinaryfixidFileEntityReader<E>(this.getConfiguration(), (FileDescription<E, BinaryfixidHeadDesc, BinaryfixidColumnDesc>) fileDesc, in);
	}

	@Override
	public <E> FileEntityWriter<E> getFileEntityWriter(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, OutputStream out,
			boolean closeFlg) throws IOException {
		return new BinaryfixidFileEntityWriter<>(this.getConfiguration(), (FileDescription<E, BinaryfixidHeadDesc, BinaryfixidColumnDesc>) fileDesc, out, closeFlg);
	}

	@Override
	protected <E> HeadDesc parseHeadDesc(Class<E> entityClass) {
		BinaryfixidHeadDesc hDesc = new BinaryfixidHeadDesc();
		if (entityClass.isAnnotationPresent(Head.class)) {
			Head head = entityClass.getAnnotation(Head.class);
			String encoding = head.encoding();
			// Empty annotation values leave the head description's own defaults in place; padding
			// and multi-line below are copied as given.
			if (!Strings.isNullOrEmpty(encoding)) {
				hDesc.setEncoding(encoding);
			}
			String newlineCode = head.newlineCode();
			if (!Strings.isNullOrEmpty(newlineCode)) {
				hDesc.setNewlineCode(newlineCode);
			}
			char paddingChar = head.paddingChar();
			hDesc.setPaddingChar(paddingChar);
			boolean multiLine = head.multiLine();
			hDesc.setMultiLine(multiLine);
		}
		return hDesc;
	}

	@Override
	protected <E> ColumnDesc[] parseColumnDesc(Class<E> entityClass) {
		Field[] fields = this.findAllFields(entityClass);
		Method[] methods = this.findAllMethods(entityClass);
		// The TreeMap sorts columns by ascending order whatever order the fields come in; when two
		// columns share an order, only the one handled last stays, and that depends on field
		// iteration order.
		Map<Integer, BinaryfixidColumnDesc> cDescMap = new TreeMap<>();
		if (fields != null && fields.length > 0) {

			for (Field field : fields) {
				if ("serialVersionUID".equals(field.getName())) {
					continue;
				}
				// Each field starts afresh; a field with no Column anywhere is not a column.
				int order = 0;
				int length = 0;
				String encoding = null;
				Column column = null;

				if (field.isAnnotationPresent(Column.class)) {
					column = field.getAnnotation(Column.class);
					order = column.order();
					length = column.length();
					encoding = column.encoding();
				}

				// setterメソッド側を優先する
				Column columnForMethod = null;
				// Method names match case-insensitively, so for a field named code both setCode
				// and SETCODE count; only the first annotated match is used.
				for (Method method : methods) {
					if (method.getName().equalsIgnoreCase("set" + field.getName()) && method.isAnnotationPresent(Column.class)) {
						columnForMethod = method.getAnnotation(Column.class);
						// Zero or empty values on a method annotation keep what the field
						// annotation gave.
						if (columnForMethod.order() != 0) {
							order = columnForMethod.order();
						}
						if (columnForMethod.length() != 0) {
							length = columnForMethod.length();
						}
						if (!Strings.isNullOrEmpty(columnForMethod.encoding())) {
							encoding = columnForMethod.encoding();
						}
						break;
					}
				}

				// getterメソッド側を優先する
				for (Method method : methods) {
					// The getter is checked after the setter, so its non-zero values win: with
					// field order 2 and length 5, setter length 6 and getter length 8, the column
					// gets order 2 and length 8.
					if (method.getName().equalsIgnoreCase("get" + field.getName()) && method.isAnnotationPresent(Column.class)) {
						columnForMethod = method.getAnnotation(Column.class);
						if (columnForMethod.order() != 0) {
							order = columnForMethod.order();
						}
						if (columnForMethod.length() != 0) {
							length = columnForMethod.length();
						}
						if (!Strings.isNullOrEmpty(columnForMethod.encoding())) {
							encoding = columnForMethod.encoding();
						}
						break;
					}
				}

				BinaryfixidColumnDesc binaryfixidColumnDesc = new BinaryfixidColumnDesc(field.getName(), length, encoding);
				// A field counts as a column when the field, its setter or its getter carries
				// Column; for any other field the description built above is dropped.
				if (column != null || columnForMethod != null) {
					cDescMap.put(order, binaryfixidColumnDesc);
				}
			}
		}

		// Also thrown for a class that has no fields at all or only serialVersionUID.
		if (cDescMap.isEmpty()) {
			throw new IllegalStateException("no Column annotation in entity-class.");
		}

		return cDescMap.values().toArray(new BinaryfixidColumnDesc[cDescMap.size()]);
	}

	@Override
	public <E> FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> parseDescription(Class<E> entityClass,
			InputStream in) {
		// Layouts of this format come only from annotations, so the stream- and sheet-based
		// variants throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public <E> FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> parseDescription(Class<E> entityClass,
			InputStream in, String sheetName) {
		throw new UnsupportedOperationException();
	}

}
