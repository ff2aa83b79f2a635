/*
 * Looks up display labels for an item's value among label/value pairs read from the form property
 * named after the item plus "OptionBeanList". getUserDefsList resolves that list once and falls
 * back to a shared empty list. getUserDefData returns the first pair whose value matches. The
 * label overloads turn the value into text first. getOutputValue returns the label for the current
 * value, or null when none matches.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import jp.co.ixdenix.swak.util.ObjectUtil;
import jp.co.ixdenix.swak.web.taglib.GroupTag;
import jp.co.ixdenix.swak.web.ui.LabelValuePair;
import jp.co.ixdenix.swak.web.ui.UserDefsList;

/**
 * ユーザー定義値コンポーネントの抽象クラス。<br>
 * 本コンポーネントは、AbstractGroupタグに紐づくフォームのプロパティにユーザー定義値一覧が存在する必要がある。<br>
 * 本プロパティが存在しない場合は、空のリストを使用する。
 *
 */
public abstract class AbstractUserDefDataComponent extends AbstractItemComponent {

	/** ラベル値なし */
	private static final UserDefsList emptyList = new UserDefsList();

	/** ユーザー定義リスト */
	private UserDefsList userDefsList = null;

	/**
	 * インスタンスを生成する。
	 */
	public AbstractUserDefDataComponent() {
	}

	/**
	 * ユーザー定義リストを取得する。
	 *
	 * @return ユーザー定義リスト
	 */
	protected UserDefsList getUserDefsList() {
		if (userDefsList == null) {
			String propName = getPropertyName();

			// Inside a GroupTag, everything up to the last dot is dropped: "a.b.code" becomes
			// "code", so the property read is "codeOptionBeanList".
			if (getGroupTag() instanceof GroupTag) {
				// GroupTagの場合は、プロパティ名から親のプロパティ名を除く。
				propName = propName.replaceAll(".*\\.", "");
			}

			// フォームのプロパティからユーザー定義リストを取得する。
			userDefsList = (UserDefsList) getValue(propName + "OptionBeanList");

			// nullの場合は、空リストを設定する。
			if (userDefsList == null) {
				// The empty list is one static instance shared by all components, so any change to
				// it would show in every one.
				userDefsList = emptyList;
			}
		}
		return userDefsList;
	}

	/**
	 * リクエストスコープと値から、ユーザー定義データを取得する。<br>
	 * もし、リクエストスコープに値からラベルを取得できない場合は、null を返す。
	 *
	 * @param value ユーザー定義データの値
	 * @return ユーザー定義データ
	 */
	protected LabelValuePair getUserDefData(final String value) {
		UserDefsList list = getUserDefsList();
		if (list == null) {
			return null;
		}

		// A linear scan: with duplicate values the first pair wins.
		for (LabelValuePair data : list) {
			if (ObjectUtil.equals(data.getValue(), value)) {
				return data;
			}
		}
		return null;
	}

	/**
	 * ユーザー定義リストの値に対する表示ラベル文字列を取得する。
	 *
	 * @param value 値オブジェクト
	 * @return ユーザー定義リストの表示ラベル文字列。値に対するラベルが存在しない場合は null を返す。
	 */
	protected String getUserDefDataLabel(final Object value) {
		// Non-String values are matched by their toString text, e.g. Integer 3 is looked up as
		// "3".
		return value != null ? getUserDefDataLabel(value.toString()) : null;
	}

	/**
	 * ユーザー定義リストの値に対する表示ラベル文字列を取得する。
	 *
	 * @param value 値文字列
	 * @return ユーザー定義リストの表示ラベル文字列。値に対するラベルが存在しない場合は null を返す。
	 */
	protected String getUserDefDataLabel(final String value) {
		// ユーザー定義リスト値が存在するかチェック
		LabelValuePair data = getUserDefData(value);

		return data != null ? data.getLabel() : null;
	}

	@Override
	public String getOutputValue() {
		return getUserDefDataLabel(getValue());
	}
}
