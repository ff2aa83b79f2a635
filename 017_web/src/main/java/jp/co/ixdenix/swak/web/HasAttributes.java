package jp.co.ixdenix.swak.web;

import java.util.Enumeration;

/**
 * 属性値を持つインスタンスを表すインタフェース。<br>
 */
public interface HasAttributes {

	/**
	 * 指定された属性値名の属性値を取得する。
	 * @param pName 属性値名
	 * @return 属性値が見つかった場合はその値、
	 * 見つからない場合は null
	 */
	public Object getAttribute(String pName);

	/**
	 * 全ての属性値名を列挙した Enumeration を返す。
	 * @return 属性値名の Enumeration
	 */
	public Enumeration<String> getAttributeNames();

	/**
	 * 指定された属性値名の属性値を削除する。
	 * @param pName 属性値名
	 */
	public void removeAttribute(String pName);

	/**
	 * 指定された属性値名/属性値を設定する。
	 * @param pName 属性値名
	 * @param pValue 属性値
	 */
	public void setAttribute(String pName, Object pValue);

}
