/*
 * Contract for generating two prefixes and rendering dialog and Ajax-error markup.
 */
package jp.co.ixdenix.swak.web.taglib;

public interface UIManager {
    String generateUiPrefix();

    String generateHiPrefix();

    void renderDialog();

    void renderAjaxError();
}
