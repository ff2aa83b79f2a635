/*
 * Builds plain text file descriptions and picks the matching reader or writer, passing the
 * manager's configuration. Simple value classes are described by head settings alone, with a null
 * column array, and are read through TypePlainFileEntityReader. These are String, the numeric and
 * character wrappers, Boolean, BigDecimal, BigInteger and Classification types. Other classes need
 * a Column-annotated field and are read by PlainFileEntityReader. Head settings are the encoding
 * and newline code from a class-level Head annotation. Stream-based description parsing throws
 * UnsupportedOperationException.
 */
package jp.co.ixdenix.swak.file.manager;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;

import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.FileEntityReader;
import jp.co.ixdenix.swak.file.FileEntityWriter;
import jp.co.ixdenix.swak.file.description.ColumnDesc;
import jp.co.ixdenix.swak.file.description.HeadDesc;
import jp.co.ixdenix.swak.file.description.text.plain.PlainColumnDesc;
import jp.co.ixdenix.swak.file.description.text.plain.PlainHeadDesc;
import jp.co.ixdenix.swak.file.description.text.plain.annotations.Column;
import jp.co.ixdenix.swak.file.description.text.plain.annotations.Head;
import jp.co.ixdenix.swak.file.manager.reader.PlainFileEntityReader;
import jp.co.ixdenix.swak.file.manager.reader.TypePlainFileEntityReader;
import jp.co.ixdenix.swak.file.manager.writer.PlainFileEntityWriter;

/**
 * plain-type-file処理Manager.
 */
public class PlainFileEntityManager extends ConfigurableFileEntityManager {

	@Override
	public <E> FileEntityReader<E> getFileEntityReader(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, InputStream in)
			throws IOException {
		Class<E> clazz = fileDesc.getEntityClass();
		// Value classes skip the column check, because parseDescription gives them a description
		// with no columns.
		if (isType(clazz)) {
			return new TypePlainFileEntityReader<E>(getConfiguration(), (FileDescription<E, PlainHeadDesc, PlainColumnDesc>) fileDesc, in);
		}
		// For other classes, a null or empty column array is rejected before any reader is built;
		// parseColumnDesc returns null when no field has Column.
		if (fileDesc.getColumnDesc() == null || fileDesc.getColumnDesc().length == 0) {
			throw new IllegalStateException("no column-description.");
		}
		return new PlainFileEntityReader<E>(getConfiguration(), (FileDescription<E, PlainHeadDesc, PlainColumnDesc>) fileDesc, in);
	}

	@Override
	public <E> FileEntityWriter<E> getFileEntityWriter(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, OutputStream out, boolean closeFlg)
			throws IOException {
		// The cast is unchecked, so the description must carry plain head and column types.
		return new PlainFileEntityWriter<E>(getConfiguration(), (FileDescription<E, PlainHeadDesc, PlainColumnDesc>) fileDesc, out, closeFlg);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E> FileDescription<E, PlainHeadDesc, PlainColumnDesc> parseDescription(Class<E> entityClass) {
		// Value classes get a head-only description; all other classes go through the inherited
		// annotation parsing.
		if (isType(entityClass)) {
			return new FileDescription<E, PlainHeadDesc, PlainColumnDesc>(entityClass,
					(PlainHeadDesc) parseHeadDesc(entityClass), null);
		}
		return (FileDescription<E, PlainHeadDesc, PlainColumnDesc>) super.parseDescription(entityClass);
	}

	@Override
	protected <E> HeadDesc parseHeadDesc(Class<E> entityClass) {
		PlainHeadDesc hDesc = new PlainHeadDesc();

		// Without Head, or with empty values in it, the head keeps its default encoding and
		// newline code.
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
		}
		return hDesc;
	}

	@Override
	protected <E> ColumnDesc[] parseColumnDesc(Class<E> entityClass) {
		// At most one column is produced: the first Column-annotated field in the array from
		// findAllFields. Any later annotated fields are ignored, and null is returned when there
		// is none.
		Field[] fields = findAllFields(entityClass);

		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				if (field.isAnnotationPresent(Column.class)) {
					return new PlainColumnDesc[] { new PlainColumnDesc(field.getName()) };
				}
			}
		}
		return null;
	}

	protected <E> boolean isType(Class<E> clazz) {
		// The check uses exact class identity, so subclasses do not match, except for
		// Classification, which accepts any class assignable to it.
		return clazz == String.class || clazz == Integer.class || clazz == Long.class
				|| clazz == Float.class || clazz == Double.class
				|| clazz == Byte.class
				|| clazz == BigDecimal.class || clazz == BigInteger.class
				|| clazz == Short.class
				|| clazz == Character.class || Classification.class.isAssignableFrom(clazz)
				|| clazz == Boolean.class;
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
}
