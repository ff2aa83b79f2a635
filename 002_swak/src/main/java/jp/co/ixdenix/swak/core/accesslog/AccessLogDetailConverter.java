/*
 * Logback converter that renders a logging event's argument array: an empty string when there are
 * no arguments, a single argument unchanged, several joined line by line.
 */
package jp.co.ixdenix.swak.core.accesslog;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

/**
 * detail用のカスタムコンバータです。
 * 引数が一つの場合はその toString() 結果を、複数の場合はそれぞれの toString() 結果を
 * 改行区切りで連結して出力します。
 */
public class AccessLogDetailConverter extends ClassicConverter {

	private static final String lineSeparator = System.getProperty("line.separator");

	@Override
	public String convert(ILoggingEvent pEvent) {
		Object[] details = pEvent.getArgumentArray();
		if (details == null || details.length == 0) return "";
		if (details.length == 1 ) {
			return String.valueOf(details[0]);
		}
		StringBuilder sb = new StringBuilder();
		for (Object detail : details) {
			if (sb.length() > 0) {
				// Each later argument starts a new line indented by one space, so [a, b] gives
				// "a", a line separator, then " b".
				sb.append(lineSeparator);
				sb.append(" ");
			}
			sb.append(String.valueOf(detail));
		}
		return sb.toString();
	}

}
