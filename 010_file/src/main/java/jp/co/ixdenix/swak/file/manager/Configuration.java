/*
 * Stores named string settings and reads them back as typed values; once freeze is called
 * setConfig throws, while reads stay allowed.
 */
package jp.co.ixdenix.swak.file.manager;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Configuration
 */
public class Configuration {

	public static final String ENCODING = "encoding";
	public static final String NEWLINE_CODE = "newline-code";
	public static final String BUFFER_SIZE = "buffer-size";
	public static final String LENIENT = "lenient";

	private static final Pattern BUFSIZE_PTN = Pattern.compile("([\\d]+)([a-zA-Z]*)");
	private static final int DEFAULT_BUFSIZE = 8192;

	private Map<String, String> configs;
	private boolean frozen;

	public Configuration() {
		this.configs = new HashMap<>();
		this.frozen = false;
	}

	public void setConfig(String name, String value) {
		if (this.frozen) {
			throw new IllegalStateException("configuration is frozen");
		}
		this.configs.put(name, value);
	}

	public void freeze() {
		this.frozen = true;
	}

	public String getConfig(String name) {
		return this.configs.get(name);
	}

	public String getEncoding() {
		return this.configs.get(ENCODING);
	}

	public String getNewlineCode() {
		return this.configs.get(NEWLINE_CODE);
	}

	/**
	 * buffer-size:
	 *
	 * 8192or8K
	 * 16K
	 * 10M
	 *
	 * @return バッファサイズ（bytes）
	 */
	public int getBufferSize() {
		String bufferSize = this.configs.get(BUFFER_SIZE);

		if (Strings.isNullOrEmpty(bufferSize)) {
			return DEFAULT_BUFSIZE;
		}

		Matcher matcher = BUFSIZE_PTN.matcher(bufferSize);
		// find skips any text before the first digit: "16K" gives 16 * 1024 = 16384 and "10M"
		// gives 10485760, while a unit other than K, KB, M or MB counts as bytes, so "100B" gives
		// 100.
		if (matcher.find()) {
			long size = Long.parseLong(matcher.group(1));
			String unit = matcher.group(2);

			if ("KB".equalsIgnoreCase(unit) || "K".equalsIgnoreCase(unit)) {
				size = size * 1024;
			} else if ("MB".equalsIgnoreCase(unit) || "M".equalsIgnoreCase(unit)) {
				size = size * 1024 * 1024;
			}

			// integer の範囲を超えたらエラーにする
			if (size > Integer.MAX_VALUE || size <= 0) {
				throw new IllegalStateException(String.format("Illegal buffer-size[%s]", bufferSize));
			}

			return (int) size;
		} else {
			throw new IllegalStateException(String.format("Illegal buffer-size[%s]", bufferSize));
		}
	}

	public Boolean isLenient() {
		String lenient = this.configs.get(LENIENT);
		if (!Strings.isNullOrEmpty(lenient)) {
			// Boolean.valueOf gives true only for "true" in any letter case; any other non-empty
			// text gives false.
			return Boolean.valueOf(lenient);
		}
		// Null means unset, which lets a manager fall back to its own default.
		return null;
	}

	@Override
	public String toString() {
		// Newline characters are shown escaped so the output stays on one line.
		return String.format("Configuration{ encoding:%s, newlineCode:%s, bufferSize:%s, lenient:%s }",
				this.getEncoding(),
				this.getNewlineCode() == null ? null : this.getNewlineCode().replace("\r", "\\r").replace("\n", "\\n"),
				this.getBufferSize(), this.isLenient());
	}

}
