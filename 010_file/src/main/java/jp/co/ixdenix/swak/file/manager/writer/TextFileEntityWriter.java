/*
 * Base for text writers. At construction it wraps the output stream in a BufferedWriter whose
 * encoding and buffer size are resolved then. persist writes one record as the subclass's unify
 * result followed by the newline code. close always flushes but closes the stream only when the
 * close flag is set, so a caller-owned stream stays open.
 */
package jp.co.ixdenix.swak.file.manager.writer;

import com.google.common.base.Strings;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.text.TextColumnDesc;
import jp.co.ixdenix.swak.file.description.text.TextHeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;

/**
 * 
 * <pre>
 * 	テキスト系EntityWriter
 * 
 * 	・テキスト系ファイルEntityWriterの実装を行います。
 * 	内部でOutputStreamWriterをバッファリングしており、直接ストリームへ書き込むことはありません。
 * 	
 * </pre>
 * 
 *
 * @param <E>
 * @param <H>
 * @param <C>
 */
public abstract class TextFileEntityWriter<E, H extends TextHeadDesc, C extends TextColumnDesc> extends BaseFileEntityWriter<E, H, C> {

	/**
	 * 出力先Writer
	 */
	BufferedWriter destination = null;

	protected TextFileEntityWriter(final Configuration config, final FileDescription<E, H, C> fileDesc, final OutputStream out,
			final boolean closeFlg) throws IOException {

		super(config, fileDesc, closeFlg);
		// wrap runs after super because encoding, buffer size and description all come from the
		// base class state set there.
		destination = wrap(out);
	}

	@Override
	protected void persist(final Map<String, Object> data) throws IOException {
		destination.write(unify(data));
		// The newline is looked up for every record, so the head description is read on each
		// write.
		destination.write(getNewlineCode());
	}

	@Override
	public void close() throws IOException {

		// Flushing even when the stream is left open pushes buffered records through to the
		// caller's stream.
		destination.flush();

		if (getCloseFlg()) {
			destination.close();
		}
	}

	/**
	 * データ配列を1つの文字列にまとめあげます。
	 * 
	 * @param data
	 *            データ配列
	 * @return 変換済み文字列
	 */
	protected abstract String unify(Map<String, Object> data);

	/**
	 * OutputStreamをOutputStreamWriterで囲い込みます。
	 * 
	 * <pre>
	 * 　包み込んだOutputStreamWriterを、さらにBufferedWriterで囲い込みます。
	 * </pre>
	 * 
	 * @param out
	 *            OutputStream
	 * @return 囲い込み済みのBufferedWriter
	 * @throws IOException
	 *             ストリームを包み込む際にIOエラーが発生した場合
	 */
	private BufferedWriter wrap(final OutputStream out) throws IOException {

		OutputStreamWriter outWriter;

		// encoding の決定
		final String encoding = getEncoding();
		// A null encoding falls back to the platform default charset; an unknown encoding name
		// throws UnsupportedEncodingException, which is an IOException.
		outWriter = encoding == null ? new OutputStreamWriter(out) : new OutputStreamWriter(out, encoding);

		return new BufferedWriter(outWriter, getBufferSize());
	}

	/**
	 * エンコードを取得します。
	 * 
	 * @return エンコード
	 */
	private String getEncoding() {

		// ヘッダに情報があれば最優先
		final String encoding = getFileDescription().getHeadDesc().getEncoding();
		// The head description's encoding wins over the configuration, and an empty string counts
		// as unset.
		if (!Strings.isNullOrEmpty(encoding)) {
			return encoding;
		}

		// configurationに情報があればそこから取得
		if (getConfiguration() != null && !Strings.isNullOrEmpty(getConfiguration().getEncoding())) {
			return getConfiguration().getEncoding();
		}

		// 何もなければnullを戻す
		return null;
	}

	/**
	 * 「改行コード」を取得します。
	 * 
	 * @return 「改行コード」
	 */
	protected String getNewlineCode() {

		// ヘッダに情報があれば最優先
		final String newlineCode = getFileDescription().getHeadDesc().getNewlineCode();
		// A null or empty newline code falls back to "\r\n".
		if (!Strings.isNullOrEmpty(newlineCode)) {
			return newlineCode;
		}

		// 何もなければWindows標準で
		return "\r\n";
	}
}
