/*
 * Builds client objects for web API interfaces as JDK dynamic proxies whose handlers, on every
 * method call, resolve a base URI, build a fresh client object for it through a ProxyFactory and
 * forward the call through remoteInvoke. create asks ProxyClassProvider for a target class and
 * picks one of three paths: a direct proxy, a proxy that re-dispatches to a second interface, or
 * an instance from SWAKInjector. The base URI comes first from a @BaseURI annotation, then from an
 * explicit argument where one is given, then from the injected WEBSERVICE_BASE_URI value.
 * remoteInvoke turns connection failures, HTTP 404 and any other error into WebServiceException
 * types.
 */
package jp.co.ixdenix.swak.webservice.client.factory;

import com.google.common.reflect.AbstractInvocationHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.webservice.client.annotations.BaseURI;
import jp.co.ixdenix.swak.webservice.client.exception.ConnectFailedException;
import jp.co.ixdenix.swak.webservice.client.exception.ServiceNotFoundException;
import jp.co.ixdenix.swak.webservice.client.exception.WebServiceException;

import org.jboss.resteasy.client.ClientResponseFailure;
import org.jboss.resteasy.client.ProxyFactory;
import org.jboss.resteasy.client.exception.ResteasyHttpHostConnectException;

/**
 * Web APIクライアント生成.<br>
 * 
 * 
 */
@Singleton
public class ClientFactory {

    /**
     * Web ServiceのベースURI.<br>
     */
    @Inject
    @Named("WEBSERVICE_BASE_URI")
    String baseUri;

    /**
     * プロキシクラスのプロバイダ.<br>
     */
    @Inject
    private ProxyClassProvider provider;

    /**
     * Web API実装をラッピングしたプロキシ作成.<br>
     * 
     * @param <I> プロキシのインターフェイス型
     * @param interfaceClass プロキシのインターフェイス
     * @return Web APIのプロキシインスタンス
     */
    @SuppressWarnings("unchecked")
    public <I> I create(Class<I> interfaceClass) {
        // ProxyClassProvider as shown returns its argument unchanged, which leads to create0; a
        // different result selects one of the other two paths.
        Class<?> proxyClass = provider.getProxyClass(interfaceClass);

        if (interfaceClass == proxyClass) {
            return create0(interfaceClass);
        } else {
            // A different interface becomes the target the calls are re-dispatched to; a concrete
            // class is instead taken from SWAKInjector and returned as I, so it is expected to
            // implement interfaceClass.
            if (proxyClass.isInterface()) {
                return create(interfaceClass, proxyClass);
            } else {
                return (I) SWAKInjector.getInstance(proxyClass);
            }
        }
    }

    /**
     * プロキシ作成.<br>
     * クライアント側のJavaインターフェイスを直接生成.
     * 
     * <pre>
     * {@code public interface Echo {
     * @GET @Produces(MediaType.TEXT_PLAIN) @Consumes(MediaType.TEXT_PLAIN)
     *      public String echo(@QueryParam("p") String p); }
     * 
     * BaseURIをサーバーに対して付加するので、「/」で終わらせないこと。PathParamでのURI変換もをサポート。
     * 
     * 生成例： Echo echo = ProxyFactory.create(Echo.class);
     * System.out.println(echo.echo("Hello World!"));}
     * </pre>
     * サーバーのデフォルトのBaseURIを使用する場合。
     * 
     * @param <I> プロキシのインターフェイス型
     * @param interfaceClass プロキシのインターフェイス
     * @return プロキシオブジェクト
     */
    public <I> I createEx(Class<I> interfaceClass) {
        // With a null proxyBaseURI, only @BaseURI or the injected baseUri can supply the URI.
        return createEx(null, interfaceClass);
    }

    /**
     * プロキシ作成.<br>
     * クライアント側のJavaインターフェイスを直接生成.
     * 
     * <pre>
     * {@code public interface Echo {
     * @GET @Produces(MediaType.TEXT_PLAIN) @Consumes(MediaType.TEXT_PLAIN)
     *      public String echo(@QueryParam("p") String p); }
     * 
     * BaseURIをサーバーに対して付加するので、「/」で終わらせないこと。PathParamでのURI変換もをサポート。
     * 
     * 生成例： Echo echo = ProxyFactory.create(Echo.class);
     * System.out.println(echo.echo("Hello World!"));}
     * </pre>
     * 
     * @param <I> プロキシのインターフェイス型
     * @param proxyBaseURI プロキシのベースURI
     * @param interfaceClass プロキシのインターフェイス
     * @return プロキシオブジェクト
     */
    @SuppressWarnings("unchecked")
    public <I> I createEx(String proxyBaseURI, Class<I> interfaceClass) {
        // Guava's AbstractInvocationHandler answers equals, hashCode and toString itself, so only
        // the interface's other methods reach the remote service, and nothing is cached between
        // calls.
        return (I) Proxy.newProxyInstance(interfaceClass.getClassLoader(),
                new Class[] {interfaceClass}, new AbstractInvocationHandler() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public Object handleInvocation(Object proxy, Method method, Object[] args)
                            throws Throwable {
                        String actualBaseURI;
                        
                        actualBaseURI = getBaseURI(interfaceClass);
                        // Precedence is @BaseURI, then proxyBaseURI, then baseUri; for example,
                        // with no annotation and a null argument, baseUri is used.
                        actualBaseURI = (actualBaseURI == null) ?
                            proxyBaseURI : actualBaseURI ;
                        actualBaseURI = (actualBaseURI == null) ?
                            baseUri : actualBaseURI;
                            
                        // This is RESTEasy's ProxyFactory, whereas create0 uses the framework's
                        // core ProxyFactory.
                        I proxyObject = ProxyFactory.create(interfaceClass, actualBaseURI);
                        return remoteInvoke(method, proxyObject, args);
                    }
                });
    }

    /**
     * プロキシ作成.<br>
     * クライアント側のJavaインターフェイスを直接生成.
     * 
     * <pre>
     * {@code public interface Echo {
     * @GET @Produces(MediaType.TEXT_PLAIN) @Consumes(MediaType.TEXT_PLAIN)
     *      public String echo(@QueryParam("p") String p); }
     * 
     * BaseURIをサーバーに対して付加するので、「/」で終わらせないこと。PathParamでのURI変換もをサポート。
     * 
     * 生成例： Echo echo = ProxyFactory.create(Echo.class);
     * System.out.println(echo.echo("Hello World!"));}
     * </pre>
     * サーバーのデフォルトのBaseURIを使用する場合。
     * 
     * @param <I> プロキシのインターフェイス型
     * @param interfaceClass プロキシのインターフェイス
     * @return プロキシオブジェクト
     */
    @SuppressWarnings("unchecked")
    private <I> I create0(Class<I> interfaceClass) {
        // Same per-call pattern as createEx but without an explicit URI, so only @BaseURI on
        // interfaceClass or the injected baseUri applies.
        return (I) Proxy.newProxyInstance(interfaceClass.getClassLoader(),
                new Class[] {interfaceClass}, new AbstractInvocationHandler() {

                    @Override
                    public Object handleInvocation(Object proxy, Method method, Object[] args)
                            throws Throwable {
                        String actualBaseURI;
                        
                        actualBaseURI = getBaseURI(interfaceClass);
                        actualBaseURI = (actualBaseURI == null) ?
                            baseUri : actualBaseURI;
                            
                        I proxyObject = jp.co.ixdenix.swak.webservice.client.core.ProxyFactory.create(
                                interfaceClass, actualBaseURI);
                        return remoteInvoke(method, proxyObject, args);
                    }
                });
    }

    /**
     * Web API実装をラッピングしたプロキシ作成.<br>
     * 
     * @param <I> プロキシのインターフェイス型
     * @param interfaceClass プロキシのインターフェイス
     * @param proxyInterfaceClass プロキシが持つインターフェイス
     * @return Web APIのプロキシインスタンス
     */
    @SuppressWarnings("unchecked")
    private <I> I create(final Class<I> interfaceClass, final Class<?> proxyInterfaceClass) {
        // The returned proxy exposes interfaceClass, but each call is served by a client built
        // from proxyInterfaceClass and matched by method name and parameter types.
        return (I) Proxy.newProxyInstance(interfaceClass.getClassLoader(),
                new Class[] {interfaceClass}, new AbstractInvocationHandler() {

                    @Override
                    public Object handleInvocation(Object proxy, Method method, Object[] args)
                            throws Throwable {

                        String actualBaseURI;
                        
                        // An annotation on proxyInterfaceClass beats one on interfaceClass, which
                        // beats baseUri; for example, when only interfaceClass is annotated, its
                        // value is used.
                        actualBaseURI = getBaseURI(proxyInterfaceClass);
                        actualBaseURI = (actualBaseURI == null) ?
                            getBaseURI(interfaceClass) : actualBaseURI;
                        actualBaseURI = (actualBaseURI == null) ?
                            baseUri : actualBaseURI;
                        
                        // JAX-RSインターフェイスで生成し直す
                        Object proxyObject = ProxyFactory.create(
                                proxyInterfaceClass, actualBaseURI);
                        // getMethod finds only public methods with the same name and exactly the
                        // same parameter types; when none exists, NoSuchMethodException leaves the
                        // handler without passing through remoteInvoke's mapping.
                        Method m = proxyInterfaceClass.getMethod(method.getName(),
                                method.getParameterTypes());

                        // Method.invoke needs a method of the target's own type, so the matching
                        // method from proxyInterfaceClass is used rather than the one called on
                        // interfaceClass.
                        return remoteInvoke(m, proxyObject, args);
                    }
                });
    }

    /**
     * リモート呼び出し.<br>
     * 
     * @param m 呼び出すメソッド
     * @param obj サービスオブジェクト
     * @param args 引数
     * @return 戻り値
     */
    static Object remoteInvoke(Method m, Object obj, Object[] args) {

        // Catching Throwable means reflection errors such as IllegalArgumentException, and Errors
        // too, end up as WebServiceException.
        try {
            return m.invoke(obj, args);

        } catch (Throwable e) {
            Throwable th = e;
            // Reflection wraps whatever the target throws in InvocationTargetException, so it is
            // unwrapped before the type checks.
            if (th instanceof InvocationTargetException) {
                th = th.getCause();
            }
            // ConnectFailedException and ServiceNotFoundException are created without a cause, so
            // the RESTEasy exception is not kept.
            if (th instanceof ResteasyHttpHostConnectException) {
                throw new ConnectFailedException();
            }
            if (th instanceof ClientResponseFailure) {
                ClientResponseFailure cf = (ClientResponseFailure) th;
                // Only status 404 is singled out; a 500 response, for example, falls through to
                // WebServiceException with the failure as its cause.
                if (cf.getResponse().getStatus() == 404) {
                    throw new ServiceNotFoundException();
                }
            }
            throw new WebServiceException(th);
        }
    }

    static String getBaseURI(Class<?> interfaceClass)
    {
        if (interfaceClass.isAnnotationPresent(BaseURI.class))
        {
            return interfaceClass.getAnnotation(BaseURI.class).value();
        }
        else
        {
            return null;
        }
    }
}
