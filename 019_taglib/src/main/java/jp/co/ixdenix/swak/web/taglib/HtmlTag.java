/*
 * Wraps the page in html tags: startTag writes the opening tag and includes the body, and endTag
 * writes the closing tag and continues the page. The tag is always present and reports no
 * properties.
 */
package jp.co.ixdenix.swak.web.taglib;

/**
 * htmlタグ
 * 
 */
public class HtmlTag extends AbstractSwakTag {

    private static final long serialVersionUID = 1775974705937859802L;

    @Override
    protected boolean isPresent() {
        return true;
    }

    @Override
    protected void initTag() {}

    @Override
    protected StartTagResult startTag() {
        write("<html>");
        return StartTagResult.EVAL_BODY_INCLUDE;
    }

    @Override
    protected EndTagResult endTag() {
        write("</html>");
        return EndTagResult.EVAL_PAGE;
    }

    @Override
    protected void termTag() {}

    @Override
    protected String getProperties() {
        return null;
    }
}
