package jp.co.ixdenix.swak.uniquekey;

/**
 * ユニークキーのgeneratorにより生成されたユニークキーの文字列をフォーマットする機能の定義。
 */
public interface Formatter {

	/**
	 * ユニークキーをフォーマットします。<br>
	 *
	 * @param key 数値に変換可能なユニークキー数文字列
	 * @return フォーマット後のキー名
	 */
	public String format(String key);
}
