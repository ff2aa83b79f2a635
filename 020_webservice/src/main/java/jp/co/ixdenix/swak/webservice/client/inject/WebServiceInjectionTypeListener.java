/*
 * For each type Guice encounters, registers one WebServiceInjector per field annotated
 * @WebService, so those fields are handled whenever instances of the type are injected.
 */
package jp.co.ixdenix.swak.webservice.client.inject;

import com.google.inject.TypeLiteral;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.lang.reflect.Field;

import jp.co.ixdenix.swak.webservice.client.annotations.WebService;

/**
 * <code>@WebService</code>フィールドに{@link WebServiceInjector}を登録する{@link TypeListener}クラスです。<br>
 */
class WebServiceInjectionTypeListener implements TypeListener {

    @Override
    public <T> void hear(final TypeLiteral<T> typeLiteral, final TypeEncounter<T> typeEncounter) {
        // WebServiceFieldClassMatcher と同じく、宣言されたフィールドのみを対象とする
        for (final Field field : typeLiteral.getRawType().getDeclaredFields()) {
            // getDeclaredFields includes private and static fields but none inherited from
            // superclasses.
            if (field.isAnnotationPresent(WebService.class)) {
                typeEncounter.register(new WebServiceInjector<T>(field));
            }
        }
    }
}
