/*
 * Writes entities as plain text, one line per entity, with no label line. If the entity class is
 * String, or there are no column descriptions, the entity's String.valueOf form is written
 * followed by the newline code. Otherwise the base write path is used, and unify emits only the
 * first column's value.
 */
package jp.co.ixdenix.swak.file.manager.writer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.text.plain.PlainColumnDesc;
import jp.co.ixdenix.swak.file.description.text.plain.PlainHeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;

/**
 * 
 * <pre>
 * 	プレインテキストEntityWriter。
 * 
 * 	・プレインテキストの場合、ヘッダレコードやフッターレコードは存在しません。
 * 	・出力データは1カラムのみ必要になります。
 * 	
 * </pre>
 * 
 *
 * @param <E>
 */
public class PlainFileEntityWriter<E> extends TextFileEntityWriter<E, PlainHeadDesc, PlainColumnDesc> {

	public PlainFileEntityWriter(final Configuration config, final FileDescription<E, PlainHeadDesc, PlainColumnDesc> fileDesc,
			final OutputStream out, final boolean closeFlg) throws IOException {

		super(config, fileDesc, out, closeFlg);
	}

	@Override
	protected void persistLabel() throws IOException {
		// nop
	}

	@Override
	public void write(final E entity) throws IOException {

		boolean useRawEntity = getFileDescription().getEntityClass() == String.class;
		// Treating a null or empty column array as raw output also keeps unify from indexing
		// element 0 of a missing array.
		useRawEntity = useRawEntity || getFileDescription().getColumnDesc() == null || getFileDescription().getColumnDesc().length == 0;

		if (useRawEntity) {
			// String.valueOf writes the text "null" for a null entity.
			destination.write(String.valueOf(entity));
			destination.write(getNewlineCode());

		} else {
			super.write(entity);
		}
	}

	@Override
	protected String unify(final Map<String, Object> data) {
		// Only the first column is used and any others are ignored; a null value yields an empty
		// line.
		final String columnName = getFileDescription().getColumnDesc()[0].getName();
		return data.get(columnName) == null ? "" : data.get(columnName).toString();
	}

}
