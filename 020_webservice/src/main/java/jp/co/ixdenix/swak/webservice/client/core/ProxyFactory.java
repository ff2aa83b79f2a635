/*
 * Builds client-side proxies that turn each interface call into a JSON POST through RESTEasy.
 * create wraps the interface in a JDK proxy whose handler builds the URI from baseUri, the
 * interface's full name and the method name. It then hands off to post, which sends the first
 * argument as the body and decodes the response into the declared return type.
 */
package jp.co.ixdenix.swak.webservice.client.core;

import com.google.common.reflect.AbstractInvocationHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriBuilder;

import jp.co.ixdenix.swak.webservice.spi.SwakResteasyProviderFactory;

import org.jboss.resteasy.client.ClientRequest;
import org.jboss.resteasy.client.ClientResponse;
import org.jboss.resteasy.client.ClientResponseFailure;
import org.jboss.resteasy.client.exception.mapper.ApacheHttpClient4ExceptionMapper;

/**
 * SWAK Web Serviceのプロキシ生成.<br>
 * JAX-RSの注釈を持たないインターフェイスの呼び出しを、サーバーの {@code POST {baseUri}/{インターフェイス名}/{メソッド名}}
 * (引数はJSON)に変換します。
 */
public final class ProxyFactory {

    /** 空の注釈配列 */
    private static final Annotation[] EMPTY = new Annotation[0];

    /**
     * コンストラクタ.<br>
     */
    private ProxyFactory() {
    }

    /**
     * プロキシ作成.<br>
     *
     * @param <T> インターフェイスの型
     * @param interfaceClass インターフェイス
     * @param baseUri サーバーのベースURI
     * @return プロキシ
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(final Class<T> interfaceClass, final String baseUri) {
        return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(),
                new Class[] {interfaceClass}, new AbstractInvocationHandler() {

                    @Override
                    protected Object handleInvocation(Object proxy, Method method, Object[] args) {
                        // With baseUri B, interface a.b.Svc and method find, this posts to
                        // B/a.b.Svc/find. Overloads of one name share a URI, and
                        // AbstractInvocationHandler answers equals, hashCode and toString locally.
                        return post(baseUri + "/" + interfaceClass.getName() + "/" + method.getName(),
                                method, args);
                    }
                });
    }

    /**
     * リモート呼び出し.<br>
     * 400以上のステータスは {@link ClientResponseFailure}、接続の失敗は RESTEasy のクライアント例外になります。
     *
     * @param uri 呼び出し先URI
     * @param method 呼び出したメソッド
     * @param args 引数
     * @return 戻り値
     */
    private static Object post(String uri, Method method, Object[] args) {
        ClientRequest request = new ClientRequest(UriBuilder.fromUri(uri),
                ClientRequest.getDefaultExecutor(), SwakResteasyProviderFactory.getInstance());
        request.accept(MediaType.APPLICATION_JSON_TYPE);
        if (args != null && args.length > 0) {
            // Only args[0] becomes the body. It is written with the declared parameter type and
            // generic type, so a List<Foo> keeps its element type.
            request.body(MediaType.APPLICATION_JSON_TYPE, args[0], method.getParameterTypes()[0],
                    method.getGenericParameterTypes()[0], EMPTY);
        }

        ClientResponse<?> response;
        try {
            response = request.post();
        } catch (Exception e) {
            // Converts transport exceptions from the HTTP client into RESTEasy client exceptions.
            throw new ApacheHttpClient4ExceptionMapper().toException(e);
        }
        if (response.getStatus() >= 400) {
            throw new ClientResponseFailure(response);
        }
        if (method.getReturnType() == void.class || response.getStatus() == 204) {
            // The body is not read on this path, so the connection has to be released explicitly.
            response.releaseConnection();
            return null;
        }
        return response.getEntity(method.getReturnType(), method.getGenericReturnType());
    }
}
