/*
 * Holds ID suffix fragments. Each value is " + " followed by a single-quoted literal, shaped to be
 * appended to an existing ID expression. The DATE and GENGOU values contain doubled backslashes
 * before the colon.
 */
package jp.co.ixdenix.swak.web.struts.ui;

/**
 * UI系タグ処理の時に利用するIdSelector用のPostfix値などの定義.
 */
public class IdSelectorConstants {

	/** divタグのIDの接尾辞 */
	public static final String DIV = " + 'Div'";
	/** ラベルタグのIDの接尾辞 */
	public static final String LABEL = " + '_label'";
	/** spanの接尾辞 */
	public static final String SPAN = " + 'Span'";
	/** prefixの接尾辞 */
	public static final String PREFIX = " + 'Prefix'";
	/** suffixの接尾辞 */
	public static final String SUFFIX = " + 'Suffix'";

	/** 和暦用のhidden単位 */
	public static final String DATE = " + '\\\\:date'";

	/** 和暦用のhidden用postfix */
	public static final String GENGOU = " + '\\\\:gengou'";

	/**
	 * private Constructor.
	 */
	private IdSelectorConstants() {
		// Private so the class is never instantiated; it only holds constants.
		super();
	}
}
