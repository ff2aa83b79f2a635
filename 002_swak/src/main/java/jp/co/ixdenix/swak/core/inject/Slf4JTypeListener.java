/*
 * For each type Guice encounters, walks the class and its superclasses. It registers a
 * Slf4JMembersInjector for each field whose declared type is exactly Logger and that carries
 * javax.inject.Inject.
 */
package jp.co.ixdenix.swak.core.inject;

import com.google.inject.TypeLiteral;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.lang.reflect.Field;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * type listener.
 */
public class Slf4JTypeListener implements TypeListener {

	@Override
	public <T> void hear(final TypeLiteral<T> typeLiteral, final TypeEncounter<T> typeEncounter) {
		// Both arguments are the encountered type, so inherited fields still get a logger named
		// after the subclass being injected.
		hearAllFields(typeLiteral.getRawType(), typeLiteral.getRawType(), typeEncounter);
	}

	private <T> void hearAllFields(final Class<?> pLoggerClass, final Class<?> pClass
			, final TypeEncounter<T> typeEncounter) {

		for (final Field field : pClass.getDeclaredFields()) {
			if ((field.getType().equals(Logger.class) && (field.isAnnotationPresent(Inject.class)))) {
				typeEncounter.register(new Slf4JMembersInjector<T>(field, pLoggerClass));
			}
		}

		// Recursion stops when getSuperclass() returns null; interfaces are not searched.
		if (pClass.getSuperclass() != null) {
			hearAllFields(pLoggerClass, pClass.getSuperclass(), typeEncounter);
		}

	}

}
