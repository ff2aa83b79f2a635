/*
 * Hands out slf4j Logger proxies, one per logger name, cached in a static map. Each proxy forwards
 * every call to the real slf4j logger after editMessage prefixes the first String argument with
 * TraceInterceptor's current nesting string. Every message logged through these loggers is
 * therefore indented to the depth TraceInterceptor tracks, as when ThreadScope.end raises the
 * level around its list of entries.
 */
package jp.co.ixdenix.swak.core.logger;

import com.google.common.reflect.AbstractInvocationHandler;
import com.google.common.reflect.Reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;

import org.slf4j.Logger;

/**
 * ロガーを生成するファクトリークラスです。
 */
public class LoggerFactory {

    /**
     * Logger と ロガー名の紐付きを保持するマップ
     */
    private static final Map<String, Logger> loggerMap = new HashMap<String, Logger>();

    /**
     * コンストラクタ
     */
    public LoggerFactory() {
    }

    /**
     * 引数のインスタンスの型名から ロガーを取得します。
     * @param obj インスタンス
     * @return ロガー
     */
    public static Logger getLogger(Object obj) {
        return getLogger(obj.getClass().getName());
    }

    /**
     * 引数のクラス名から ロガーを取得します。
     * @param pClass クラス
     * @return ロガー
     */
    public static Logger getLogger(Class<?> pClass) {
        return getLogger(pClass.getName());
    }

    /**
     * 引数の名前から ロガーを取得します。
     * @param pName ロガー名
     * @return ロガー
     */
    public static synchronized Logger getLogger(final String pName) {
        // The method is synchronized on the class, which guards the HashMap; asking again for the
        // same name returns the same proxy.
        if (loggerMap.containsKey(pName)) {
            return loggerMap.get(pName);
        } else {
            final Logger loggerImpl = org.slf4j.LoggerFactory.getLogger(pName);
            InvocationHandler handler = new AbstractInvocationHandler() {
                @Override
                protected Object handleInvocation(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable {
                    // AbstractInvocationHandler answers equals, hashCode and toString itself;
                    // every other Logger method is invoked on the real logger with the edited
                    // arguments.
                    return pMethod.invoke(loggerImpl, editMessage(pArgs));
                }
            };

            Logger loggerProxy = Logger.class.cast(Reflection.newProxy(Logger.class, handler));
            loggerMap.put(pName, loggerProxy);

            return loggerProxy;
        }
    }

    /**
     * ログメッセージを編集します。
     * <p>
     * 最初の文字列引数の先頭に TraceInterceptor のネストレベルに応じたインデントを付与します。
     * @param pArgs ログメッセージ
     * @return 編集後のログメッセージ
     */
    static Object[] editMessage(Object[] pArgs) {
        if (pArgs == null) {
            return null;
        }
        List<Object> argList = new ArrayList<Object>(pArgs.length);
        boolean first = true;
        for (Object arg : pArgs) {
            // Only the first String argument is prefixed. With prefix "  ", trace("{} : {}", k, v)
            // logs "  {} : {}", and with a Marker first, the format string after it is the one
            // prefixed.
            if (first && arg instanceof String) {
                first = false;
                argList.add(TraceInterceptor.getNestingString() + (String) arg);
            } else {
                argList.add(arg);
            }
        }
        // The result has the same length and order as pArgs.
        Object[] newArgs = new Object[pArgs.length];
        return argList.toArray(newArgs);
    }
}
