/*
 * Base for line-oriented readers. It wraps the input in a buffered reader using the header
 * encoding, else the configured one, else the platform default. Each line is handed to a
 * subclass's split() to become a column map, and the first read also drops a label line unless the
 * header is labelless.
 */
package jp.co.ixdenix.swak.file.manager.reader;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.text.TextColumnDesc;
import jp.co.ixdenix.swak.file.description.text.TextHeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;

/**
 * テキスト形式のFileEntityReader。
 *
 * @param <E>
 * @param <H>
 * @param <C>
 */
public abstract class TextFileEntityReader<E, H extends TextHeadDesc, C extends TextColumnDesc>
		extends BaseFileEntityReader<E, H, C> {

	// ===================================================================

	BufferedReader source = null;

	// ===================================================================

	protected TextFileEntityReader(Configuration config,
			FileDescription<E, H, C> fileDesc,
			InputStream in) throws IOException {
		super(config, fileDesc);

		// The buffer size comes from the configuration. The field is shared with subclasses that
		// read lines themselves.
		source = wrap(in);
	}

	@Override
	protected Map<String, String> read() throws IOException {

		String line = source.readLine();
		// An empty line ends the data just like end of input, so records after a blank line are
		// not read.
		if (Strings.isNullOrEmpty(line)) {
			return null;
		}

		// first is still true only during the read made by hasNext()'s first call, so the label
		// line is dropped once.
		if (first && !getFileDescription().getHeadDesc().isLabelless()) {
			line = source.readLine();
			if (Strings.isNullOrEmpty(line)) {
				return null;
			}
		}

		return split(line);
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

	/**
	 * 行データを分割する。
	 *
	 * @param data 行データ
	 * @return 項目名と値のマップ
	 */
	protected abstract Map<String, String> split(String data);

	// -------------------------------------------------- private

	/**
	 * 指定された文字セットでラップし、バッファする。
	 *
	 * @param in
	 *            {@link InputStream}
	 * @return {@link BufferedReader}
	 */
	private BufferedReader wrap(InputStream in) throws IOException {

		String encoding = getEncoding();
		InputStreamReader inReader =
			(encoding == null)
				? new InputStreamReader(in)
				: new InputStreamReader(in, encoding);
		return new BufferedReader(inReader, getBufferSize());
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
		} else if (getConfiguration() != null &&
				!Strings.isNullOrEmpty(getConfiguration().getEncoding())) {
			return  getConfiguration().getEncoding();
		}

		// 未指定の場合実行環境に依存(デフォルト)。
		return null;
	}
}
