/*
 * Turns an annotation instance into a read-only map from each member name declared by its type to
 * the value that member returns on this instance, so the values can be used as message arguments.
 */
package jp.co.ixdenix.swak.conversion.accessor;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * アノテーションデータ取得ユーティリティクラス.
 */
public class AnnotationUtils {

	private static final Logger logger = LoggerFactory.getLogger(AnnotationUtils.class);

	private AnnotationUtils() {}

	/**
	 * アノテーションに設定された属性を、Mapに詰めて取り出す.
	 *
	 * @param annotation Anntation アノテーション
	 * @return Map<String, Object> 属性定義のMap
	 */
	public static Map<String, Object> getAttributes(final Annotation annotation) {

		Method[] ms = annotation.annotationType().getDeclaredMethods();
		Map<String, Object> attributes = new HashMap<>(ms.length);
		for (Method m : ms) {
			try {
				// A member that cannot be invoked is logged and left out of the map, and the rest
				// of the map is still built.
				attributes.put(m.getName(), m.invoke(annotation));
			} catch (IllegalAccessException e) {
				logger.warn("error occurred while building attributes-map.", e);
			} catch (InvocationTargetException e) {
				logger.warn("error occurred while building attributes-map.", e);
			}
		}

		return Collections.unmodifiableMap(attributes);
	}

}
