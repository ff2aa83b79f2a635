/*
 * Wraps the injected Bean Validation `Validator` and forwards every method to it except
 * `validateProperty`. For a nested path such as `address.zip` or `rows[2].price`, it reads the
 * parent value through `BeanAccessor` and validates the leaf property on that value. Row elements
 * with an `@IsValid` method that returns false are skipped. Violations are rebuilt with the
 * original object as root and the full path. Any failure on the nested route is logged and falls
 * back to plain delegate validation.
 */
package jp.co.ixdenix.swak.validation;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.validation.ConstraintViolation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;
import javax.validation.metadata.BeanDescriptor;

import jp.co.ixdenix.swak.conversion.accessor.BeanAccessor;
import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.validation.annotations.IsValid;

import org.hibernate.validator.internal.engine.ConstraintViolationImpl;
import org.hibernate.validator.internal.engine.PathImpl;
import org.slf4j.Logger;

@ExcludeTraceLog
public class SwakValidator implements Validator {

	private static final Object[] EMPTY_ARGS = new Object[0];

	/**
	 * Greedy match up to the last `[n].`. Example: `a[1].b[2].c` splits into `a[1].b[2]` and `c`.
	 */
	private static final Pattern ROW_DATA_PTN = Pattern.compile("^(.+\\[\\d+\\])\\.(.+)$");

	private static final Logger logger = LoggerFactory.getLogger(SwakValidator.class);

	private final Validator delegate;
	private final BeanAccessor beanAccessor;

	@Inject
	public SwakValidator(ValidatorFactory factory, BeanAccessor accessor) {
		this.delegate = factory.getValidator();
		this.beanAccessor = accessor;
	}

	@Override
	public <T> Set<ConstraintViolation<T>> validate(T object, Class<?>... groups) {
		return this.delegate.validate(object, groups);
	}

	@Override
	public <T> Set<ConstraintViolation<T>> validateProperty(T object, String propertyName, Class<?>... groups) {

		boolean nested = false;
		boolean rowData = false;
		String branchPropertyName = null;
		String leafPropertyName = null;

		// 1.1.1 propertyNameのパターンから、nested propertyの判別を行う。
		// pattern-a: AAAA.BBBB[1].CCCC
		// pattern-b: AAAA.BBBB
		Matcher matcher = ROW_DATA_PTN.matcher(propertyName);
		// A row-data path sets both flags, so the element found is checked for `@IsValid`.
		if (matcher.find()) {
			branchPropertyName = matcher.group(1);
			leafPropertyName = matcher.group(2);
			nested = true;
			rowData = true;
		} else {
			// nested propertyであるか否かの判断に、'.'で区切られているか否かで判断する。
			int location = propertyName.lastIndexOf(".");
			// The path must have a dot past position 0 to count as nested. `.x` and `name` both go
			// straight to the delegate.
			if (location > 0) {
				branchPropertyName = propertyName.substring(0, location);
				leafPropertyName = propertyName.substring(location + 1);
				nested = true;
			}
		}

		if (nested) {
			try {
				//　1.1.2 ネストプロパティの値を取得する。
				Object baseData = this.beanAccessor.getProperty(object, branchPropertyName, Object.class);
				// The `@IsValid` check runs only for indexed paths and a non-null element.
				if (rowData && baseData != null) {
					//　1.1.3 RowDataのisValidメソッド有効判定
					Method[] methods = baseData.getClass().getMethods();
					Method isValidMethod = null;
					// If several methods carry the annotation, the last one seen wins.
					// `getMethods()` gives no fixed order.
					for (Method method : methods) {
						if (method.isAnnotationPresent(IsValid.class)) {
							isValidMethod = method;
						}
					}
					if (isValidMethod != null) {
						// This `RuntimeException` is caught by the `catch` below, which logs it
						// and falls back to whole-path validation.
						if (isValidMethod.getReturnType() != boolean.class && isValidMethod.getReturnType() != Boolean.class
								|| isValidMethod.getParameterTypes().length != 0) {
							throw new RuntimeException("invalid IsValid-method:" + isValidMethod);
						}
						// A `Boolean` method returning null fails when unboxed, and that failure
						// also goes to the fallback.
						boolean isValid = (boolean) isValidMethod.invoke(baseData, EMPTY_ARGS);
						if (!isValid) {
							// A row marked not valid produces no violations at all.
							return Collections.emptySet();
						}
					}
				}
				//　1.1.4 ネストプロパティの値に対し、validateを実施する。
				Set<ConstraintViolation<Object>> cvs = this.delegate.validateProperty(baseData, leafPropertyName, groups);
				Set<ConstraintViolation<T>> cvSet = new HashSet<>();
				for (ConstraintViolation<Object> cv : cvs) {
					// 1.1.5 ConstraintViolationの親要素のpathを設定する。
					cvSet.add(
							new ConstraintViolationImpl(cv.getMessageTemplate(), cv.getMessage(), object.getClass(), object,
									cv.getLeafBean(), cv.getInvalidValue(), PathImpl.createPathFromString(propertyName), cv.getConstraintDescriptor(), null));

				}
				return cvSet;
			} catch (Exception e) {
				// Any exception from the nested route ends up here. The method then continues to
				// the plain delegate call.
				if (logger.isWarnEnabled()) {
					logger.warn("error while getting property[" + branchPropertyName + "] from " + object, e);
				}
			}
		}
		// Reached for paths that are not nested, or after a nested-route failure.
		return this.delegate.validateProperty(object, propertyName, groups);
	}

	@Override
	public <T> Set<ConstraintViolation<T>> validateValue(Class<T> beanType, String propertyName, Object value, Class<?>... groups) {
		// Passed straight through, with no handling of nested paths.
		return this.delegate.validateValue(beanType, propertyName, value, groups);
	}

	@Override
	public BeanDescriptor getConstraintsForClass(Class<?> clazz) {
		return this.delegate.getConstraintsForClass(clazz);
	}

	@Override
	public <T> T unwrap(Class<T> type) {
		return this.delegate.unwrap(type);
	}

}
