/*
 * Guice servlet module for the SWAK-Struts layer. It binds the shared configuration objects and
 * the message, message-order and action-provider classes named in SwakWebConfig, then registers
 * filters in the order they must run. .do requests, optionally carrying ;jsessionid=, pass through
 * thread-local cleanup, request logging, persistence, UTF-8 encoding and authentication before
 * SwakActionServlet serves them. Web Service URIs get request logging; other configured URIs get
 * cleanup, logging and persistence; script, style and webImage resources go through
 * ResourceFilter. Per request it provides a MultipartRequestHandler and the SwakActionConfig for
 * the servlet path.
 */
package jp.co.ixdenix.swak.web.struts.inject;

import com.google.common.base.Strings;
import com.google.inject.Provides;
import com.google.inject.servlet.RequestScoped;
import com.google.inject.servlet.ServletModule;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.core.exception.configuration.ConfigurationNotFoundException;
import jp.co.ixdenix.swak.core.inject.ServiceInitializer;
import jp.co.ixdenix.swak.db.servlet.filter.SwakPersistFilter;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;
import jp.co.ixdenix.swak.web.WebUtil;
import jp.co.ixdenix.swak.web.action.ActionProvider;
import jp.co.ixdenix.swak.web.auth.AuthenticationFilter;
import jp.co.ixdenix.swak.web.config.SwakWebConfig;
import jp.co.ixdenix.swak.web.conversion.converter.type.UploadFile2ByteArrayConverter;
import jp.co.ixdenix.swak.web.conversion.converter.type.UploadFile2InputStreamConverter;
import jp.co.ixdenix.swak.web.filter.RequestLogFilter;
import jp.co.ixdenix.swak.web.filter.ResourceFilter;
import jp.co.ixdenix.swak.web.filter.ResourceFilterConfig;
import jp.co.ixdenix.swak.web.filter.SetCharacterEncodingFilter;
import jp.co.ixdenix.swak.web.filter.ThreadLocalRemoveFilter;
import jp.co.ixdenix.swak.web.message.MessageManager;
import jp.co.ixdenix.swak.web.message.MessageOrder;
import jp.co.ixdenix.swak.web.struts.config.SwakActionConfig;
import jp.co.ixdenix.swak.web.struts.config.SwakActionConfigFinder;
import jp.co.ixdenix.swak.web.struts.configuration.SWAKStrutsConfig;
import jp.co.ixdenix.swak.web.struts.servlet.SwakActionServlet;
import jp.co.ixdenix.swak.web.upload.MultipartRequestHandler;

/**
 * SWAKStrutsServletModule.java
 * <p>
 * SWAK-Strutsレイヤー用のServletModuleを設定する
 * </p>
 */
public class SWAKStrutsServletModule extends ServletModule implements
ServiceInitializer {

  /**
   * Init parameters handed to the filters and servlet below; filled once in the static block and
   * shared by every module instance.
   */
  private static final Map<String, String> setCharacterEncodingFilterConfig =
      new HashMap<>();
  private static final Map<String, String> actionServletConfig =
      new HashMap<>();
  private static final Map<String, String> resourceFilterConfig =
      new HashMap<>();

  static {
    setCharacterEncodingFilterConfig.put("encoding",
        StandardCharsets.UTF_8.name());

    // The Struts configuration file and the chain catalogue, handed to SwakActionServlet as its
    // init parameters.
    actionServletConfig.put("config", "/WEB-INF/struts-config.xml");
    actionServletConfig.put("chainConfig",
        "jp/co/ixdenix/swak/web/struts/chain/chain-config.xml");

    resourceFilterConfig.put("encoding",
        StandardCharsets.UTF_8.name());
  }

  /**
   * Guice servlet runs matching filters in the order they are registered, so within each block the
   * sequence below is the run order. The .do pattern matches "/menu/top.do" as well as
   * "/menu/top.do;jsessionid=ABC".
   */
  @Override
  protected void configureServlets() {

    // SWAK-Struts用設定の設定
    bind(SWAKStrutsConfig.class).toInstance(SWAKStrutsConfig.instance);
    // Bound to its shared instance, as SWAKStrutsConfig and ResourceFilterConfig are, so injected
    // and static uses see the same object.
    bind(SwakWebConfig.class).toInstance(SwakWebConfig.instance);

    // ResourceFilterConfig
    bind(ResourceFilterConfig.class).toInstance(ResourceFilterConfig.instance);

    // The implementing classes are taken from SwakWebConfig, so switching implementations needs no
    // change in this module.
    bind(MessageManager.class)
    .to(SwakWebConfig.instance.getMessageManager());

    bind(MessageOrder.class)
    .to(SwakWebConfig.instance.getMessageOrder());

    // アクションプロバイダを指定する
    bind(ActionProvider.class)
    .to(SwakWebConfig.instance.getActionProvider());

    // **********************************************
    // 業務アクセスに対する処理
    // **********************************************
    // ブロック内は順番が重要。

    // スレッドローカル削除
    filterRegex(
        ".*\\.do(?:;jsessionid=[^\\?]+)?")
    .through(ThreadLocalRemoveFilter.class);

    // リクエストログの出力
    filterRegex(
        ".*\\.do(?:;jsessionid=[^\\?]+)?")
    .through(RequestLogFilter.class);

    // SwakPersist対応
    filterRegex(
        ".*\\.do(?:;jsessionid=[^\\?]+)?")
    .through(SwakPersistFilter.class);

    // POST/PUTされた場合に文字コードを設定する
    filterRegex(
        ".*\\.do(?:;jsessionid=[^\\?]+)?")
    .through(
        SetCharacterEncodingFilter.class,
        setCharacterEncodingFilterConfig);


    // 認証フィルタ
    filterRegex(
        ".*\\.do(?:;jsessionid=[^\\?]+)?").through(
            AuthenticationFilter.class);

    // **********************************************
    // Web Service処理
    // **********************************************

    // リクエストログの出力
    filterRegex(
        SWAKStrutsConfig.instance.getWebServiceRequestUriPattern())
    .through(RequestLogFilter.class);

    // **********************************************
    // *.do以外に対する処理
    // **********************************************

    // スレッドローカル削除
    filterRegex(
        SWAKStrutsConfig.instance.getAnotherRequestUriPattern())
    .through(ThreadLocalRemoveFilter.class);

    // リクエストログの出力
    filterRegex(
        SWAKStrutsConfig.instance.getAnotherRequestUriPattern())
    .through(RequestLogFilter.class);

    // SwakPersist対応
    filterRegex(
        SWAKStrutsConfig.instance.getAnotherRequestUriPattern())
    .through(SwakPersistFilter.class);

    // **********************************************
    // JavaScriptやCSSファイルに対する処理
    // **********************************************
    filter("*.js").through(ResourceFilter.class, resourceFilterConfig);

    // Like *.js above, *.css requests pass only through ResourceFilter, with UTF-8 as its encoding
    // parameter.
    filter("*.css").through(ResourceFilter.class, resourceFilterConfig);

    // *.webImage requests get thread-local cleanup and then persistence before ResourceFilter, in
    // that order.
    filter("*.webImage").through(ThreadLocalRemoveFilter.class);

    // SwakPersist対応
    filter("*.webImage").through(SwakPersistFilter.class);

    filter("*.webImage").through(ResourceFilter.class, resourceFilterConfig);

    // **********************************************
    // Actionに対するルーティング処理
    // **********************************************

    // Action
    serveRegex(
        ".*\\.do(?:;jsessionid=[^\\?]+)?")
    .with(
        SwakActionServlet.class,
        actionServletConfig);
  }

  /**
   * Runs as a ServiceInitializer. The converter instances are not kept, so only the work their
   * constructors do matters here.
   */
  @Override
  public void initialize() {

    /*
     * 添付ファイルなどのハンドリングに必要なコンバータをBean取得時に使用するように準備しておきます.
     */
    new UploadFile2ByteArrayConverter();
    new UploadFile2InputStreamConverter();
  }

  /**
   * マルチパート処理を取り扱うハンドラを設定する.
   *
   * @return マルチパート処理のハンドラ
   * @throws ServletException マルチパート処理のハンドラ作成時エラー。
   */
  @Provides
  @RequestScoped
  protected MultipartRequestHandler provideMultipartRequestHandler()
      throws ServletException {
    // The provider is request scoped, so the class name is read from SwakWebConfig and a new
    // handler is created on each request.
    String multipartClass =
        SwakWebConfig.instance.getMultipartClass();
    // Instantiate and initialize the multipart request handler, if needed
    if (!Strings.isNullOrEmpty(multipartClass)) {
      try {
        // Loads the named class and creates it through its no-argument constructor. A class that
        // is not a MultipartRequestHandler fails the cast with ClassCastException.
        return (MultipartRequestHandler) ClassUtils.loadClass(multipartClass)
            .newInstance();
      } catch (final ClassNotFoundException cnfe) {
        // Loading and instantiation failures are rethrown as ServletException, carrying the class
        // name and the original cause.
        throw new ServletException(
            String.format("Cannot find multipart class \"%s\"", multipartClass),
            cnfe);
      } catch (final InstantiationException ie) {
        throw new ServletException(String.format(
            "Cannot create instance of multipart class \"%s\"", multipartClass),
            ie);
      } catch (final IllegalAccessException iae) {
        throw new ServletException(String.format(
            "Cannot create instance of multipart class \"%s\"", multipartClass),
            iae);
      }
    } else {
      // A null or empty class name is reported as missing configuration, naming the Struts
      // configuration file and the multipartClass key.
      throw new ConfigurationNotFoundException(
          SWAKStrutsConfig.configFileName,
          SWAKStrutsConfig.class.getSimpleName() + "/multipartClass");
    }
  }

  /**
   * リクエストから<code>SwakActionConfig</code>を作成する。 <br>
   * 処理の詳細はヘルパーメソッドに委ねる。リクエストスコープで提供する。
   */
  @Provides
  @RequestScoped
  protected SwakActionConfig provideSwakActionConfig(
      final HttpServletRequest request) {
    // The servlet path, with any jsessionid removed, is the key SwakActionConfigFinder caches
    // under, so each distinct path is resolved once per application.
    return SwakActionConfigFinder.findActionConfig(getServletPath(request));
  }

  /**
   * Trace: "/menu/top.do;jsessionid=ABC" is cut at the marker to "/menu/top.do" and returned with
   * its extension. The servlet path is read again only when the cut leaves nothing. If that second
   * read is still empty, an IllegalArgumentException is thrown. Otherwise everything from the last
   * dot after the last slash is removed, so "/menu/top.do" would become "/menu/top".
   */
  private String getServletPath(final HttpServletRequest request) {

    // Are we extracting path information?
    String path = null;
    // Set only on the fallback path; it decides whether the extension is stripped.
    boolean extension = false;

    // Extract the requested path
    path = WebUtil.getServletPath(request);
    if (path != null) {
      // sessionIdがあれば除去する
      final int location = path.indexOf(";jsessionid=");
      if (location >= 0) {
        path = path.substring(0, location);
        // A path made up only of the jsessionid part becomes null, so the fallback below runs.
        if (path.length() == 0) {
          path = null;
        }
      }
    }
    if (path == null || path.length() == 0) {
      path = WebUtil.getServletPath(request);
      if (path == null || path.length() == 0) {
        throw new IllegalArgumentException("No path information in request");
      }
      extension = true;
    }

    if (extension) {
      final int slash = path.lastIndexOf("/");
      final int period = path.lastIndexOf(".");
      // The period must come after the last slash, so a dot in a directory name, as in
      // "/v1.2/top", is left alone.
      if ((period >= 0) && (period > slash)) {
        path = path.substring(0, period);
      }
    }

    return path;
  }

}
