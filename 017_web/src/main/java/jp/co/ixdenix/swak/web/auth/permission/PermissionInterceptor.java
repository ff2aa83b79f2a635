/*
 * Method interceptor that gathers the role names declared by @Roles on the called method and,
 * where needed, on its declaring class, hands them to PermissionManager for checking, and only
 * then proceeds with the call. Because proceed comes last, any exception from the check leaves the
 * target method uncalled. The single shared INSTANCE holds no state between calls.
 */
package jp.co.ixdenix.swak.web.auth.permission;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * 権限チェック用代行処理を行う<br>
 * イントセプター.
 */
public class PermissionInterceptor implements MethodInterceptor {

    /**
     * インスタンス.
     */
    public static final PermissionInterceptor INSTANCE = new PermissionInterceptor();

    /*
     * コンストラクタ.
     */
    private PermissionInterceptor() {
    }

    /**
     * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
     */
    @Override
    public Object invoke(final MethodInvocation invocation) throws Throwable {

        final Method method = invocation.getMethod();

        final List<String> roles = new ArrayList<String>();
        Roles roleAnnotation = null;
        if (method.isAnnotationPresent(Roles.class)) {
            roleAnnotation = method.getAnnotation(Roles.class);
            if (roleAnnotation.value().length == 0) {
                throw new IllegalStateException("the roles is empty.");
            }
            for (final String role : roleAnnotation.value()) {
                roles.add(role);
            }
        }

        // Class roles are read only when the method has no @Roles or its @Roles sets merge; method
        // {"foo"} with merge under class {"hoge"} gives ["foo","hoge"], and without merge gives
        // just ["foo"].
        if (roleAnnotation == null || roleAnnotation.merge()) {
            final Class<?> clazz = method.getDeclaringClass();
            if (clazz.isAnnotationPresent(Roles.class)) {
                roleAnnotation = clazz.getAnnotation(Roles.class);
                if (roleAnnotation.value().length == 0) {
                    throw new IllegalStateException("the roles is empty.");
                }
                for (final String role : roleAnnotation.value()) {
                    roles.add(role);
                }
            }
        }

        // With no @Roles on either the method or the class, an empty array is still passed to the
        // check.
        PermissionManager.instance().inspect(roles.toArray(new String[roles.size()]));

        return invocation.proceed();
    }
}
