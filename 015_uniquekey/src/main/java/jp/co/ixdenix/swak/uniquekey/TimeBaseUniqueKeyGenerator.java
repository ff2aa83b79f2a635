/*
 * Builds each key by appending a zero-padded counter to the current millisecond time and passing
 * that decimal string to a Formatter, which defaults to base 36.
 */
package jp.co.ixdenix.swak.uniquekey;

import com.google.common.base.Strings;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Singleton;

/**
 * 時間をもとにユニークキーを生成するGeneratorクラスです。
 */
@Singleton
public class TimeBaseUniqueKeyGenerator implements UniqueKeyGenerator {

	/**
	 * Static, so every generator instance shares this counter; it wraps from Integer.MAX_VALUE
	 * back to 0.
	 */
	private static AtomicInteger sequence = new AtomicInteger();

	private Formatter formatter = null;

	/**
	 * デフォルトフォーマッタを適用します。
	 */
	public TimeBaseUniqueKeyGenerator() {

		this(RadixFormatter.RADIX_36);
	}

	/**
	 * フォーマッタを適用します。<br>
	 *
	 * @param formatter フォーマッタ
	 */
	public TimeBaseUniqueKeyGenerator(Formatter formatter) {
		if (formatter == null) {
			throw new NullPointerException("formatter is null.");
		}

		this.formatter = formatter;
	}

	@Override
	public String generateUniqueKey() {

		// A seq of 42 becomes "0000000042" after the millisecond count; ten digits is enough
		// because Integer.MAX_VALUE has ten digits.
		long seq = sequence.getAndUpdate(i -> i == Integer.MAX_VALUE ? 0 : i + 1);

		// 現在時刻に0詰めした連番を付与
		return formatter.format(System.currentTimeMillis() + Strings.padStart(String.valueOf(seq), 10, '0'));
	}
}
