/*
 * Records per-request timing and writes one INFO access line to the RequestLog logger. doFilter
 * obtains a RequestLogProps instance from SWAKInjector, stamps the start time, runs the rest of
 * the chain and stamps the end time in finally. If INFO is enabled, it also records the remote
 * address, copies every field into MDC entries with a placeholder for each null, and logs the
 * request URI. RequestLogProps is annotated @RequestScoped, and the class, method, result code and
 * forward it carries are read back as they stand when the chain returns.
 */
package jp.co.ixdenix.swak.web.filter;

import com.google.inject.servlet.RequestScoped;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Singleton;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.util.string.StringUtil;

import org.slf4j.Logger;
import org.slf4j.MDC;

/**
 * リクエストのアクセスログを出力するフィルタ。<br>
 * 値を格納するパラメータクラスを内部に持っている。
 */
@Singleton
@ExcludeTraceLog
public class RequestLogFilter implements Filter {

    /**
     * リクエスト結果。
     */
    public enum RequestResultCode {
        /** 正常終了 */
        Normal,
        /** ビジネスロジックエラー */
        LogicException,
        /** アプリケーションエラー */
        AppException,
        /** システムエラー */
        SystemError,
        /** 情報なし */
        Unknown,
    }

    /**
     * リクエストパラメータ。<br>
     * 以下の値を格納し、Loggerに受け渡す。
     */
    @RequestScoped
    @ExcludeTraceLog
    public static class RequestLogProps {

        /** リクエスト開始時間。 */
        private Date startTime;
        /** リクエスト終了時間。 */
        private Date endTime;
        /** クライアントIPアドレス。 */
        private String remoteAddr;
        /** リクエストクラス。 */
        private Class<?> requestClass;
        /** リクエストメソッド。 */
        private Method requestMethod;
        /** 終了コード。 */
        private RequestResultCode resultCode;
        /** 遷移先情報。 */
        private String forwardName;

        /**
         * @return startTime
         */
        public Date getStartTime() {
            // The accessors store and return references as given, without copying, so a Date
            // passed in stays shared with the caller.
            return startTime;
        }

        /**
         * @param pStartTime セットする startTime
         */
        public void setStartTime(final Date pStartTime) {
            startTime = pStartTime;
        }

        /**
         * @return endTime
         */
        public Date getEndTime() {
            return endTime;
        }

        /**
         * @param pEndTime セットする endTime
         */
        public void setEndTime(final Date pEndTime) {
            endTime = pEndTime;
        }

        /**
         * @return remoteAddr
         */
        public String getRemoteAddr() {
            return remoteAddr;
        }

        /**
         * @param pRemoteAddr セットする remoteAddr
         */
        public void setRemoteAddr(final String pRemoteAddr) {
            remoteAddr = pRemoteAddr;
        }

        /**
         * @return requestClass
         */
        public Class<?> getRequestClass() {
            return requestClass;
        }

        /**
         * @param pRequestClass セットする requestClass
         */
        public void setRequestClass(final Class<?> pRequestClass) {
            requestClass = pRequestClass;
        }

        /**
         * @return requestMethod
         */
        public Method getRequestMethod() {
            return requestMethod;
        }

        /**
         * @param pRequestMethod セットする requestMethod
         */
        public void setRequestMethod(final Method pRequestMethod) {
            requestMethod = pRequestMethod;
        }

        /**
         * @return resultCode
         */
        public RequestResultCode getResultCode() {
            return resultCode;
        }

        /**
         * @param pResultCode セットする resultCode
         */
        public void setResultCode(final RequestResultCode pResultCode) {
            resultCode = pResultCode;
        }

        /**
         * @return forwardName
         */
        public String getForwardName() {
            return forwardName;
        }

        /**
         * @param pForwardName セットする forwardName
         */
        public void setForwardName(final String pForwardName) {
            forwardName = pForwardName;
        }
    }

    /** リクエストログ出力 ロガーカテゴリ名 */
    public static final String LOGGER_CATEGORY = "RequestLog";

    /** リクエストログ出力ロガー。 */
    private static final Logger requestLog = LoggerFactory.getLogger(LOGGER_CATEGORY);

    /** {@inheritDoc} */
    @Override
    public void init(final FilterConfig pFilterConfig) throws ServletException {
        // 処理なし
    }

    /** {@inheritDoc} */
    @Override
    public void doFilter(final ServletRequest pRequest, final ServletResponse pResponse, final FilterChain pChain)
            throws IOException, ServletException {
        // The props are fetched before the chain runs, so the same instance is stamped before and
        // after it.
        final RequestLogProps props = SWAKInjector.getInstance(RequestLogProps.class);
        props.setStartTime(BizDate.getSystemDate(false).getTime());
        try {
            //リクエスト実行
            pChain.doFilter(pRequest, pResponse);
        } finally {
            // Because this is in finally, the end time and log line are produced even when the
            // chain throws, and the exception then continues to the caller.
            props.setEndTime(BizDate.getSystemDate(false).getTime());

            // INFOログ出力チェック。INFOログ出力が有効の場合のみ、リクエストログを出力
            // (no return here: a return in finally would discard the chain's exception)
            if (requestLog.isInfoEnabled()) {
            // The remote address is recorded only when the line will be written.
            props.setRemoteAddr(pRequest.getRemoteAddr());

            // 日付フォーマッタ
            final Format dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            // New formatters are made on every call, so these SimpleDateFormat instances are never
            // shared between concurrent requests in this singleton filter.
            final Format timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
            // 各種リクエストデータ出力
            MDC.put("props.startDate", dateFormat.format(props.getStartTime()));
            // Start and end are each split into a yyyy/MM/dd date and a HH:mm:ss.SSS time. For
            // example, a start of 10:00:00.000 and an end of 10:00:01.250 give an elapsed value of
            // 1250 from the getTime difference.
            MDC.put("props.startTime", timeFormat.format(props.getStartTime()));
            MDC.put("props.endDate", dateFormat.format(props.getEndTime()));
            MDC.put("props.endTime", timeFormat.format(props.getEndTime()));
            // リクエスト時間を10文字になるようにスペース詰めして、ミリ秒を足して出力
            MDC.put("props.elapsedTime", StringUtil.padStartB(String.valueOf(props.getEndTime().getTime()
                    - props.getStartTime().getTime()), 10, ' ')
                    + "ミリ秒");
            MDC.put("props.remoteAddr", props.getRemoteAddr());
            // When no method was recorded, the literal UnKnownMethod is logged.
            if (props.getRequestMethod() == null) {
                MDC.put("props.requestMethod", "UnKnownMethod");
            } else {
                // Method.toString is cut at the first parenthesis and then from the last space,
                // keeping the declaring class and method name but dropping modifiers, return type
                // and parameters. For example, "public java.lang.String a.b.C.run(int)" becomes "
                // a.b.C.run", leading space included.
                final String methodNm = props.getRequestMethod().toString();
                final String tmpMethodNm = methodNm.substring(0, methodNm.indexOf("("));
                final String outputMethod = tmpMethodNm.substring(tmpMethodNm.lastIndexOf(" "));
                MDC.put("props.requestMethod", outputMethod);
            }
            // A missing result code is logged as Unknown, the same text as
            // RequestResultCode.Unknown.
            if (props.getResultCode() == null) {
                MDC.put("props.resultCode", RequestResultCode.Unknown.toString());
            } else {
                MDC.put("props.resultCode", props.getResultCode().toString());
            }
            // A missing forward is logged as the text null.
            if (props.getForwardName() == null) {
                MDC.put("props.forwardName", "null");
            } else {
                MDC.put("props.forwardName", props.getForwardName());
            }
            // Only the URI goes into the message; every other value reaches the output through the
            // MDC entries set above on the current thread.
            requestLog.info("{}", ((HttpServletRequest) pRequest).getRequestURI());
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        // 処理なし
    }
}
