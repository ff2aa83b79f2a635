package jp.co.ixdenix.swak.web.struts.config;

import java.io.Serializable;

/**
 * 遷移先情報.<br>
 * Strutsの ActionForward の代替クラス。
 */
public class SwakActionForward implements Serializable {

  private static final long serialVersionUID = 1L;

  /** 遷移先の名称 */
  private final String name;

  /** 遷移先のパス */
  private final String path;

  /** 遷移時に適用するページNo（-1 は指定なし） */
  private final int page;

  /** リダイレクトするかどうか */
  private final boolean redirect;

  /**
   * パスを指定し、フォワード先を構築する。
   *
   * @param path 遷移先のパス
   */
  public SwakActionForward(final String path) {
    this(path, false);
  }

  /**
   * パスとリダイレクト有無を指定し、遷移先を構築する。
   *
   * @param path 遷移先のパス
   * @param redirect リダイレクトするかどうか
   */
  public SwakActionForward(final String path, final boolean redirect) {
    this(null, path, -1, redirect);
  }

  /**
   * 遷移先を構築する。
   *
   * @param name 遷移先の名称
   * @param path 遷移先のパス
   * @param page 遷移時に適用するページNo（-1 は指定なし）
   * @param redirect リダイレクトするかどうか
   */
  public SwakActionForward(final String name, final String path, final int page, final boolean redirect) {
    this.name = name;
    this.path = path;
    this.page = page;
    this.redirect = redirect;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  public int getPage() {
    return page;
  }

  public boolean isRedirect() {
    return redirect;
  }

  @Override
  public String toString() {
    return "SwakActionForward[name=" + name + ", path=" + path + ", page=" + page + ", redirect=" + redirect + "]";
  }
}
