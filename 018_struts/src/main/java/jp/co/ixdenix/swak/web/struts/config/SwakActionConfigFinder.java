/*
 * Resolves a request path to a SwakActionConfig and caches the result per path in a static map
 * shared by all threads. On a cache miss, findActionConfig locks the map, checks again and builds
 * a config. It first looks up the path plus ".jsp" in Pages, which yields an empty config.
 * Otherwise it asks the injected ActionProvider for the action class and reads that class's
 * @UIBean, @Input and @Forwards annotations into the config.
 */
package jp.co.ixdenix.swak.web.struts.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.action.ActionProvider;
import jp.co.ixdenix.swak.web.config.annotations.Forward;
import jp.co.ixdenix.swak.web.config.annotations.Forwards;
import jp.co.ixdenix.swak.web.config.annotations.Input;
import jp.co.ixdenix.swak.web.config.annotations.UIBean;
import jp.co.ixdenix.swak.web.pages.PageConfig;
import jp.co.ixdenix.swak.web.pages.Pages;

/**
 * SwakActionConfigFinder.java
 * <p>
 * アクションを構成するクラスを取得する
 * </p>
 */
public class SwakActionConfigFinder {
  // 取得済みのActionConfig
  private static Map<String, SwakActionConfig> actionConfigMap =
      new ConcurrentHashMap<>();

  /**
   * 次の手順でSwakActionConfigを取得する. <br>
   * <ol>
   * <li>既にConfigを取得している場合、キャッシュを返す。</li>
   * <li>PagesにJSPのPageConfigがあれば、それに対応するConfigを作成する。</li>
   * <li>ActionProviderが返すアクションクラスのアノテーションから各クラスを特定する。</li>
   * </ol>
   *
   * @param path 検索パス
   * @return 検出できない場合にはnull
   */
  public static SwakActionConfig findActionConfig(final String path) {
    // Fast path: a cache hit is returned without taking the lock.
    SwakActionConfig actionConfig = actionConfigMap.get(path);
    if (actionConfig == null) {
      // ConfigがNullだった場合はLockして再度取得を試みます。
      synchronized (actionConfigMap) {
        // Checked again under the lock, so two threads that miss at the same moment build and
        // store the config for a path only once.
        actionConfig = actionConfigMap.get(path);
        if (actionConfig == null) {
          // でもやっぱりConfigがNullであれば生成を試みる
          actionConfig = tryToCreateActionConfig(path);
          // ConcurrentHashMap rejects null values with a NullPointerException, so only a built
          // config is stored.
          if (actionConfig != null) {
            actionConfigMap.put(path, actionConfig);
          }
        }
      }
    }
    return actionConfig;
  }

  /**
   * アクションの構成情報を生成する。
   *
   * @param path 検索パス
   * @return null|{@link SwakActionConfig}
   */
  private static SwakActionConfig tryToCreateActionConfig(final String path) {
    // JSPを検索する。
    SwakActionConfig actionConfig = searchFromPages(path);
    // A matching JSP page takes priority; the class path lookup runs only when Pages has no entry
    // for the path.
    if (actionConfig != null) {
      return actionConfig;
    }

    // Classpathを検索する
    return searchFromClassPath();
  }

  /**
   * JSPファイルのPageConfigを検索し、見つかればSwakActionConfigを作成する。
   *
   * @param path 検索パス
   * @return 検出できない場合はnull
   */
  private static SwakActionConfig searchFromPages(final String path) {
    // Pagesからパスを検索
    PageConfig pageConfig = Pages.findPageConfig(path + ".jsp");
    // For example the path "/menu/top" is looked up as "/menu/top.jsp".
    if (pageConfig == null) {
      // 検出できなかった場合には未サポートとします。
      return null;
    }

    // The config returned for a JSP page is empty: no action class, UI bean class, input or
    // forwards are set.
    return new SwakActionConfig();
  }

  /**
   * ActionProviderのアクションクラスに付与されたアノテーションから各クラス・パラメータを設定する。
   *
   * @return {@link SwakActionConfig}
   */
  private static SwakActionConfig searchFromClassPath() {
    // The request path plays no part here; the action class comes solely from the ActionProvider
    // bound in the injector.
    Class<?> actionClass =
        SWAKInjector.getInstance(ActionProvider.class).getActionClass();

    SwakActionConfig actionConfig = new SwakActionConfig();
    actionConfig.setActionClass(actionClass);

    // ActionClassに付与されたアノテーションを検出する
    populateActionConfig(actionConfig);

    return actionConfig;
  }

  /**
   * 各アノテーションから各パラメータを設定する
   */
  private static void populateActionConfig(final SwakActionConfig actionConfig) {
    Class<?> actionClass = actionConfig.getActionClass();

    // Each annotation is optional; an absent one leaves the matching field at its default of null
    // or an empty forward table.
    if (actionClass.isAnnotationPresent(UIBean.class)) {
      UIBean uiBeanAnnotation = actionClass.getAnnotation(UIBean.class);
      actionConfig.setUIBeanClass(uiBeanAnnotation.beanClass());
    }

    if (actionClass.isAnnotationPresent(Input.class)) {
      Input inputAnnotation = actionClass.getAnnotation(Input.class);
      // The input path gets the Pages base path prepended when it names a JSP.
      actionConfig.setInput(getActualPath(inputAnnotation.value()));
    }

    if (actionClass.isAnnotationPresent(Forwards.class)) {
      Forward[] forwards =
          actionClass.getAnnotation(Forwards.class).value();
      SwakActionForward actionForward = null;
      // Each @Forward becomes a SwakActionForward keyed by its name; a repeated name overwrites
      // the earlier entry in addForwardConfig.
      for (Forward forward : forwards) {
        actionForward =
            new SwakActionForward(forward.name(), getActualPath(forward.path()),
                forward.page(), forward.redirect());
        actionConfig.addForwardConfig(actionForward);
      }
    }
  }

  /**
   * .jspファイルの場合は基礎パスを付与して足す
   *
   * @param path パス
   * @return 基礎パスを付与したパス
   */
  private static String getActualPath(final String path) {
    // Example: with base path "/WEB-INF/jsp", "/menu/top.jsp" becomes "/WEB-INF/jsp/menu/top.jsp".
    // "/next.do" is returned unchanged, as is any JSP path when no base path is set. The two parts
    // are joined by plain concatenation, so between them they must supply exactly one slash.
    if (path.endsWith(".jsp")) {
      String pageBasePath = Pages.getBasePath();
      return pageBasePath == null ? path : pageBasePath + path;
    } else {
      return path;
    }
  }

}
