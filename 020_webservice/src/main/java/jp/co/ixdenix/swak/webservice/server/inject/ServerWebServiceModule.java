/*
 * Guice module that attaches LocalInjectionTypeListener to every type the matcher accepts, which
 * is how Local-annotated fields get their values.
 */
package jp.co.ixdenix.swak.webservice.server.inject;

import com.google.inject.TypeLiteral;
import com.google.inject.matcher.AbstractMatcher;

import java.lang.reflect.Field;

import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.webservice.server.annotations.Local;

/**
 * フレームワーク初期化Module
 * 
 */
public class ServerWebServiceModule extends AbstractSWAKModule {

    @Override
    protected void configure() {
        // Local Injector Dispatcher
        // {@link Local}(ローカルサービス参照のマッピング)に対してバインドされるリスナー
        this.bindListener(new LocalFieldClassMatcher(), new LocalInjectionTypeListener());
    }

    /**
     * Local フィールドを持つクラスのみ解析対象とする
     * 
     */
    static class LocalFieldClassMatcher extends AbstractMatcher<TypeLiteral<?>> {

        @Override
        public boolean matches(TypeLiteral<?> t) {
            // Only fields declared directly on the raw type are examined, so a class whose Local
            // fields are all inherited from a superclass is not matched; the scan stops at the
            // first annotated field.
            for (Field field : t.getRawType().getDeclaredFields()) {
                if (field.isAnnotationPresent(Local.class)) {
                    return true;
                }
            }
            return false;
        }
    }

}
