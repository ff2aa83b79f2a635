/*
 * Reads fixed-length text in two modes. With multi-line on, each line is one record, read by the
 * text reader with its label handling and split into columns here. Otherwise, the first line holds
 * every record packed end to end and is cut into slices of the summed column width.
 */
package jp.co.ixdenix.swak.file.manager.reader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.text.fixedlength.FixedlengthColumnDesc;
import jp.co.ixdenix.swak.file.description.text.fixedlength.FixedlengthHeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;

/**
 * 固定長の読み取りクラス。
 *
 * @param <E>
 */
public class FixedlengthFileEntityReader<E> extends
		TextFileEntityReader<E, FixedlengthHeadDesc, FixedlengthColumnDesc> {

	private String singleLine = null;
	private int sumLength = 0;
	private int location = 0;

	public FixedlengthFileEntityReader(Configuration config,
			FileDescription<E, FixedlengthHeadDesc, FixedlengthColumnDesc> fileDesc,
			InputStream in) throws IOException {
		super(config, fileDesc, in);

		// 複数行を許可しない場合
		if (!getFileDescription().getHeadDesc().isMultiLine()) {
			for (FixedlengthColumnDesc c : getFileDescription().getColumnDesc()) {
				// Record width in characters. It stays zero in multi-line mode, where it is not
				// used.
				sumLength += c.getLength();
			}
		}
	}

	@Override
	protected Map<String, String> read() throws IOException {

		// 複数行を許可する場合、
		if (getFileDescription().getHeadDesc().isMultiLine()) {
			return super.read();
		}

		if (first) {
			// Only the first line is ever read in this mode, and no label line is skipped.
			singleLine = source.readLine();
		}

		if (singleLine == null || location >= singleLine.length()) { // end
			return null;
		}

		// For example, widths 2 and 3 on "ab123cd456" give the records "ab123" then "cd456". The
		// line must hold whole records.
		String line = singleLine.substring(location, location + sumLength);

		location += sumLength;// 次のデータ場所

		return split(line);
	}

	/**
	 * 行データを分割する。
	 *
	 * @param data 行データ
	 * @return 項目名と値のマップ
	 */
	@Override
	protected Map<String, String> split(String data) {

		Map<String, String> map = new HashMap<>();

		char trimChar = getFileDescription().getHeadDesc().getPaddingChar();

		FixedlengthColumnDesc[] cols = getFileDescription().getColumnDesc();

		int location = 0;
		String colValue = null;
		for(FixedlengthColumnDesc col : cols) {
			// Columns are taken in declared order, and each slice loses only its trailing padding.
			colValue = data.substring(location, location + col.getLength());
			colValue = trim(colValue, trimChar);
			map.put(col.getName(), colValue);
			location += col.getLength();
		}

		return map;
	}

	/**
	 * パディング文字を削除する。
	 *
	 * @param value
	 *            文字列
	 * @param trimChar
	 *            パディング文字
	 * @return パディングを削除した文字列
	 */
	private static String trim(String value, char trimChar) {
		if (value.lastIndexOf(trimChar) != value.length() - 1) {
			return value;
		}

		StringBuilder sb = new StringBuilder(value);
		while (sb.length() != 0 && sb.charAt(sb.length() - 1) == trimChar) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}
}
