/*
 * Reads the request body as the argument of the method the request targets, not of the resource
 * method that declares this injector. It takes the class and method names that
 * SwakPathParamInjector stored in InvokerContext, loads the class, and finds the method by name.
 * It stores both back into InvokerContext for Controller and resolves the first parameter's type
 * to pick a MessageBodyReader. Server reader interceptors are bound per declaring class and target
 * and rebound when the registry changes.
 */
package jp.co.ixdenix.swak.webservice.core;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.MessageBodyReader;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;

import org.jboss.resteasy.core.MessageBodyParameterInjector;
import org.jboss.resteasy.core.interception.InterceptorRegistry;
import org.jboss.resteasy.core.interception.ServerMessageBodyReaderContext;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.NotFoundException;
import org.jboss.resteasy.spi.ReaderException;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.spi.interception.MessageBodyReaderInterceptor;
import org.jboss.resteasy.util.Types;
import org.slf4j.Logger;

/**
 * コントローラーの引数オブジェクトを取得するクラスです。<br>
 * <p>
 * 呼び出し先のクラス/メソッドを検索し、その引数の型でリクエストボディを読み込みます。<br>
 */
public class MessageBodyInjector extends MessageBodyParameterInjector {

    /** ロガー */
    private static final Logger logger = LoggerFactory
            .getLogger(MessageBodyInjector.class);

    /** annotations */
    private Annotation[] annotations;
    /** factory */
    private ResteasyProviderFactory factory;
    /** declaringClass */
    private Class<?> declaringClass;
    /** target */
    private AccessibleObject target;
    /** interceptors */
    private MessageBodyReaderInterceptor[] interceptors;

    /**
     * コンストラクタ.
     * @param pDeclaringClass 宣言クラス
     * @param pTarget ターゲット
     * @param pType タイプ
     * @param pGenericType ジェネリックタイプ
     * @param pAnnotations アノテーション
     * @param pFactory resteasyFactory
     */
    public MessageBodyInjector(Class<?> pDeclaringClass,
            AccessibleObject pTarget, Class<?> pType, Type pGenericType,
            Annotation[] pAnnotations, ResteasyProviderFactory pFactory) {
        // inject below works out the body type per request and does not use the type passed to the
        // superclass here.
        super(pDeclaringClass, pTarget, MessageBodyInjector.class,
                pGenericType, pAnnotations, pFactory);
        this.annotations = pAnnotations;
        this.factory = pFactory;
        this.declaringClass = pDeclaringClass;
        this.target = pTarget;
        this.interceptors = factory.getServerMessageBodyReaderInterceptorRegistry()
                .bind(this.declaringClass, this.target);
    }

    @Override
    public void registryUpdated(InterceptorRegistry pRegistry) {
        super.registryUpdated(pRegistry);
        // Rebinds so interceptors added or removed after construction apply to later reads.
        this.interceptors = factory.getServerMessageBodyReaderInterceptorRegistry()
                .bind(declaringClass, target);
    }

    /**
     * インジェクションを行います。<br>
     * @param pRequest HTTPリクエスト
     * @param pResponse HTTPレスポンス
     * @return 取得オブジェクト
     */
    public Object inject(HttpRequest pRequest, HttpResponse pResponse) {
        try {
            Type runtimeGenericType = null;
            Class<?> runtimeType = null;
            Class<?> invokeClass = null;
            try {
                // Needs the class path parameter to have been injected earlier in the same
                // request; a name that cannot be loaded becomes NotFoundException.
                invokeClass = ClassUtils
                        .loadClass(InvokerContext.getClassName());
                InvokerContext.setClazz(invokeClass);
            } catch (ClassNotFoundException e) {
                logger.trace(e.getMessage());
                throw new NotFoundException(e.getMessage());
            }

            Method invokeMethod = null;
            // getMethods covers public methods, inherited ones included, and the first one with a
            // matching name wins; with overloads, the JDK does not specify which one comes first.
            for (Method m : invokeClass.getMethods()) {
                if (m.getName().equals(InvokerContext.getMethodName())) {
                    invokeMethod = m;
                    break;
                }
            }

            if (invokeMethod == null) {
                logger.trace("{}#{} is not found.",
                        InvokerContext.getClassName(),
                        InvokerContext.getMethodName());
                throw new NotFoundException(InvokerContext.getClassName()
                        + "#" + InvokerContext.getMethodName()
                        + " is not found.");
            }
            InvokerContext.setMethod(invokeMethod);

            Type[] genericParameterTypes = invokeMethod
                    .getGenericParameterTypes();
            // With no parameters no body is read, and Controller then calls the method with no
            // argument.
            if (genericParameterTypes.length == 0) {
                return null;
            }

            // 型変数の場合は呼び出し先クラスから実際の型を解決する
            if (genericParameterTypes[0] instanceof TypeVariable<?>) {
                // Example: for handle(T) declared in a generic superclass, and a target class that
                // binds T to Order, the body is read as Order.
                runtimeGenericType = Types.getActualValueOfTypeVariable(
                        invokeClass,
                        (TypeVariable<?>) genericParameterTypes[0]);
                runtimeType = Types.getRawType(runtimeGenericType);
            } else {
                // The declared class and generic type of the first parameter are used directly;
                // any further parameters never get a body value.
                runtimeType = invokeMethod.getParameterTypes()[0];
                runtimeGenericType = genericParameterTypes[0];
            }

            MessageBodyReader<?> reader;
            // The reader is chosen from the request's Content-Type together with the resolved
            // types.
            MediaType mediaType = pRequest.getHttpHeaders().getMediaType();
            reader = factory.getMessageBodyReader(runtimeType,
                    runtimeGenericType, annotations, mediaType);

            // With no reader for this type and media type, null becomes the argument.
            if (reader == null) {
                return null;
            }
            // The request stream is closed once the reader and interceptors finish.
            try (InputStream is = pRequest.getInputStream();) {
                ServerMessageBodyReaderContext ctx = new ServerMessageBodyReaderContext(
                        interceptors, reader, runtimeType, runtimeGenericType,
                        annotations, mediaType,
                        pRequest.getHttpHeaders().getRequestHeaders(), is,
                        pRequest);
                return ctx.proceed();
            }
        } catch (Exception e) {
            // Anything that is not already a ReaderException is wrapped in one, so callers see a
            // single failure type.
            if (e instanceof ReaderException) {
                throw (ReaderException) e;
            }
            throw new ReaderException(e);
        }
    }

}
