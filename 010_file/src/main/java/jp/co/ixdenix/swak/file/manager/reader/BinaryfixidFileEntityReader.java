/*
 * Reads fixed-length binary records. The whole stream is loaded into memory on the first read,
 * then cut into records of a fixed byte width, and each record is cut into columns of fixed byte
 * lengths. The record width is computed once in the constructor from the column lengths, plus the
 * encoded newline when the header allows multi-line data. Each column is decoded with its own
 * encoding, else the header or configuration encoding, else the platform default, and then
 * trailing padding is removed.
 */
package jp.co.ixdenix.swak.file.manager.reader;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.text.binaryfixid.BinaryfixidColumnDesc;
import jp.co.ixdenix.swak.file.description.text.binaryfixid.BinaryfixidHeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;

/**
 * バイナリ固定長の読み取りクラス。
 *
 * @param <E>
 */
public class BinaryfixidFileEntityReader<E>
		extends
		BaseFileEntityReader<E, BinaryfixidHeadDesc, BinaryfixidColumnDesc> {

	/**
	 * close() closes this stream, and read() consumes it completely on its first call.
	 */
	InputStream source = null;
	private byte[] singleLine = null;
	/**
	 * Record width in bytes. For example, columns of 3 and 5 bytes with multi-line on and "\r\n"
	 * in a single-byte encoding give 3 + 5 + 2 = 10.
	 */
	private int sumLength = 0;
	/**
	 * Byte offset of the next record within singleLine.
	 */
	private int location = 0;

	public BinaryfixidFileEntityReader(Configuration config,
			FileDescription<E, BinaryfixidHeadDesc, BinaryfixidColumnDesc> fileDesc,
			InputStream in) throws IOException {
		super(config, fileDesc);
		source = in;

		// 改行コード
		String newLineCode = getNewlineCode();
		byte[] newLineByteArry = null;
		String headEncoding = getHeadEncoding();

		// charcterSetの設定チェック
		if (Strings.isNullOrEmpty(headEncoding)) {

			newLineByteArry = newLineCode.getBytes();

		} else {

			// An unknown encoding name throws UnsupportedEncodingException, an IOException, out of
			// the constructor.
			newLineByteArry = newLineCode.getBytes(headEncoding);
		}

		// カラムの設定長さ分Stringを作成する。
		for (BinaryfixidColumnDesc c : getFileDescription().getColumnDesc()) {
			sumLength += c.getLength();
		}
		// 複数行を許可する場合、改行コードの長さをlengthに加える
		if (getFileDescription().getHeadDesc().isMultiLine()) {
			// The newline bytes sit at the end of each record. split() maps only the column bytes,
			// so these bytes are skipped.
			sumLength += newLineByteArry.length;
		}
	}

	@Override
	protected Map<String, String> read() throws IOException {

		// On the first read the whole stream is loaded into one array; an empty stream gives no
		// records.
		if (first) {
			singleLine = ByteStreams.toByteArray(source);
		}

		// end
		if (location >= singleLine.length) {
			return null;
		}

		byte[] line = new byte[sumLength];

		for (int i = 0; i < sumLength && location + i < singleLine.length; i++) {
			// Copies up to sumLength bytes; a shorter last record leaves the rest as zero bytes.
			line[i] = singleLine[location + i];
		}

		location += sumLength;// 次のデータ場所

		return split(line);
	}

	@Override
	public void close() throws IOException {
		source.close();

	}

	/**
	 * 行データを分割する。
	 *
	 * @param lineData
	 *            行データ
	 * @return 項目名と値のマップ
	 */
	protected Map<String, String> split(byte[] lineData) {

		Map<String, String> map = new HashMap<>();

		char trimChar = getFileDescription().getHeadDesc().getPaddingChar();

		BinaryfixidColumnDesc[] cols = getFileDescription().getColumnDesc();

		// 1行文の位置
		int location = 0;

		// The local location is the offset within this record, not the stream offset field of the
		// same name. Columns are taken in declared order starting at offset 0.
		for (BinaryfixidColumnDesc col : cols) {

			int byteLength = col.getLength();
			byte[] colValue = new byte[byteLength];
			for (int i = 0; i < byteLength; i++) {
				colValue[i] = lineData[location + i];
			}

			String strColValue = "";
			String encoding = "";
			try {

				// 設定文字セット取得
				encoding = col.getEncoding();
				if (Strings.isNullOrEmpty(encoding)) {
					encoding = this.getHeadEncoding();
				}

				// 文字セット指定有無判定
				if (Strings.isNullOrEmpty(encoding)) {

					strColValue = new String(colValue);

				} else {

					strColValue = new String(colValue, encoding);

				}

				// パティング文字削除
				strColValue = trim(strColValue, trimChar);
				map.put(col.getName(), strColValue);
				location += byteLength;

			} catch (UnsupportedEncodingException e) {

				throw new IllegalStateException("Unsupported Encoding Exception" + encoding + ".");

			}

		}

		return map;
	}

	/**
	 * 設定の改行コードを取得する。
	 *
	 * @return 改行コード
	 */
	private String getNewlineCode() {

		// チェック
		String newlineCode = getFileDescription().getHeadDesc().getNewlineCode();
		if (!Strings.isNullOrEmpty(newlineCode)) {
			return newlineCode;
		}

		// 名称未設定の場合「\r\n」で定義します
		return "\r\n";
	}

	/**
	 * キャラクターセットを取得する。
	 *
	 * @return キャラクターセット
	 */
	private String getHeadEncoding() {

		// Head指定のcharcterSetを優先使用
		String encoding = getFileDescription().getHeadDesc().getEncoding();
		// The header encoding wins, then the configuration's. A null result makes callers use the
		// platform default.
		if (!Strings.isNullOrEmpty(encoding)) {
			return encoding;
		} else if (getConfiguration() != null &&
				!Strings.isNullOrEmpty(getConfiguration().getEncoding())) {
			return getConfiguration().getEncoding();
		}

		return null;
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

		// If the last character is not padding, the value is returned unchanged. Otherwise every
		// trailing padding character is stripped: with a space, "AB  " gives "AB", while leading
		// spaces in " AB" are kept.
		if (value.lastIndexOf(trimChar) != value.length() - 1) {

			return value;
		}

		StringBuilder sb = new StringBuilder(value);
		while (sb.length() > 0 && sb.charAt(sb.length() - 1) == trimChar) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

}
