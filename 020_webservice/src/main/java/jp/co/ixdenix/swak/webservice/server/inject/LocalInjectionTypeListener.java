/*
 * For each type Guice encounters, registers one LocalInjector per field annotated @Local, so those
 * fields are handled whenever instances of the type are injected.
 */
package jp.co.ixdenix.swak.webservice.server.inject;

import com.google.inject.TypeLiteral;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.lang.reflect.Field;

import jp.co.ixdenix.swak.webservice.server.annotations.Local;

/**
 * {@link Local} フィールドに {@link LocalInjector} を登録するリスナー
 */
class LocalInjectionTypeListener implements TypeListener {

    @Override
    public <T> void hear(final TypeLiteral<T> typeLiteral, final TypeEncounter<T> typeEncounter) {
        // LocalFieldClassMatcher と同じく、宣言されたフィールドのみを対象とする
        for (final Field field : typeLiteral.getRawType().getDeclaredFields()) {
            // getDeclaredFields includes private and static fields but none inherited from
            // superclasses.
            if (field.isAnnotationPresent(Local.class)) {
                typeEncounter.register(new LocalInjector<T>(field));
            }
        }
    }
}
