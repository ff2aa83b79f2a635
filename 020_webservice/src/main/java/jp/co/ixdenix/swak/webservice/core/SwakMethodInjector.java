/*
 * Adds one hidden trailing parameter to each resource method: a body injector placed after the
 * real parameters. Its value is moved into InvokerContext instead of being passed to the resource
 * method.
 */
package jp.co.ixdenix.swak.webservice.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.jboss.resteasy.core.MethodInjectorImpl;
import org.jboss.resteasy.core.ValueInjector;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.ResteasyProviderFactory;

/**
 * SWAKフロー用のクラスです。<br>
 * <p>
 * 末尾にリクエストボディ用のインジェクタを追加し、その値を{@link InvokerContext}に保持します。<br>
 */
public class SwakMethodInjector extends MethodInjectorImpl {

    /**
     * 空のアノテーション配列
     */
    private static final Annotation[] EMPTY = new Annotation[0];

    /**
     * コンストラクタ
     * @param pRoot クラス
     * @param pMethod メソッド
     * @param pFactory resteasyFactory
     */
    public SwakMethodInjector(Class pRoot, Method pMethod,
            ResteasyProviderFactory pFactory) {
        super(pRoot, pMethod, pFactory);

        // The extra injector goes last, so when RESTEasy injects in array order, the path
        // parameters that set the class and method names are read before the body.
        ValueInjector[] vis = new ValueInjector[params.length + 1];
        System.arraycopy(params, 0, vis, 0, params.length);
        vis[params.length] = pFactory.getInjectorFactory()
                .createParameterExtractor(pRoot, pMethod, null, null, EMPTY);
        params = vis;
    }

    /**
     * 引数の取得・設定を行います.
     */
    @Override
    public Object[] injectArguments(HttpRequest pInput,
            HttpResponse pResponse) {
        Object[] superResult = super.injectArguments(pInput, pResponse);
        // Example: for dispatch's two path parameters, superResult is [class, method, body];
        // [class, method] is returned and body is stored.
        Object[] result = new Object[superResult.length - 1];
        System.arraycopy(superResult, 0, result, 0, superResult.length - 1);
        InvokerContext.setValue(superResult[superResult.length - 1]);
        return result;
    }
}
