/*
 * Lets an event handler run and, when it returns a DownloadFile, streams that file to the current
 * HTTP response as an attachment. The response is fetched from SWAKInjector, so this must run
 * where an HttpServletResponse is bound. Headers are set before the body is copied because they
 * can no longer change once the response is committed.
 */
package jp.co.ixdenix.swak.web.download.interceptors;

import com.google.common.io.ByteStreams;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.download.DownloadFile;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * ファイルダウンロード処理を行う<br>
 * イントセプター.<br>
 * イベントハンドラが {@link DownloadFile} を返した場合、その内容をレスポンスへ出力し、
 * フォワードを行わないよう null を返す.
 */
public class FileDownloadInterceptor implements MethodInterceptor {

    /**
     * インスタンス.
     */
    public static final FileDownloadInterceptor INSTANCE = new FileDownloadInterceptor();

    /*
     * コンストラクタ.
     */
    private FileDownloadInterceptor() {
    }

    /**
     * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
     */
    @Override
    public Object invoke(final MethodInvocation invocation) throws Throwable {
        final Object result = invocation.proceed();
        // A result that is not a DownloadFile, such as null, passes through unchanged.
        if (!(result instanceof DownloadFile)) {
            return result;
        }
        final DownloadFile file = (DownloadFile) result;
        final HttpServletResponse response = SWAKInjector.getInstance(HttpServletResponse.class);
        // A file without a content type is sent as generic binary data.
        response.setContentType(file.getContentType() != null ? file.getContentType() : "application/octet-stream");
        // URLEncoder encodes a space as '+', so each '+' is turned into %20: "a b.csv" becomes
        // "a%20b.csv".
        response.setHeader("Content-Disposition",
                "attachment; filename=\"" + URLEncoder.encode(file.getFileName(), "UTF-8").replace("+", "%20") + "\"");
        final InputStream in = file.getInputStream();
        try {
            final OutputStream out = response.getOutputStream();
            ByteStreams.copy(in, out);
            out.flush();
        } finally {
            // The file's stream is closed even if copying fails; the response stream is left open
            // for the container.
            in.close();
        }
        return null;
    }
}
