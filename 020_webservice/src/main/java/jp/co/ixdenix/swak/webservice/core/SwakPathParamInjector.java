/*
 * Path parameter injector that also records the class and method path values in InvokerContext,
 * where later steps use them to find the target method.
 */
package jp.co.ixdenix.swak.webservice.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Type;

import org.jboss.resteasy.core.PathParamInjector;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.ResteasyProviderFactory;

/**
 * パスパラメータインジェクタークラスです。<br>
 * <p>
 * リクエストのパスからクラス・メソッドを取得します。<br>
 */
public class SwakPathParamInjector extends PathParamInjector {

    /** パラメータ名 */
    private String paramName;

    /**
     * コンストラクタ.
     */
    public SwakPathParamInjector(Class type, Type pGenericType,
            AccessibleObject pTarget, String pParamName, String pDefaultValue,
            boolean pEncode, Annotation[] pAnnotations,
            ResteasyProviderFactory pFactory) {
        super(type, pGenericType, pTarget, pParamName, pDefaultValue, pEncode,
                pAnnotations, pFactory);
        this.paramName = pParamName;
    }

    @Override
    public Object inject(HttpRequest pRequest, HttpResponse pResponse) {
        // The value comes from the superclass, and recording it does not change what is returned.
        Object o = super.inject(pRequest, pResponse);
        // Only the parameters named class and method are recorded, as strings, and others pass
        // through unchanged. Example: /OrderService/find records OrderService and find.
        if (Constants.PATH_PARAM_CLASS.equals(paramName)) {
            InvokerContext.setClassName(o.toString());
        } else if (Constants.PATH_PARAM_METHOD.equals(paramName)) {
            InvokerContext.setMethodName(o.toString());
        }
        return o;
    }
}
