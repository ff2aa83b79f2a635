/*
 * Serves images and JavaScript, CSS or other text resources itself and never passes the request on
 * down the filter chain. Paths ending in ".webImage" are answered from WebImageManager, or else
 * from an injected WebImage. All other paths go to searchResource, which tries the web root file,
 * then the ServletContext resource, then the configured SWAK script and stylesheet, then an
 * application JSP forward and then a classpath resource. A null result means the forward already
 * wrote the response. Otherwise doFilter copies the stream as text, using the "encoding" init
 * parameter for both decoding and the response.
 */
package jp.co.ixdenix.swak.web.filter;

import com.google.common.base.Optional;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.WebUtil;
import jp.co.ixdenix.swak.web.ui.WebImage;
import jp.co.ixdenix.swak.web.ui.WebImageManager;

import org.slf4j.Logger;

/**
 * JavaScript/CSSの動的ロードフィルター.
 */
@Singleton
public class ResourceFilter implements Filter {

    /** Logger. */
    @Inject
    private static Logger logger;

    /** ServletContext. */
    @Inject
    private ServletContext servletContext;

    /** {@link ResourceFilterConfig}. */
    @Inject
    private ResourceFilterConfig config;

    /** キャラクタエンコーディング. */
    private String encoding;

    /** 空文字用のInputStream. */
    private final static InputStream emptyStream = new ByteArrayInputStream(new byte[] {});

    /** {@inheritDoc} */
    @Override
    public void init(final FilterConfig pFilterConfig) throws ServletException {
        // The "encoding" init parameter must be set, because doFilter passes it to
        // InputStreamReader as a charset name, and a null name fails there.
        this.encoding = pFilterConfig.getInitParameter("encoding");
        logger.trace("◇ encoding = {}", this.encoding);
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
    }

    /** {@inheritDoc} */
    @Override
    public void doFilter(final ServletRequest pRequest, final ServletResponse pResponse, final FilterChain pFilterChain) throws IOException, ServletException {

        final HttpServletRequest request = HttpServletRequest.class.cast(pRequest);
        final String servletPath = WebUtil.getServletPath(request);

        /** webImageの表示. */
        if (servletPath.endsWith(".webImage")) {
            // The 9 characters removed are the length of ".webImage", so "/abc.webImage" becomes
            // "/abc" and then "abc".
            String webImageId = servletPath.substring(0, servletPath.length() - 9);
            if (webImageId.startsWith("/")) {
                webImageId = webImageId.substring(1);
            }
            final WebImageManager imageManager = WebImageManager.getInstance();
            final Optional<WebImage> image = imageManager.get(webImageId);
            try {
                if (image.isPresent()) {
                    try {
                        pResponse.setContentType(image.get().getFormat().getMimeType());
                        image.get().writeImage(pResponse.getOutputStream());
                    } finally {
                        // This runs even if writing fails, so a managed image is dropped from the
                        // manager after the first attempt to serve it.
                        image.get().setImageGenerator(null);
                        imageManager.remove(image.get());
                    }
                } else {
                    // When no image is registered under the id, a WebImage from the injector is
                    // written instead, so the response still carries image data.
                    final WebImage img = SWAKInjector.getInstance(WebImage.class);
                    pResponse.setContentType(img.getFormat().getMimeType());
                    img.writeImage(pResponse.getOutputStream());
                }
            } finally {
                logger.debug("◇ ResourceFilter : servletPath={}, webImage.isPresent={}", servletPath, image.isPresent());
                if (logger.isTraceEnabled()) {
                    logger.trace("  imageManager.size() = {}", imageManager.size());
                }
            }
            // The chain is not called, so this filter alone produces the response.
            return;
        }

        /** リソースの表示. */

        final InputStream resource = searchResource(request, pResponse);
        // Null is returned only after searchResource has forwarded to a JSP, and that JSP has
        // already produced the response.
        if (resource == null) {
            // JSPへフォワード済み
            return;
        }

        // The stream is closed here, including the shared empty stream when nothing was found.
        try (InputStream istream = resource; BufferedReader reader = new BufferedReader(new InputStreamReader(istream, this.encoding))) {

            String contentType;

            // The extension check ignores case, so "/a/B.JS" gets "application/javascript"; any
            // other extension falls back to "text/plain".
            if (servletPath.toLowerCase().endsWith(".js")) {
                contentType = "application/javascript";
            } else if (servletPath.toLowerCase().endsWith(".css")) {
                contentType = "text/css";
            } else {
                contentType = "text/plain";
            }

            pResponse.setContentType(contentType);
            // Both values are set before getWriter, because the servlet API ignores the character
            // encoding once the writer has been obtained.
            pResponse.setCharacterEncoding(this.encoding);

            // Characters are copied one at a time; closing the buffered writer flushes it and
            // closes the response writer.
            try (BufferedWriter writer = new BufferedWriter(pResponse.getWriter())) {
                int readData;
                while ((readData = reader.read()) != -1) {
                    writer.write(readData);
                }
            }
        }
    }

    /**
     * JavaScript/CSSのリソースを取得します.
     * 
     * <ol>
     * <li>servletPathの実パスにファイルが存在すればそれを使う.</li>
     * <li>servletPathをServletContextのResourceAsStreamとして取得できればそれを使う.</li>
     * <li>swakJavaScriptURI/swakCssURIと一致すれば、対応するリソースを使う.</li>
     * <li>アプリケーションパッケージ内に対応するJSPがあれば、それへフォワードしてnullを返す.</li>
     * <li>アプリケーションパッケージ内のリソースがあればそれを使う.</li>
     * <li>いずれもなければ空のストリームを返す.</li>
     * </ol>
     * 
     * @param pRequest {@link HttpServletRequest}
     * @param pResponse {@link ServletResponse}
     * @return {@link InputStream}
     */
    protected synchronized InputStream searchResource(final HttpServletRequest pRequest, final ServletResponse pResponse) {

        // The nesting level raised here is lowered in the finally block, so trace output of nested
        // calls is indented under this call.
        if (logger.isTraceEnabled()) {
            logger.trace("▽ ResourceFilter.searchResource()");
            TraceInterceptor.incrementNestingLevel();
        }

        try {

            final String servletPath = WebUtil.getServletPath(pRequest);
            InputStream istream = null;

            // 1.リクエストパスのOS上のファイルが存在すればそれを使う
            // 2.リクエストパスのServletContext上のリソースがあればそれを使う
            {
                logger.trace("servletPath          = {}", pRequest.getServletPath());
                logger.trace("servletPath(WebUtil) = {}", servletPath);
                // getRealPath can return null, for example when the application is not unpacked;
                // the file step is then skipped.
                final String realPath = this.servletContext.getRealPath(servletPath);
                final File file = realPath == null ? null : new File(realPath);
                logger.trace("realPath             = {}, exists = {}, isFile = {}", servletPath, file != null && file.exists(), file != null && file.isFile());
                // isInsideWebRoot rejects any file whose canonical path leaves the web root, for
                // example through "..".
                if (file != null && file.exists() && file.isFile() && isInsideWebRoot(file)) {
                    // The debug line is written only when trace is off, since the trace lines
                    // above already give the same facts.
                    if (!logger.isTraceEnabled()) {
                        try {
                            logger.debug("◇ ResourceFilter : realPath={}", file.getCanonicalPath());
                        } catch (final IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    try {
                        // The file can still vanish between the exists check and this open; that
                        // case surfaces as a RuntimeException.
                        return new BufferedInputStream(new FileInputStream(file));
                    } catch (final FileNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                }

                // This is the second source; it is tried when there is no usable file on disk.
                istream = this.servletContext.getResourceAsStream(servletPath);
                logger.trace("servletResource      = {}, exists = {}", servletPath, istream != null);
                if (istream != null) {
                    if (!logger.isTraceEnabled()) {
                        logger.debug("◇ ResourceFilter : servletPath={}", servletPath);
                    }
                    return istream;
                }
            }

            // swakJavaScriptResource のリソースが存在すればそれを使う
            if (servletPath.equals(this.config.getSwakJavaScriptURI())) {
                // Class.getResourceAsStream treats a name with a leading "/" as absolute and any
                // other name as relative to this class's package.
                istream = this.getClass().getResourceAsStream(this.config.getSwakJavaScriptResource());
                logger.trace("swakJavaScript       = {}, exists = {}", this.config.getSwakJavaScriptResource(), istream != null);
                if (istream != null) {
                    if (!logger.isTraceEnabled()) {
                        logger.debug("◇ ResourceFilter : servletPath={} → resourcePath={}", servletPath, this.config.getSwakJavaScriptResource());
                    }
                    return istream;
                }
            }

            if (servletPath.equals(this.config.getSwakCssURI())) {
                istream = this.getClass().getResourceAsStream(this.config.getSwakCssResource());
                logger.trace("swakCss       = {}, exists = {}", this.config.getSwakCssResource(), istream != null);
                if (istream != null) {
                    if (!logger.isTraceEnabled()) {
                        logger.debug("◇ ResourceFilter : servletPath={} → resourcePath={}", servletPath, this.config.getSwakCssResource());
                    }
                    return istream;
                }
            }

            // Javaアプリケーションパッケージ内に対応するJSPがあれば、それへフォワードする
            final String resourceName = "/" + this.config.getApplicationRootPackage().replaceAll("\\.", "/") + servletPath;

            // Only names ending in lowercase ".js" are checked for a JSP, such as
            // "/com/example/app/js/main.js.jsp".
            if (resourceName.endsWith(".js")) {
                istream = this.getClass().getResourceAsStream(resourceName + ".jsp");
                if (istream != null) {
                    try {
                        // The stream only proves that the JSP exists, so it is closed before
                        // forwarding.
                        istream.close();
                        // The forward path assumes that classpath resources are deployed under
                        // /WEB-INF/classes of the web application.
                        final String jspPath = "/WEB-INF/classes" + resourceName + ".jsp";
                        if (!logger.isTraceEnabled()) {
                            logger.debug("◇ ResourceFilter : servletPath={} → resourcePath={}", servletPath, jspPath);
                        }
                        pRequest.getRequestDispatcher(jspPath).forward(pRequest, pResponse);
                    } catch (final IOException e) {
                        throw new RuntimeException(e);
                    } catch (final ServletException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            }

            istream = this.getClass().getResourceAsStream(resourceName);
            logger.trace("javaResource         = {}, exists = {}", resourceName, istream != null);
            if (istream != null) {
                if (!logger.isTraceEnabled()) {
                    logger.debug("◇ ResourceFilter : servletPath={} → resourcePath={}", servletPath, resourceName);
                }
                return istream;
            }
            logger.trace("return emptyStream");
            if (!logger.isTraceEnabled()) {
                logger.debug("◇ ResourceFilter : servletPath={}, no resource found.", servletPath);
            }
            // The empty stream makes doFilter send an empty body with the content type chosen from
            // the extension, not an error status.
            return emptyStream;
        } finally {
            if (logger.isTraceEnabled()) {
                TraceInterceptor.decrementNestingLevel();
                logger.trace("△");
            }
        }
    }

    /**
     * ファイルがWebアプリケーションのルートディレクトリ配下にあるかを判定します.
     * 
     * @param pFile {@link File}
     * @return ルートディレクトリ配下であればtrue
     */
    private boolean isInsideWebRoot(final File pFile) {
        // Without a real root path, no disk file counts as inside, so the first step of
        // searchResource never applies.
        final String root = this.servletContext.getRealPath("/");
        if (root == null) {
            return false;
        }
        try {
            final String rootPath = new File(root).getCanonicalPath();
            final String filePath = pFile.getCanonicalPath();
            // The separator is appended so that a root of "/web" does not accept "/webapp2/x.js",
            // which shares the same leading letters.
            final String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (final IOException e) {
            // When a canonical path cannot be resolved, the file is treated as outside the root.
            return false;
        }
    }
}
