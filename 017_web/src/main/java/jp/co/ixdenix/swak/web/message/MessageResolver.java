package jp.co.ixdenix.swak.web.message;

import com.google.inject.ImplementedBy;

import java.util.Comparator;

/**
 * 個々の環境においてmessage利用時に影響を及ぼす値を提供するインターフェース。
 */
@ImplementedBy(DefaultMessageResolver.class)
public interface MessageResolver {
	/**
	 * メッセージ表示で利用するアイコンのCSSクラスを取得する。
	 *
	 * @param messageType
	 *            メッセージのタイプ
	 * @return メッセージ表示で利用するアイコンのCSSクラス
	 */
	String getIconResource(String messageType);

	/**
	 * ValidationMessage表示で利用するアイコンのリソースを取得する。
	 *
	 * @return アイコンのリソース
	 */
	String getValidationIconResource();

	/**
	 * メッセージの順番を制御するComparator。
	 *
	 * @return 順番を制御するComparator
	 */
	Comparator<String> getDisplayOrderComparator();
}
