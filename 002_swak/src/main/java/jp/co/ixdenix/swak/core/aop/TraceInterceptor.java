/*
 * Wraps intercepted method calls so that trace-level entry and exit lines go to a logger named
 * after the target class. The lines carry the argument values, the return value or thrown
 * exception, and the elapsed time. Each thread keeps two ThreadLocal values: a stack of nanosecond
 * start times, so that nested intercepted calls each time themselves, and a string of nest marks
 * that tracks call depth. invoke raises the depth before proceeding and lowers it in finally; when
 * the depth is back at zero, a line separator ends the outermost exit line. objectsToString and
 * objectToString render values, with special forms for strings, arrays, byte arrays and large
 * collections. The static elapsed-time and nesting helpers are public, so other code can read or
 * reset the same per-thread depth.
 */
package jp.co.ixdenix.swak.core.aop;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Stack;

import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.resource.ResourceUtil;
import jp.co.ixdenix.swak.core.util.ProxyAnalyzer;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;

/**
 * TraceInterceptor is interceptor for trace log.
 */
public class TraceInterceptor implements MethodInterceptor {

    /** Logger. */
    private static final Logger log = LoggerFactory
            .getLogger(TraceInterceptor.class);

    /** Singleton. */
    public static final TraceInterceptor instance = new TraceInterceptor();

    /** {@link ProxyAnalyzer}. */
    private static final ProxyAnalyzer proxyAnalyzer = ProxyAnalyzer.instance;

    /** Hold startTime(ThreadLocal) */
    private static final ThreadLocal<Stack<Long>> tlMethodStartTimeStack = new ThreadLocal<Stack<Long>>() {
        // Gives each thread its own empty stack on the first get(), and again after remove() has
        // cleared it.
        @Override
        protected Stack<Long> initialValue() {
            return new Stack<Long>();
        }
    };

    /**
     * Per-thread nest string; null means depth zero. decrementNestingLevel strips one character
     * per level, so the string's length matches the depth while the nest mark is a single
     * character.
     */
    private static final ThreadLocal<String> tlNestingLevelString = new ThreadLocal<String>();

    /**
     * Message Resource.
     */
    private static final ResourceBundle messageResource = ResourceUtil
            .getMessageResource(TraceInterceptor.class, Locale.getDefault());

    /** メソッド開始マーク. */
    private static final String MSG_METHOD_START_MARK = messageResource
            .getString("traceIntercepter.methodStartMark");

    /** メソッドネストマーク. */
    private static final String MSG_METHOD_NEST_MARK = messageResource
            .getString("traceIntercepter.methodNestMark");

    /** メソッド終了マーク. */
    private static final String MSG_METHOD_END_MARK = messageResource
            .getString("traceIntercepter.methodEndMark");

    /** ナノ秒. */
    private static final String MSG_NANO_SECONEDS = messageResource
            .getString("traceIntercepter.logMessage.nanoSeconds");

    /** マイクロ秒. */
    private static final String MSG_MICRO_SECONEDS = messageResource
            .getString("traceIntercepter.logMessage.microSeconds");

    /** ミリ秒. */
    private static final String MSG_MILLI_SECONEDS = messageResource
            .getString("traceIntercepter.logMessage.milliSeconds");

    /** 秒. */
    private static final String MSG_SECONEDS = messageResource
            .getString("traceIntercepter.logMessage.seconds");

    /** Line separator. */
    private static final String LINE_SEPARATOR = System
            .getProperty("line.separator");

    /**
     * Private constructor.
     */
    private TraceInterceptor() {
    }

    /**
     * Returns the invocation's result unchanged or rethrows its failure; tracing only adds log
     * lines and per-thread timing and depth bookkeeping around proceed().
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Object invoke(MethodInvocation pInvocation) throws Throwable {
        Method targetMethod = pInvocation.getMethod();
        Class<?> targetClass;
        // With no target object, the method's declaring class stands in for the runtime class.
        if (pInvocation.getThis() == null) {
            targetClass = targetMethod.getDeclaringClass();
        } else {
            targetClass = pInvocation.getThis().getClass();
        }
        // The reduced class names the logger and is also the class checked for the annotation, for
        // Runnable and for the method-name prefix.
        targetClass = proxyAnalyzer.reduce(targetClass);
        Logger logger = LoggerFactory.getLogger(targetClass);

        // 除外対象およびRunnable#run()はトレースしない
        if (!logger.isTraceEnabled()
                || targetClass.isAnnotationPresent(ExcludeTraceLog.class)
                || targetMethod.isAnnotationPresent(ExcludeTraceLog.class)
                || (targetMethod.getReturnType().equals(void.class)
                        && targetMethod.getParameterTypes().length == 0
                        && targetMethod.getName().equals("run") && Runnable.class
                        .isAssignableFrom(targetClass))) {
            // Skipped calls touch neither the depth nor the timing stack, so they add no nest
            // level for traced calls made inside them.
            return pInvocation.proceed();
        }

        // Gives labels such as "OrderService#save" for every entry and exit line of this call.
        String methodName = targetClass.getSimpleName() + "#"
                + targetMethod.getName();

        // A no-argument method logs "name()"; otherwise the arguments are joined with ", ", e.g.
        // "name('a', 3)".
        if (targetMethod.getParameterTypes().length == 0) {
            logger.trace(MSG_METHOD_START_MARK + " {}()", methodName);
        } else {
            logger.trace(
                    MSG_METHOD_START_MARK + " {}({})",
                    methodName,
                    objectsToString(pInvocation.getArguments()));
        }

        Throwable throwable = null;
        Object result = null;
        // The depth is raised before proceed so that traced calls made inside see a deeper level.
        incrementNestingLevel();
        long startTime = 0, endTime = 0;
        try {
            // The push is inside try so that finally's pop always has a matching entry; nested
            // invokes push and pop their own entries in LIFO order.
            tlMethodStartTimeStack.get().push(System.nanoTime());
            result = pInvocation.proceed();
        } catch (Throwable t) {
            // Unwraps a reflective wrapper so that the logged and rethrown exception is the
            // target's own.
            if (t instanceof InvocationTargetException) {
                throwable = t.getCause();
            } else {
                throwable = t;
            }
        } finally {
            // Runs on success and on failure; endTime is read only after proceed has finished.
            decrementNestingLevel();
            endTime = System.nanoTime();
            startTime = tlMethodStartTimeStack.get().pop();
            // Dropping the empty stack clears the thread's entry, and the next get() builds a
            // fresh one through initialValue.
            if (tlMethodStartTimeStack.get().size() == 0) {
                tlMethodStartTimeStack.remove();
            }
        }

        if (throwable != null) {
            String message = String.format(MSG_METHOD_END_MARK
                    + " %s : throwed %s - %s", methodName, throwable.getClass()
                    .getSimpleName(), throwable.getMessage());

            // Only the simple name is compared, so a class named BizLogicException in any package
            // is logged without its stack trace, while every other exception is logged with it.
            if (!throwable.getClass().getSimpleName()
                    .equals("BizLogicException")) {
                logger.trace(message, throwable);
            } else {
                logger.trace(message);
            }

            // Original throwable is thrown.
            throw throwable;
        } else {
            // After the decrement, depth zero means this was the outermost traced call, and its
            // exit line gets an extra line separator.
            String elapsedTime = getElapsedTime(startTime, endTime);
            String newline = getNestingString().length() == 0 ? LINE_SEPARATOR
                    : "";
            // Void methods log only the elapsed time; otherwise the time is folded into the name
            // argument and the result is rendered by objectToString.
            if (targetMethod.getReturnType().equals(void.class)) {
                logger.trace(MSG_METHOD_END_MARK + " {} ({})" + newline,
                        methodName, elapsedTime);
            } else {
                logger.trace(MSG_METHOD_END_MARK + " {} : result = {}" + newline, methodName + " ("
                        + elapsedTime + ")", objectToString(result));
            }
            return result;
        }
    }

    /**
     * 経過時間の文字列を取得する.
     *
     * @param pStartTime 開始時刻
     * @param pEndTime 終了時刻
     * @return 経過時間
     */
    public static String getElapsedTime(long pStartTime, long pEndTime) {
        // Both values come from System.nanoTime(), so only their difference is meaningful.
        return getElapsedTime(pEndTime - pStartTime);
    }

    /**
     * 経過時間の文字列を取得する.
     *
     * @param elapsed 経過時間
     * @return 経過時間文字列
     */
    public static String getElapsedTime(long elapsed) {
        // The unit is chosen by magnitude: 999 gives 999 with the nanosecond suffix, 1500 formats
        // 1.5 with the microsecond pattern, 2500000 formats 2.5 as milliseconds, and 3000000000
        // formats 3.0 as seconds.
        if (elapsed < 1000) {
            return elapsed + MSG_NANO_SECONEDS;
        } else if (elapsed < 1000_000) {
            return String.format(MSG_MICRO_SECONEDS, elapsed / 1000F);
        } else if (elapsed < 1000_000_000) {
            return String.format(MSG_MILLI_SECONEDS, elapsed / 1000_000F);
        } else {
            return String.format(MSG_SECONEDS, elapsed / 1000_000_000F);
        }
    }

    /**
     * 現在のメソッドのネストレベルを示す文字列を取得する.
     *
     * @return ネストレベル文字列
     */
    public synchronized static String getNestingString() {
        // Null means no level has been set yet or it was removed at depth zero.
        String nest = tlNestingLevelString.get();
        if (nest == null) {
            return "";
        } else {
            return nest;
        }
    }

    /**
     * 現在のメソッドのネストレベルを示す文字列をインクリメントする.
     */
    public synchronized static void incrementNestingLevel() {
        String nest = getNestingString();
        tlNestingLevelString.set(nest + MSG_METHOD_NEST_MARK);
        return;
    }

    /**
     * 現在のメソッドのネストレベルを示す文字列をデクリメントする.
     */
    public synchronized static void decrementNestingLevel() {
        String nest = getNestingString();
        // At depth zero this does nothing, so extra decrements cannot go below zero.
        if (nest.length() > 0) {
            nest = nest.substring(0, nest.length() - 1);
            tlNestingLevelString.set(nest);
            if (nest.length() == 0) {
                // Removing the value at zero leaves the thread with no entry while no traced call
                // is active.
                tlNestingLevelString.remove();
            }
        }
    }

    /**
     * 現在のメソッドのネストレベルを取得する.
     *
     * @return ネストレベル
     */
    public static int getNestingLevel() {
        // Returns 0 when no level is set.
        return getNestingString().length();
    }

    /**
     * 現在のメソッドのネストレベルを強制的にリセットします.
     */
    public synchronized static void resetNestingLevel() {
        // Warns only when a level is still open, then clears it in either case.
        String nest = getNestingString();
        if (nest.length() > 0) {
            log.warn(
                    "Now nesting level = {}. Forth reset nesting level. ",
                    nest.length());
        }
        tlNestingLevelString.remove();
    }

    /**
     * オブジェクトの配列を文字列として表現する.
     *
     * @param pParams オブジェクト
     * @return 合成文字列
     */
    private static String objectsToString(Object[] pParams) {
        // A separator is added before every element but the first; an empty array gives "".
        StringBuilder sb = new StringBuilder();

        for (Object p : pParams) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(objectToString(p));
        }
        return sb.toString();
    }

    /**
     * オブジェクトを文字列として表現する.<br/>
     * Stringクラスの場合は、''で囲む. <br/>
     * 引数： byte[] =&gt; (binary) <br/>
     * 引数： Object[] =&gt; [ &lt;要素0&gt;, &lt;要素1&gt; …] <br/>
     *
     * @param pValue 値
     * @return 文字列表現
     */
    private static String objectToString(Object pValue) {
        // Examples: null gives "null", "abc" gives "'abc'", a byte[] gives "(binary)", int[]{1, 2}
        // gives "[ 1, 2 ]", and an empty int[] gives "[  ]".
        if (pValue == null) {
            return "null";
        } else if (pValue instanceof String) {
            return "'" + pValue + "'";
        } else if (pValue.getClass().isArray()) {
            if (pValue.getClass().getComponentType().equals(byte.class)) {
                return "(binary)";
            } else {
                StringBuilder sb = new StringBuilder("[ ");
                for (int i = 0; i < Array.getLength(pValue); i++) {
                    Object element = Array.get(pValue, i);
                    // A length above 2 means something follows "[ ", so the first element gets no
                    // comma.
                    if (sb.length() > 2) {
                        sb.append(", ");
                    }
                    // Recursion applies the same rules to nested arrays and strings.
                    sb.append(objectToString(element));
                }
                sb.append(" ]");
                return sb.toString();
            }
        } else if (pValue instanceof Collection) {
            Collection<?> col = Collection.class.cast(pValue);
            // Collections with more than five elements log only their type and size. For example,
            // ten strings in an ArrayList give "ArrayList<String> size()=10", and the element type
            // is "unknown" when every element is null.
            if (col.size() > 5) {
                Class<?> elementType = null;
                for (Object element : col) {
                    if (element != null) {
                        elementType = element.getClass();
                        break;
                    }
                }
                return new StringBuilder()
                        .append(col.getClass().getSimpleName()).append("<")
                        .append(elementType == null ? "unknown" : elementType.getSimpleName())
                        .append(">").append(" size()=").append(col.size())
                        .toString();
            } else {
                return pValue.toString();
            }
        } else if (pValue instanceof Iterable) {
            // Iterables that are not Collections are wrapped to mark their kind.
            return "Iterable(" + pValue.toString() + ")";
        } else {
            return pValue.toString();
        }
    }
}
