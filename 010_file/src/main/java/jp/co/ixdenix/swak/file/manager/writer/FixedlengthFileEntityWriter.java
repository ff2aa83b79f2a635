/*
 * Writes entities as fixed-length text records. Each column value becomes a string, is checked
 * against its column length and is padded to exactly that length, and the padded columns are
 * joined into one record. Numeric values are zero-padded on the left, with any leading minus sign
 * kept in front. Other values are padded on the right with the head's padding character. When the
 * head is not multi-line, records go out back to back with no newline; otherwise the parent
 * appends the newline code, and no label line is ever written.
 */
package jp.co.ixdenix.swak.file.manager.writer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.text.fixedlength.FixedlengthColumnDesc;
import jp.co.ixdenix.swak.file.description.text.fixedlength.FixedlengthHeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;
import jp.co.ixdenix.swak.number.BizCalcable;
import jp.co.ixdenix.swak.number.BizCurrency;

/**
 * <pre>
 * 	固定長テキストEntityWriter
 * </pre>
 * 
 *
 * @param <E>
 */
public class FixedlengthFileEntityWriter<E> extends TextFileEntityWriter<E, FixedlengthHeadDesc, FixedlengthColumnDesc> {

	public FixedlengthFileEntityWriter(final Configuration config, final FileDescription<E, FixedlengthHeadDesc, FixedlengthColumnDesc> fileDesc,
			final OutputStream out, final boolean closeFlg) throws IOException {

		super(config, fileDesc, out, closeFlg);
	}

	@Override
	protected void persistLabel() throws IOException {
		// nop
	}

	@Override
	protected void persist(final Map<String, Object> data) throws IOException {
		// In single-line mode no newline code is written, so every record runs together on one
		// line and readers must split it by total record length.
		if (!getFileDescription().getHeadDesc().isMultiLine()) {
			destination.write(unify(data));

		} else {
			super.persist(data);
		}
	}

	@Override
	protected String unify(final Map<String, Object> data) {
		final StringBuilder sb = new StringBuilder();
		final char paddingChar = getFileDescription().getHeadDesc().getPaddingChar();
		final FixedlengthColumnDesc[] cols = getFileDescription().getColumnDesc();

		Object colValue = null;
		for (final FixedlengthColumnDesc col : cols) {
			colValue = data.get(col.getName());
			String strValue = "";
			if (colValue != null) {
				// change (BizCurrency)colValue to String with "money;type"
				if (colValue instanceof BizCurrency) {
					final BizCurrency value = ((BizCurrency) colValue);
					// A BizCurrency becomes its toString, then ";", then its type, and the whole
					// combined string counts toward the column length.
					strValue = value.toString() + ";" + value.getType();
				} else {
					strValue = colValue.toString();
				}
			}

			// Length is counted in Java chars, not bytes; for example, a column of length 5
			// holding "12" gives a remainder of 3.
			final int remainder = col.getLength() - strValue.length();

			// An over-long value throws instead of being truncated, so one bad value stops the
			// record.
			if (remainder < 0) {
				throw new IllegalStateException("the length of data is more than fixed-length.");
			}

			// The padding character is chosen from the original object, not its string, so a null
			// value takes the configured character.
			sb.append(padding(strValue, remainder, getPaddingchar(colValue, paddingChar)));
		}

		return sb.toString();
	}

	/**
	 * 移送するデータを文字列に変換します。
	 * 
	 * @param colValue
	 *            カラム情報
	 * @param remainder
	 *            余白の長さ
	 * @param padChar
	 *            余白文字
	 * @return 変換済み情報
	 */
	private String padding(final String colValue, final int remainder, final char padChar) {
		final StringBuilder sb = new StringBuilder();

		for (int i = 0; i < remainder; i++) {
			sb.append(padChar);
		}

		// Zero padding goes on the left, after the sign; for example, "-12" with remainder 2
		// becomes "-" + "00" + "12" = "-0012". A configured padding character of '0' takes this
		// path for text values too.
		if (padChar == '0') {
			if (colValue.startsWith("-")) {
				return "-" + sb.toString() + colValue.substring(1);
			}
			return sb.toString() + colValue;

		}

		// Any other character pads on the right, so "AB" with remainder 3 and ' ' becomes "AB   ".
		return colValue + sb.toString();
	}

	/**
	 * 該当する余白文字を取得します。
	 * 
	 * <pre>
	 * 数値型の場合は「0」を固定とします。
	 * </pre>
	 * 
	 * @param <T>
	 * @param colValue
	 *            カラム情報
	 * @param paddingChar
	 *            余白文字
	 * @return 余白文字
	 */
	private <T> char getPaddingchar(final T colValue, final char paddingChar) {

		// 数字の場合は「0」で埋める
		if (colValue instanceof Number || colValue instanceof BizCalcable) {
			// Both Number and BizCalcable values are zero-filled, whatever padding the head sets.
			return '0';
		}

		return paddingChar;
	}
}
