/*
 * Renders a value as a readable string for debug output. It recurses into arrays, Iterables and
 * Maps, so nested elements get the same formatting. The instanceof tests run in a fixed order and
 * the first match wins; for example, an object that is both an Iterable and a Map is printed as a
 * list.
 */
package jp.co.ixdenix.swak.util.string;

import java.lang.reflect.Array;
import java.util.Map;

import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.BizDateFormat;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.BizRate;

/**
 * デバッグ関連ユーティリティ
 *
 */
public class DebugUtil {

	/**
	 * コンストラクタ
	 */
	private DebugUtil() {
	}
	
	/**
	 * デバッグ出力用の文字列表現を返す
	 *
	 * @param pValue 対象値
	 * @return 文字列表現(nullの場合はnull)
	 */
	public static String toString(Object pValue) {
		
		if(pValue == null) {
			return null;
		}
		
		if(pValue instanceof String) {
			return StringUtil.quote(pValue);
		}
		
		if(pValue instanceof Enum) {
			return pValue.getClass().getSimpleName() + "."+pValue.toString();
		}
		
		if(pValue instanceof Classification) {
			// Appends the value's getContent() in parentheses after the constant name.
			return pValue.getClass().getSimpleName() + "."+pValue.toString() + "(" + Classification.class.cast(pValue).getContent() + ")";
		}
		
		if(pValue instanceof BizDate) {
			return new BizDateFormat("yyyy/MM/dd").format(pValue);
		}
		
		if(pValue instanceof BizCurrency) {
			return ((BizCurrency)pValue).toFormatStringWithUnit();
		}
		
		if(pValue instanceof BizRate) {
			return ((BizRate)pValue).toString() + "(" + ((BizRate)pValue).getMode().toString() + ")";
		}
		
		if(pValue.getClass().isArray()) {
			// バイナリ
			if(pValue.getClass().getComponentType().equals(Byte.TYPE)) {
				return "(binary)";
			}
			StringBuilder sb = new StringBuilder("[ ");
			for(int i = 0; i < Array.getLength(pValue); i++) {
				Object element = Array.get(pValue, i);
				// The buffer starts as "[ " (length 2), so a comma goes before every element
				// except the first: an int array {1, 2} prints "[ 1, 2 ]".
				if(sb.length() > 2) {
					sb.append(", ");
				}
				sb.append(toString(element));
			}
			sb.append(" ]");
			return sb.toString();
		}
		
		if(pValue instanceof Iterable) {
			StringBuilder sb = new StringBuilder("[ ");
			for(Object element : Iterable.class.cast(pValue)) {
				if(sb.length() > 2) {
					sb.append(", ");
				}
				sb.append(toString(element));
			}
			sb.append(" ]");
			return sb.toString();
		}
		
		if(pValue instanceof Map) {
			StringBuilder sb = new StringBuilder("{ ");
			@SuppressWarnings("unchecked")
			Map<Object, Object> map = Map.class.cast(pValue);
			for(Object key : map.keySet()) {
				if(sb.length() > 2) {
					sb.append(", ");
				}
				// Keys use their plain toString rather than this method, so only the values get
				// the String quoting and nested formatting.
				sb.append(key);
				sb.append(':');				
				sb.append(toString(map.get(key)));
			}
			sb.append(" }");
			return sb.toString();
		}
		
		// Anything else, including numbers, uses the object's own toString.
		return pValue.toString();
	}
}
