/*
 * Builds fixed-length file descriptions and hands them, with the manager's configuration, to the
 * fixed-length reader and writer. The head comes from a class-level Head annotation. The columns
 * come from Column-annotated fields, each with its declared length, sorted by order. Deriving a
 * description from an existing stream is not supported, so both stream-based parseDescription
 * overloads throw UnsupportedOperationException.
 */
package jp.co.ixdenix.swak.file.manager;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.FileEntityReader;
import jp.co.ixdenix.swak.file.FileEntityWriter;
import jp.co.ixdenix.swak.file.description.ColumnDesc;
import jp.co.ixdenix.swak.file.description.HeadDesc;
import jp.co.ixdenix.swak.file.description.text.fixedlength.FixedlengthColumnDesc;
import jp.co.ixdenix.swak.file.description.text.fixedlength.FixedlengthHeadDesc;
import jp.co.ixdenix.swak.file.description.text.fixedlength.annotations.Column;
import jp.co.ixdenix.swak.file.description.text.fixedlength.annotations.Head;
import jp.co.ixdenix.swak.file.manager.reader.FixedlengthFileEntityReader;
import jp.co.ixdenix.swak.file.manager.writer.FixedlengthFileEntityWriter;

public class FixedlengthFileEntityManager extends ConfigurableFileEntityManager {

	@Override
	public <E> FileEntityReader<E> getFileEntityReader(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, InputStream in)
			throws IOException {
		// The cast is unchecked, so the description must carry fixed-length head and column types.
		return new FixedlengthFileEntityReader<E>(this.getConfiguration(), (FileDescription<E, FixedlengthHeadDesc, FixedlengthColumnDesc>) fileDesc, in);
	}

	@Override
	public <E> FileEntityWriter<E> getFileEntityWriter(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, OutputStream out, boolean closeFlg)
			throws IOException {
		return new FixedlengthFileEntityWriter<E>(this.getConfiguration(), (FileDescription<E, FixedlengthHeadDesc, FixedlengthColumnDesc>) fileDesc, out, closeFlg);
	}

	@Override
	public <E> FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> parseDescription(Class<E> entityClass,
			InputStream in) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <E> FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> parseDescription(Class<E> entityClass,
			InputStream in, String sheetName) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected <E> HeadDesc parseHeadDesc(Class<E> entityClass) {
		FixedlengthHeadDesc hDesc = new FixedlengthHeadDesc();

		// Without Head the head keeps its defaults. With it, encoding and newline code are copied
		// only when non-empty, while the padding character and both flags are always copied from
		// the annotation.
		if (entityClass.isAnnotationPresent(Head.class)) {
			Head h = entityClass.getAnnotation(Head.class);
			String encoding = h.encoding();
			if (!Strings.isNullOrEmpty(encoding)) {
				hDesc.setEncoding(encoding);
			}
			String newlineCode = h.newlineCode();
			if (!Strings.isNullOrEmpty(newlineCode)) {
				hDesc.setNewlineCode(newlineCode);
			}

			char paddingChar = h.paddingChar();
			hDesc.setPaddingChar(paddingChar);

			boolean multiLine = h.multiLine();
			hDesc.setMultiLine(multiLine);
			
			boolean multiByteFlg = h.multiByteFlg();
			hDesc.setMultiByteFlg(multiByteFlg);
		}
		return hDesc;
	}

	@Override
	protected <E> ColumnDesc[] parseColumnDesc(Class<E> entityClass) {
		Field[] fields = findAllFields(entityClass);

		// Keying by order makes the columns come out ascending. For example, a field with order 2
		// and length 10 plus one with order 1 and length 5 give [length 5, length 10]. A repeated
		// order keeps only the field seen last in the array.
		Map<Integer, FixedlengthColumnDesc> cDescMap = new TreeMap<Integer, FixedlengthColumnDesc>();
		if (fields != null && fields.length > 0) {
			FixedlengthColumnDesc fixedlengthColumnDesc = null;
			Column column = null;
			int length = -2;

			for (Field field : fields) {
				if (field.isAnnotationPresent(Column.class)) {
					column = field.getAnnotation(Column.class);
					length = column.length();
					fixedlengthColumnDesc = new FixedlengthColumnDesc(field.getName(), length);

					cDescMap.put(column.order(), fixedlengthColumnDesc);
				}
			}
		}

		// A class without any Column field cannot be described and is rejected.
		if (cDescMap.isEmpty()) {
			throw new IllegalStateException("no Column annotation in entity-class.");
		}

		return cDescMap.values().toArray(new FixedlengthColumnDesc[cDescMap.size()]);
	}
}
