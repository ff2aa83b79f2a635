/*
 * Reflection helpers on entities. diffEntitys compares two entities property by property and
 * copies the changed values into a third, and getVersion reads the value of the getter or field
 * annotated with @Version. Property lists come from the entity's getPersistProps, and JavaBeans
 * access goes through commons-beanutils PropertyUtils.
 */
package jp.co.ixdenix.swak.db.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Version;

import jp.co.ixdenix.swak.core.exception.ExNullArgumentException;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.db.typesafe.ExDBEntity;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;

public class EntityUtil {

	private static final Logger logger = LoggerFactory
			.getLogger(EntityUtil.class);

	/**
	 * 実体2つを比較し、差分のあるプロパティを取得する。<br>
	 * 参照元のデータと取得対象のデータを比較し、差分のあるプロパティ名がSetにより返される。<br>
	 * 差分のあったプロパティには、リファレンスに取得対象の値を設定する
	 * 
	 * @param reference
	 *            データ参照元
	 * @param origin
	 *            データ取得期間
	 * @param comparison
	 *            データ取得対象
	 * @return 差分のあったプロパティ名Set
	 */
	public static Set<String> diffEntitys(ExDBEntity origin,
			ExDBEntity comparison, ExDBEntity reference) {

		final Set<String> set = new HashSet<>();

		// All three arguments are required; a null is rejected with an ExNullArgumentException
		// that names the argument, checking reference first.
		if (reference == null) {
			throw new ExNullArgumentException("reference");
		}

		if (origin == null) {
			throw new ExNullArgumentException("origin");
		}

		if (comparison == null) {
			throw new ExNullArgumentException("comparison");
		}

		// The properties to compare come from reference, not from origin or comparison.
		Collection<PropertyDescriptor> propertyReferenceDescriptors = reference
				.getPersistProps();

		for (PropertyDescriptor propert : propertyReferenceDescriptors) {

			final String propName = propert.getName();

			logger.trace("Property Name: {}", propert.getName());

			// A property that is missing or unreadable on either origin or comparison is skipped
			// and not reported as a difference.
			if (!PropertyUtils.isReadable(origin, propName)) {
				logger.trace("origin's [{}]  isn't possible to read. skiping!",
						propName);
				continue;
			} else if (!PropertyUtils.isReadable(comparison, propName)) {
				logger.trace(
						"comparison's [{}]  isn't possible to read. skiping!",
						propName);
				continue;
			}

			try {
				final Object originValue = PropertyUtils.getProperty(origin,
						propName);
				final Object comparisonValue = PropertyUtils.getProperty(
						comparison, propName);

				// Null on both sides counts as equal, while null in origin against a value in
				// comparison is a difference. For example, origin name "A" against comparison name
				// "B" adds "name" to the result and sets reference's name to "B".
				if (originValue == null) {

					if (comparisonValue != null) {

						set.add(propName);

						if (PropertyUtils.isWriteable(reference, propName)) {
							PropertyUtils.setSimpleProperty(reference,
									propName, comparisonValue);
						} else {
							logger.error(
									"The [reference]'s property [{}] is read only.",
									propName);
							// A read-only property on reference aborts the whole call, and writes
							// already made for earlier properties stay applied.
							throw new RuntimeException(
									"The [reference]'s property [" + propName
											+ "] is read only.");
						}
					}

				} else if (!originValue.equals(comparisonValue)) {

					// The comparison uses originValue.equals, so a null comparisonValue against a
					// non-null origin is also a difference.
					set.add(propName);

					if (PropertyUtils.isWriteable(reference, propName)) {
						PropertyUtils.setSimpleProperty(reference, propName,
								comparisonValue);
					} else {
						logger.error(
								"The [reference]'s property [{}] is read only.",
								propName);
						throw new RuntimeException("The [reference]'s property ["
								+ propName + "] is read only.");
					}

				}
			} catch (IllegalAccessException e) {
				// Reflection failures are rethrown unchecked.
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			}
		}

		return set;
	}

	@SuppressWarnings("unchecked")
	public static long getVersion(ExDBEntity<?, ?> entity) {

		for (PropertyDescriptor prop : entity.getPersistProps()) {
			if (prop.getReadMethod() != null
					&& prop.getReadMethod().isAnnotationPresent(Version.class)) {
				Object result;
				try {
					result = prop.getReadMethod().invoke(entity);
				} catch (IllegalAccessException | IllegalArgumentException
						| InvocationTargetException e) {
					throw new RuntimeException(e);
				}
				if (result instanceof Number) {
					return ((Number) result).longValue();
				} else {
					return -1;
				}
			}
		}
		// Falls back to fields declared directly on the runtime class; inherited fields are not
		// searched here.
		for (Field field : entity.getClass().getDeclaredFields()) {
			if (field.isAnnotationPresent(Version.class)) {
				// Needed so that private fields can be read.
				field.setAccessible(true);
				Object result;
				try {
					result = field.get(entity);
				} catch (IllegalArgumentException | IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (result instanceof Number) {
					return ((Number) result).longValue();
				} else {
					return -1;
				}
			}
		}
		return -1;
	}
}
