/*
 * Constants for modal popups: a request-map key holding the popup path and a forward prefix.
 */
package jp.co.ixdenix.swak.web.pages;

public interface PopupPages {
  /** 
   * モーダルポップアップのパスを格納するリクエストマップのキー。
   */
  public static final String MODAL_POPUP_PAGE = PopupPages.class + "_MODAL_POPUP_PAGE";
  /** ダミーページのフォワード用パス */
  public static final String MODAL_PREFIX_PATH = "/_modal_popup_";
}
