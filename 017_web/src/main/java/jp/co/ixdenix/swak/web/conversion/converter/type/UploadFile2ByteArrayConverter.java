/*
 * Converts an uploaded file into its raw bytes, rejecting any file larger than a limit read once
 * from the injector when the class loads. The static initializer parses the configured text into
 * MAXSIZE and keeps the text itself in MAX_SIZE. convertType compares the file size with MAXSIZE.
 * When the file is too large, it throws a ConversionException that carries MaxSizeImpl.INSTANCE,
 * an annotation-shaped object whose maxsize() returns that text, together with the message key.
 */
package jp.co.ixdenix.swak.web.conversion.converter.type;

import com.google.common.base.Strings;
import com.google.inject.ConfigurationException;

import java.lang.annotation.Annotation;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixdenix.swak.conversion.converter.ConversionException;
import jp.co.ixdenix.swak.conversion.converter.type.TypeConverter;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.upload.UploadFile;

/**
 * {@link UploadFile}から{@code byte[]}に変換するコンバータ.
 * @see UploadFile
 */
public class UploadFile2ByteArrayConverter extends TypeConverter<UploadFile, byte[]> {

	/**
	 * 入力可能な最大ファイルサイズの設定を取得するためのBinding Name.<br>
	 * 単位は、 数字のみ or 数字+K/KB/M/MB<br>
	 * デフォルトは10KB<br>
	 */
	public static final String BN_MAXSIZE = "UploadFile2ByteArrayConverter_MAXSIZE";

    /** ファイルサイズ上限値の設定文字列. */
    static String MAX_SIZE;

	/** ファイルサイズ上限値. */
	private static int MAXSIZE;

	static {
		// ファイルサイズの固定値定義
		String maxSize = null;
		// A missing binding surfaces as a ConfigurationException and is swallowed, which leaves
		// maxSize null so that the 10KB default below applies.
		try {
			maxSize = SWAKInjector.getInstance(String.class, BN_MAXSIZE);
		} catch (ConfigurationException ex) {
			// 無視
		}
		if (!Strings.isNullOrEmpty(maxSize)) {
			// find() only needs one run of digits: "2MB" splits into 2 and MB, while unknown
			// letters such as "5GB" leave the value as plain bytes (5), and text after the first
			// match is ignored.
			Pattern ptn = Pattern.compile("([\\d]+)([a-zA-Z]*)");
			Matcher m = ptn.matcher(maxSize);
			if (!m.find()) {
				throw new IllegalStateException(String.format("Illegal maxsize[%s]", maxSize));
			}
			// A digit run too long for a long makes parseLong throw NumberFormatException during
			// class initialization.
			long size = Long.parseLong(m.group(1));
			String unit = m.group(2);
			if ("KB".equalsIgnoreCase(unit) || "K".equalsIgnoreCase(unit)) {
				size *= 1024;
			} else if ("MB".equalsIgnoreCase(unit) || "M".equalsIgnoreCase(unit)) {
				size *= 1024 * 1024;
			}
			// For example, "2048M" becomes 2048 × 1048576 = 2147483648, one over
			// Integer.MAX_VALUE, and is rejected; "0" is rejected as non-positive.
			if (size > Integer.MAX_VALUE || size <= 0) {
				throw new IllegalStateException(String.format("Illegal maxsize[%s]", maxSize));
			}
			MAXSIZE = (int) size;
            MAX_SIZE = maxSize;
		} else {
			MAXSIZE = 1024 * 10;
			MAX_SIZE = "10KB";
		}
	}

	/** {@inheritDoc} */
	@Override
	public byte[] convertType(final UploadFile from, final Class<byte[]> toType) throws Exception {
		// A file exactly MAXSIZE bytes long passes; only strictly larger files fail.
		if (from.getFileSize() > MAXSIZE) {
			throw new ConversionException(MaxSizeImpl.INSTANCE, "{UploadFile_ByteArray.maxsize}");
		}
		return from.getFileData();
	}

	/** 最大ファイルサイズをパラメータとして保持するアノテーション. */
	private @interface MaxSize {
		String maxsize();
	}

	/**
	 * {@link MaxSize}パラメータを実装するために{@link UploadFile2ByteArrayConverter}内部で使用するオブジェクト実装.
	 */
	@SuppressWarnings("all")
	private static class MaxSizeImpl implements MaxSize {

		private String maxsize;

        /**
         * MAX_SIZE is already set when this nested class initializes, because INSTANCE is first
         * read from convertType, after the outer static block has run.
         */
        static MaxSizeImpl INSTANCE = new MaxSizeImpl(UploadFile2ByteArrayConverter.MAX_SIZE);

		/**
		 * コンストラクタ.
		 * @param maxsize maxsize
		 */
		private MaxSizeImpl(final String maxsize) {
			this.maxsize = maxsize;
		}

		@Override
		public Class<? extends Annotation> annotationType() {
			return MaxSize.class;
		}

		@Override
		public String maxsize() {
			return maxsize;
		}
	}
}
