/*
 * Guice members injector that fills one Local-annotated field on each injected instance with a new
 * object built by ServerFactory for the field's declared type. When no implementation class is
 * found, create returns null and the field is set to null.
 */
package jp.co.ixdenix.swak.webservice.server.inject;

import com.google.inject.MembersInjector;

import java.lang.reflect.Field;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.webservice.server.factory.ServerFactory;

/**
 * Local インジェクション処理の実装
 * 
 * <pre>
 * サービスインスタンスの生成はインジェクション時に行う
 * </pre>
 * 
 * <pre>
 *     <code>@Local private HogeWebService service;</code>
 *  &rarr; 初期化時に{@link HogeWebService}の実装がインジェクションされる
 * </pre>
 * 
 */
class LocalInjector<T> implements MembersInjector<T> {

    /**
     * Fetched once, when this class is initialized, so the injector must already be able to supply
     * ServerFactory at that point.
     */
    private static final ServerFactory factory = SWAKInjector.getInstance(ServerFactory.class);

    private final Field field;

    /**
     * インスタンス生成
     */
    LocalInjector(Field field) {
        this.field = field;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(T instance) {
        try {
            // アクセス権は意識しないようにする
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            field.set(instance, factory.create(field.getType()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
