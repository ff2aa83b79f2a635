/*
 * Maps an annotated entity class to a CSV layout and creates the matching reader and writer.
 * parseHeadDesc copies the Head annotation's encoding, newline, labelless, separator and quoting
 * settings. parseColumnDesc keeps each Column-annotated field, sorted by order, with an optional
 * label. parseDescription with an input stream builds a layout from a file's first line instead of
 * annotations, naming each column after its header text.
 */
package jp.co.ixdenix.swak.file.manager;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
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
import jp.co.ixdenix.swak.file.description.text.csv.CsvColumnDesc;
import jp.co.ixdenix.swak.file.description.text.csv.CsvHeadDesc;
import jp.co.ixdenix.swak.file.description.text.csv.annotations.Column;
import jp.co.ixdenix.swak.file.description.text.csv.annotations.Head;
import jp.co.ixdenix.swak.file.manager.reader.CsvFileEntityReader;
import jp.co.ixdenix.swak.file.manager.writer.CsvFileEntityWriter;

/**
 * CsvFileEntityManager
 */
public class CsvFileEntityManager extends ConfigurableFileEntityManager {

	@Override
	public <E> FileEntityReader<E> getFileEntityReader(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, InputStream in)
			throws IOException {
		// The cast is unchecked; the description must hold CSV head and column descriptions.
		return new CsvFileEntityReader<E>(this.getConfiguration(), (FileDescription<E, CsvHeadDesc, CsvColumnDesc>) fileDesc, in);
	}

	@Override
	public <E> FileEntityWriter<E> getFileEntityWriter(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, OutputStream out, boolean closeFlg)
			throws IOException {
		return new CsvFileEntityWriter<>(this.getConfiguration(), (FileDescription<E, CsvHeadDesc, CsvColumnDesc>) fileDesc, out, closeFlg);
	}

	@Override
	protected <E> HeadDesc parseHeadDesc(Class<E> entityClass) {
		CsvHeadDesc hDesc = new CsvHeadDesc();
		if (entityClass.isAnnotationPresent(Head.class)) {
			Head head = entityClass.getAnnotation(Head.class);
			String encoding = head.encoding();
			// Empty encoding or newline values keep the head description's defaults; the other
			// three settings are always copied when Head is present.
			if (!Strings.isNullOrEmpty(encoding)) {
				hDesc.setEncoding(encoding);
			}
			String newlineCode = head.newlineCode();
			if (!Strings.isNullOrEmpty(newlineCode)) {
				hDesc.setNewlineCode(newlineCode);
			}
			boolean labelless = head.labelless();
			hDesc.setLabelless(labelless);

			char separator = head.separator();
			hDesc.setSeparator(separator);

			boolean strictQuotes = head.strictQuotes();
			hDesc.setStrictQuotes(strictQuotes);
		}
		return hDesc;
	}

	@Override
	protected <E> ColumnDesc[] parseColumnDesc(Class<E> entityClass) {
		Field[] fields = this.findAllFields(entityClass);
		// The TreeMap sorts columns by ascending order; when two fields share an order, the later
		// field replaces the earlier one, following field iteration order.
		Map<Integer, CsvColumnDesc> cDescMap = new TreeMap<>();
		if (fields != null && fields.length > 0) {
			CsvColumnDesc csvColumnDesc = null;
			Column column = null;
			String label = null;
			for (Field field : fields) {
				// Only field annotations count here; unlike the fixed-length manager, setters and
				// getters are not examined.
				if (field.isAnnotationPresent(Column.class)) {
					csvColumnDesc = new CsvColumnDesc(field.getName());
					column = field.getAnnotation(Column.class);
					label = column.label();
					if (!Strings.isNullOrEmpty(label)) {
						csvColumnDesc.setLabel(label);
					}
					cDescMap.put(column.order(), csvColumnDesc);
				}
			}
		}

		if (cDescMap.isEmpty()) {
			throw new IllegalStateException("no Column annotation in entity-class.");
		}

		return cDescMap.values().toArray(new CsvColumnDesc[cDescMap.size()]);
	}

	@Override
	public <E> FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> parseDescription(Class<E> entityClass,
			InputStream in) throws IOException {
		String headers = null;
		// ファイルからlabelを取得する
		BufferedReader reader = new BufferedReader(this.wrap(in));
		try {
			// Only the first line is read, and closing the reader also closes the caller's stream,
			// so the stream cannot be read afterwards.
			headers = reader.readLine();
		} finally {
			reader.close();
		}

		if (headers != null) {
			CsvHeadDesc hDesc = new CsvHeadDesc();

			// FileLayoutを自動生成する
			List<CsvColumnDesc> cDesc = new ArrayList<>();
			CsvColumnDesc columnDesc = null;
			// Splits on every comma, quoted or not, and String.split drops trailing empty strings,
			// so "id,name," gives two columns.
			String[] labels = headers.split(",");
			String name = null;
			for (String header : labels) {
				if (header.startsWith("\"") && header.endsWith("\"")) {
					// Each header resets the flag, so the last header decides: for "id",name
					// strictQuotes ends false.
					hDesc.setStrictQuotes(true);
					name = header.substring(1, header.length() - 1);
				} else {
					hDesc.setStrictQuotes(false);
					name = header;
				}
				columnDesc = new CsvColumnDesc(name);
				// The header text serves as both the field name and the label.
				columnDesc.setLabel(name);
				cDesc.add(columnDesc);
			}
			return new FileDescription<E, HeadDesc, CsvColumnDesc>(entityClass, hDesc, cDesc.toArray(new CsvColumnDesc[cDesc.size()]));
		}
		// An empty stream has no first line and so yields no description.
		return null;
	}

	private Reader wrap(InputStream in) throws IOException {
		String encoding = this.getEncoding();
		// Without a configured encoding the platform default charset is used; an unknown encoding
		// name fails here with an IOException.
		return encoding == null ? new InputStreamReader(in) : new InputStreamReader(in, encoding);
	}

	/**
	 * Configurationのencodingを返す
	 *
	 * @return encoding, if configuration is null, return null
	 */
	private String getEncoding() {
		if (this.getConfiguration() != null && !Strings.isNullOrEmpty(this.getConfiguration().getEncoding())) {
			return this.getConfiguration().getEncoding();
		}
		return null;
	}

	@Override
	public <E> FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> parseDescription(Class<E> entityClass,
			InputStream in, String sheetName) {
		// Sheets do not apply to CSV, so this variant throws.
		throw new UnsupportedOperationException();
	}

}
