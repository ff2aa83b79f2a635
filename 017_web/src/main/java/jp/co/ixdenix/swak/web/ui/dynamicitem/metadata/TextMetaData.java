package jp.co.ixdenix.swak.web.ui.dynamicitem.metadata;

import jp.co.ixdenix.swak.web.ui.dynamicitem.UiMetaData;
import jp.co.ixdenix.swak.web.ui.dynamicitem.ZenHanKbn;

/**
 * テキスト入力項目のメタデータ.
 *
 */
public interface TextMetaData extends UiMetaData {

	/**
	 * 最大文字数を返します。
	 *
	 * @return 最大文字数
	 */
	int getMaxLength();

	/**
	 * 全角半角区分を返します。
	 *
	 * @return 全角半角区分
	 */
	ZenHanKbn getZenHanKbn();

}
