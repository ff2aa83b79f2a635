/*
 * Replaces RESTEasy's injector factory so resource methods get SwakMethodInjector and @PathParam
 * values go through SwakPathParamInjector, and both record the call target in InvokerContext. A
 * parameter request with no type and no generic type yields a MessageBodyInjector that reads the
 * body for the target method.
 */
package jp.co.ixdenix.swak.webservice.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import javax.ws.rs.PathParam;

import org.jboss.resteasy.core.InjectorFactoryImpl;
import org.jboss.resteasy.core.ValueInjector;
import org.jboss.resteasy.spi.MethodInjector;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.util.FindAnnotation;

/**
 * SWAKのProvider用インジェクタファクトリークラスです。<br>
 * <p>
 * リクエストを解析して、SWAKフローに乗せるSWAKMethodInjectorと、パスパラメーターを取得するSWAKPathParamInjectorを生成します.<br>
 */
public class InjectorFactory extends InjectorFactoryImpl {

    /** ResteasyProviderFactory */
    private ResteasyProviderFactory providerFactory;


    public InjectorFactory(ResteasyProviderFactory factory) {
        super(factory);
        // Kept so it can be passed to the injectors this class builds.
        providerFactory = factory;
    }

    /**
     * SWAKMethodInjectorを生成します.<br>
     */
    public MethodInjector createMethodInjector(Class root, Method method) {
        return new SwakMethodInjector(root, method, providerFactory);
    }

    /**
     * 呼び出し先インジェクタを取得します。
     */
    public ValueInjector createParameterExtractor(Class injectTargetClass,
            AccessibleObject injectTarget, Class type, Type genericType,
            Annotation[] annotations, boolean useDefault) {
        PathParam uriParam;

        // Checked first, so any @PathParam parameter uses SwakPathParamInjector, with no default
        // value and encoding off.
        if ((uriParam = FindAnnotation
                .findAnnotation(annotations, PathParam.class)) != null) {
            return new SwakPathParamInjector(type, genericType, injectTarget,
                    uriParam.value(), null, false, annotations, providerFactory);
        } else if (type != null && genericType != null) {
            // Ordinary typed parameters keep RESTEasy's default handling.
            return super.createParameterExtractor(injectTargetClass,
                    injectTarget, type, genericType, annotations, useDefault);
        }

        // Reached only when type or genericType is null, as with the extra slot SwakMethodInjector
        // asks for; without useDefault, null is returned.
        if (useDefault) {
            return new MessageBodyInjector(injectTargetClass, injectTarget,
                    type, genericType, annotations, providerFactory);
        }

        return null;
    }
}
