package jp.co.ixdenix.swak.web.ui.dynamicitem;

/**
 * UIプロジェクト内で使用するUI表現を限定します。
 * 
 */
public enum UiType {
  /***
   * 文字列入力コンポーネント
   */
  TEXT,
  /***
   * 文字列入力コンポーネント（複数行）
   */
  TEXTAREA,
  /***
   * チェックボックスコンポーネント
   */
  CHECKBOX,
  /***
   * ラジオボタンコンポーネント
   */
  RADIO,
  /***
   * 項目選択コンポーネント
   */
  SELECT;
}
