/*
 * Guice members injector that writes one Logger into one field of each injected object. The Logger
 * is created for a given class when this injector is built, and private fields are made accessible
 * first.
 */
package jp.co.ixdenix.swak.core.inject;

import com.google.inject.MembersInjector;

import java.lang.reflect.Field;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

/**
 * members injector.
 */
public class Slf4JMembersInjector<T> implements MembersInjector<T> {

	private final Field field;
	private final Logger logger;

	Slf4JMembersInjector(final Field pField, final Class<?> pLoggerClass) {
		this.field = pField;
		this.logger = LoggerFactory.getLogger(pLoggerClass);
	}

	@Override
	public void injectMembers(final T pObject) {
		try {
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			field.set(pObject, logger);
		} catch (IllegalAccessException e) {
			// An access failure surfaces as an unchecked exception during injection.
			throw new RuntimeException(e);
		}
	}
}
