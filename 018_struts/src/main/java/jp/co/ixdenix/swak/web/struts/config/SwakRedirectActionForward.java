package jp.co.ixdenix.swak.web.struts.config;

/**
 * リダイレクトを行う遷移先情報.
 */
public class SwakRedirectActionForward extends SwakActionForward {

  private static final long serialVersionUID = -5518800283240602281L;

  /** ForwardがRequestから引き継がれるかどうかを設定する。 */
  private boolean propagated = false;

  /**
   * パスを指定し、リダイレクト先を構築する。<br>
   * propagatedはfalseを設定する。
   *
   * @param path ActionForward のpath プロパティ
   */
  public SwakRedirectActionForward(final String path) {
    // The second argument true marks this forward as a redirect. propagated keeps its default of
    // false.
    super(path, true);
  }

  /**
   * パスを指定し、リダイレクト先を構築する。<br>
   *
   * @param path ActionForward のpath プロパティ
   * @param propagated ActionForward で保持されたプロパティがRequestから引き継がれるか
   */
  public SwakRedirectActionForward(final String path, final boolean propagated) {
    super(path, true);
    // Whether forward properties are carried over from the request. This can be changed later
    // through the setter.
    this.propagated = propagated;
  }

  /**
   * ActionForwardで保持されたプロパティがRequestから引き継がれるか
   *
   * @return the propagated
   */
  public boolean isPropagated() {
    return propagated;
  }

  /**
   * ActionForwardで保持されたプロパティがRequestから引き継がれるか
   *
   * @param propagated the propagated to set
   */
  public void setPropagated(final boolean propagated) {
    this.propagated = propagated;
  }

}
