package jp.co.ixdenix.swak.web.ui.dynamicitem.metadata;

/**
 * テキストエリアメタデータ.
 *
 */
public interface TextAreaMetaData extends TextMetaData {

	/**
	 * 行数を取得します。
	 *
	 * @return 行数
	 */
	public int getRows();

	/**
	 * 桁数を取得します。
	 *
	 * @return 桁数
	 */
	public int getCols();

}
