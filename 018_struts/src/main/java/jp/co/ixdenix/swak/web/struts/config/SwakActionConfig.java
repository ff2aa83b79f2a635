/*
 * Holds the configuration of one action: its action class, its UI bean class, the input JSP used
 * on error, and a table of named forwards. SwakActionConfigFinder creates instances and fills them
 * through the setters and addForwardConfig. Callers then look forwards up by name with
 * findForwardConfig, which throws rather than return null for an unknown name.
 */
package jp.co.ixdenix.swak.web.struts.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixdenix.swak.core.exception.ExIllegalArgumentException;
import jp.co.ixdenix.swak.util.string.StringUtil;
import jp.co.ixdenix.swak.web.ui.AbstractUiBean;

/**
 * SwakActionConfig.java
 * <p>
 * アクションの構成情報（アクションクラス、UIBeanクラス、入力JSP、遷移先）を保持する。
 * </p>
 */
public class SwakActionConfig implements Serializable {

  /** Unique code for this serializable class. */
  private static final long serialVersionUID = 20120815L;

  // アクションの処理完了情報
  protected Map<String, SwakActionForward> forwards = new HashMap<>();

  // エラー時の処理JSP
  protected String input = null;

  /** AbstractUiBeanの実装クラス. */
  private Class<? extends AbstractUiBean> uiBeanClass = null;

  /** SwakActionの実装クラス. */
  private Class<?> actionClass = null;

  /**
   * input属性値を返す
   *
   * @return the input
   */
  public String getInput() {
    return input;
  }

  /**
   * input属性値を設定する
   *
   * @param input the input to set
   */
  public void setInput(final String input) {
    this.input = input;
  }

  /**
   * 遷移先を追加する。
   *
   * @param config 遷移先情報
   */
  public void addForwardConfig(final SwakActionForward config) {
    // Keyed by the forward's own name, so adding a second forward with the same name replaces the
    // first.
    forwards.put(config.getName(), config);
  }

  /**
   * 名称を指定して遷移先情報を取得する
   *
   * @param name 名称
   * @return 遷移先情報。
   */
  public SwakActionForward findForwardConfig(final String name) {
    // Checking containsKey first turns a misspelled forward name into an immediate error that
    // names the action class and the quoted forward name, instead of a null result.
    if (!forwards.containsKey(name)) {
      throw new ExIllegalArgumentException(
          String.format(
              "アクションクラス %s の遷移先情報(@Forwards)に %s という名前の遷移先は登録されていません。", getActionClass()
                  .getSimpleName(), StringUtil.quote(name)));
    }
    return forwards.get(name);
  }

  /**
   * SwakActionの実装クラスを返す
   *
   * @return actionClass
   */
  public Class<?> getActionClass() {
    return actionClass;
  }

  /**
   * SwakActionの実装クラスを設定する
   *
   * @param actionClass actionClass
   */
  public void setActionClass(final Class<?> actionClass) {
    this.actionClass = actionClass;
  }

  /**
   * AbstractUiBeanの実装クラスを返す
   *
   * @return uiBeanClass
   */
  public Class<? extends AbstractUiBean> getUIBeanClass() {
    return uiBeanClass;
  }

  /**
   * AbstractUiBeanの実装クラスを設定する
   *
   * @param uiBeanClass uiBeanClass
   */
  public void setUIBeanClass(final Class<? extends AbstractUiBean> uiBeanClass) {
    this.uiBeanClass = uiBeanClass;
  }

  @Override
  public String toString() {
    // Prints the identity hash in hex, the simple names of the action and UI bean classes, and the
    // quoted input path, which makes two configs for the same action class easy to tell apart in
    // logs.
    return String.format("SwakActionConfig@%s { actionClass: %s, uiBeanClass: %s, "
        + "inputJspPage: %s }", Integer.toHexString(System.identityHashCode(this)),
        getActionClass().getSimpleName(), getUIBeanClass().getSimpleName(),
        StringUtil.quote(getInput()));
  }
}
