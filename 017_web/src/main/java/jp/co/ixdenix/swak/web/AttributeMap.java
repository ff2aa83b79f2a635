/*
 * Builds a map of string keys to values, ordered and matched by IgnoreCaseStringComparator, either
 * from another map or from the attributes of a servlet context, request or session. Each servlet
 * constructor first runs the no-argument constructor to install the comparator, then
 * fromHasAttributes views the object as HasAttributes through ReflectUtil.forceCast and copies
 * each enumerated name with its value.
 */
package jp.co.ixdenix.swak.web;

import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.ixdenix.swak.util.comparator.IgnoreCaseStringComparator;
import jp.co.ixdenix.swak.util.reflect.ReflectUtil;

/**
 * {@link HasAttributes} から getAttribute メソッドで属性値を取得して、java.util.Map に変換を行う。<br>
 */
public class AttributeMap extends TreeMap<String, Object> {
	private static final long serialVersionUID = 3146892333170484353L;

	/**
	 * コンストラクタ
	 */
	public AttributeMap() {
		// Keys the comparator treats as equal share one entry, and a later put replaces the value
		// but keeps the first key's spelling.
		super(IgnoreCaseStringComparator.instance);
	}

	/**
	 * @param pMap
	 *            変換対象のマップ
	 */
	public AttributeMap(Map<? extends String, ? extends Object> pMap) {
		super(IgnoreCaseStringComparator.instance);
		// putAll runs after the comparator is installed, so colliding source keys collapse to one
		// entry holding the value put last.
		putAll(pMap);
	}

	/**
	 * @param pContext
	 *            HasAttributes インスタンス (ServletContext)
	 */
	public AttributeMap(ServletContext pContext) {
		this();
		fromHasAttributes(pContext);
	}

	/**
	 * @param pRequest
	 *            HasAttributes インスタンス (ServletRequest)
	 */
	public AttributeMap(ServletRequest pRequest) {
		this();
		fromHasAttributes(pRequest);
	}

	/**
	 * @param pSession
	 *            HasAttributes インスタンス (HttpSession)
	 */
	public AttributeMap(HttpSession pSession) {
		this();
		fromHasAttributes(pSession);
	}

	/**
	 * 下請け: HasAttributes から 属性値を取得する。
	 */
	private void fromHasAttributes(Object pObject) {
		HasAttributes attributes
				= ReflectUtil.forceCast(pObject, HasAttributes.class);
		// A null attribute value is stored as a null entry, since TreeMap accepts null values.
		for (Enumeration<String> e = attributes.getAttributeNames(); e.hasMoreElements();) {
			String name = e.nextElement();
			put(name, attributes.getAttribute(name));
		}
	}

}
