/*
 * An ArrayList of LabelValuePair that also carries the index of the row to select, starting at -1.
 */
package jp.co.ixdenix.swak.web.ui;

import java.util.ArrayList;

/**
 * ユーザー定義選択肢（{@link LabelValuePair}）の一覧です。<br>
 * UIBean の {@code xxxOptionBeanList} として画面に選択肢を渡します。
 */
public class UserDefsList extends ArrayList<LabelValuePair> {

	private static final long serialVersionUID = 1L;

	/** 値がないときに選択状態とする行（-1 は選択なし） */
	private int selectedIndex = -1;

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * There is no range check: any int is stored as given.
	 */
	public void setSelectedIndex(final int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
}
