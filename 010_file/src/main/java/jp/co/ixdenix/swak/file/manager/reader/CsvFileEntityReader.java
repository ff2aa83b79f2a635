/*
 * Reads delimited records with opencsv and maps each row's fields to the described columns by
 * position. The separator, strict-quote mode and whether a label line is skipped come from the
 * header description. The quote and escape characters are fixed as a double quote and a backslash.
 */
package jp.co.ixdenix.swak.file.manager.reader;

import au.com.bytecode.opencsv.CSVReader;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.text.csv.CsvColumnDesc;
import jp.co.ixdenix.swak.file.description.text.csv.CsvHeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;

/**
 * CSV形式のFileEntityReader。
 *
 * @param <E>
 */
public class CsvFileEntityReader<E> extends
		BaseFileEntityReader<E, CsvHeadDesc, CsvColumnDesc> {

	/** CSVReader */
	private CSVReader csvReader = null;

	public CsvFileEntityReader(Configuration config,
			FileDescription<E, CsvHeadDesc, CsvColumnDesc> fileDesc, InputStream in) throws IOException {
		super(config, fileDesc);

		CsvHeadDesc hDesc = getFileDescription().getHeadDesc();

		char separator = hDesc.getSeparator();
		// Number of leading lines the CSVReader skips: one label line unless the file is
		// labelless.
		int line = hDesc.isLabelless() ? 0 : 1;
		char quotechar = '"';
		char escape = '\\';

		// The last argument turns off ignoring leading whitespace, so spaces before a field are
		// kept.
		csvReader = new CSVReader(wrap(in),
				separator,
				quotechar,
				escape,
				line,
				hDesc.isStrictQuotes(),
				false);

	}

	@Override
	protected Map<String, String> read() throws IOException {

		Map<String, String> map = new HashMap<>();

		String[] next = csvReader.readNext();
		if (next == null) {
			// End of input yields null, which hasNext() reports as no more records.
			return null;
		}

		int index = 0;

		for(CsvColumnDesc col : getFileDescription().getColumnDesc()) {
			// The nth described column gets the nth field, and fields beyond the described columns
			// are ignored.
			map.put(col.getName(), next[index++]);
		}

		return map;
	}

	@Override
	public void close() throws IOException {
		csvReader.close();
	}

	// -------------------------------------------------- private

	/**
	 * 指定された文字セットでラップする。
	 *
	 * @param in
	 *            {@link InputStream}
	 * @return {@link Reader}
	 */
	private Reader wrap(InputStream in)
			throws IOException {

		String encoding = getEncoding();
		// A null encoding means the platform default charset.
		return encoding == null ? new InputStreamReader(in)
				: new InputStreamReader(in, encoding);

	}

	/**
	 * 使用する文字セットを取得する。
	 *
	 * @return 文字セット
	 */
	private String getEncoding() {

		// Head指定のcharcterSetを優先使用
		String encoding = getFileDescription().getHeadDesc().getEncoding();
		if (!Strings.isNullOrEmpty(encoding)) {
			return encoding;
		} else if (getConfiguration() != null
				&& !Strings.isNullOrEmpty(getConfiguration().getEncoding())) {
			return  getConfiguration().getEncoding();
		}

		// 未指定の場合実行環境に依存(デフォルト)。
		return null;
	}
}
