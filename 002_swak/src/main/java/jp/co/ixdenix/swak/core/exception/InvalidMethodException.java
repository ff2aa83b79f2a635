/*
 * Reports a rejected method under ESCR023, passing the declaring class's simple name, a readable
 * signature and the reason as the three message arguments.
 */
package jp.co.ixdenix.swak.core.exception;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.lang.reflect.Method;
import java.util.Arrays;

public class InvalidMethodException extends CoreRuntimeException {

    private static final long serialVersionUID = -9053657395842032312L;


    public InvalidMethodException(final Method method, final String reason) {
        super("ESCR023", method.getDeclaringClass().getSimpleName(), getMethodSignature(method), reason);
    }


    public InvalidMethodException(final Throwable cause, final Method method, final String reason) {
        super(cause, "ESCR023", method.getDeclaringClass().getSimpleName(), getMethodSignature(method), reason);
    }
    
    /**
     * Joins simple type names into "return name(params)": a method String find(int, List) gives
     * "String find(int, List)", and one with no parameters gives an empty pair of parentheses.
     */
    private static String getMethodSignature(final Method method) {
        return method.getReturnType().getSimpleName() + " " + method.getName() + "(" + Joiner.on(", ").join(Iterables.transform(Arrays.asList(method.getParameterTypes()),  new Function<Class<?>, String>() {
            @Override
            public String apply(final Class<?> paramType) {
                return paramType.getSimpleName();
            }            
        })) + ")";
    }
}
