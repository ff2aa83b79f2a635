/*
 * Each injector fills one field with a web service client built by the shared ClientFactory, which
 * is fetched from SWAKInjector through a supplier. The factory method used depends on annotations
 * on the class that declares the field, not on the field itself.
 */
package jp.co.ixdenix.swak.webservice.client.inject;

import com.google.common.base.Supplier;
import com.google.inject.MembersInjector;

import java.lang.reflect.Field;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.util.Lazy;
import jp.co.ixdenix.swak.webservice.client.annotations.BaseURI;
import jp.co.ixdenix.swak.webservice.client.annotations.Proxy;
import jp.co.ixdenix.swak.webservice.client.factory.ClientFactory;

/**
 * {@link Field}の<code>@WebService</code>インスタンスを設定する{@link MembersInjector}クラスです。<br>
 * <p>
 * {@link Field}ごとに生成され、動的にプロバイダ経由でインスタンスの生成と設定を行います。<br>
 */
class WebServiceInjector<T> implements MembersInjector<T> {

    /**
     * プロバイダ経由でのインスタンス生成を担当するファクトリー
     */
    private static final Lazy<ClientFactory> factory
            = new Lazy<ClientFactory>(new Supplier<ClientFactory>() {
                @Override
                public ClientFactory get() {
                    // Runs only when the supplier is invoked, not when this class is loaded.
                    return SWAKInjector.getInstance(ClientFactory.class);
                }
            });

    /**
     * フィールド
     */
    private final Field field;

    /**
     * コンストラクタ
     * @param field フィールド
     */
    WebServiceInjector(Field field) {
        this.field = field;
    }

    @Override
    public void injectMembers(T instance) {
        try {
            // Makes private fields writable through reflection.
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            // With @Proxy on the declaring class, createEx is used, and it also gets the class's
            // @BaseURI value when that annotation is present; without @Proxy, create is called
            // with the field type alone.
            if(field.getDeclaringClass().isAnnotationPresent(Proxy.class)) {
                if(field.getDeclaringClass().isAnnotationPresent(BaseURI.class)) {
                    field.set(instance, factory.get().createEx(field.getDeclaringClass().getAnnotation(BaseURI.class).value(), field.getType()));
                } else {
                    field.set(instance, factory.get().createEx(field.getType()));
                }
            } else {
                field.set(instance, factory.get().create(field.getType()));
            }
        } catch (Exception e) {
            // Reflective and factory failures are wrapped unchecked, because injectMembers cannot
            // throw checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
