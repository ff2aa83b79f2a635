/*
 * Finds the method or field carrying a @Column whose name equals the given column name. It
 * searches a class's declared methods, then its declared fields, then each superclass in turn, and
 * returns null when nothing matches.
 */
package jp.co.ixdenix.swak.db.util;

import java.lang.reflect.AccessibleObject;

import javax.persistence.Column;

public class JpaUtil {

	private JpaUtil() {

	}

	public static AccessibleObject getColumn(Class<?> pEntityClass,
			String pColumnName) {
		AccessibleObject accessibleObject = getColumn(
				pEntityClass.getDeclaredMethods(), pColumnName);
		if (accessibleObject != null) {
			return accessibleObject;
		}

		accessibleObject = getColumn(pEntityClass.getDeclaredFields(),
				pColumnName);
		if (accessibleObject != null) {
			return accessibleObject;
		}

		// Recursion stops at a class with no superclass, such as Object.
		if (pEntityClass.getSuperclass() == null) {
			return null;
		} else {
			return getColumn(pEntityClass.getSuperclass(), pColumnName);
		}
	}

	private static AccessibleObject getColumn(
			AccessibleObject[] pAccessibleObjects, String pColumnName) {
		for (AccessibleObject accessibleObject : pAccessibleObjects) {
			// Members without @Column are ignored, and the name must match exactly, with
			// case-sensitive String.equals.
			if (accessibleObject.isAnnotationPresent(Column.class)) {
				Column columnAnnotation = accessibleObject
						.getAnnotation(Column.class);
				if (columnAnnotation.name().equals(pColumnName)) {
					return accessibleObject;
				}
			}
		}

		return null;
	}
}
