package jp.co.ixdenix.swak.date;

/**
 * 元号情報を提供する手段を表すインターフェイスです。
 */
public interface GengouInfoReader
{

	/**
	 * 元号情報を取り込みます。<br>
	 * @return 元号情報
	 */
	GengouInfo[] read();
}
