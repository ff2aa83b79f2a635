/*
 * Renders an anchor whose href is the page attribute passed through encodeURL. The tag body
 * renders between the opening and closing tags, and the page value is reported quoted as the tag's
 * properties.
 */
package jp.co.ixdenix.swak.web.taglib;

import jp.co.ixdenix.swak.util.string.StringUtil;

/**
 * linkタグ
 * 
 */
public class LinkTag extends AbstractSwakTag {

    private static final long serialVersionUID = -7592995547856339277L;

    /** ページ指定 */
    private String page;

    @Override
    protected void initTag() {}

    @Override
    protected StartTagResult startTag() {
        // When no page is set, encodeURL receives null; what href then becomes depends on
        // encodeURL and getTagAttribute.
        write("<a%s>", //
                getTagAttribute("href", encodeURL(this.page)));

        return StartTagResult.EVAL_BODY_INCLUDE;
    }

    @Override
    protected EndTagResult endTag() {
        write("</a>");
        return EndTagResult.EVAL_PAGE;
    }

    @Override
    protected void termTag() {}

    @Override
    protected boolean isPresent() {
        return true;
    }

    @Override
    protected String getProperties() {
        return String.format("page=%s", //
                StringUtil.quote(getPage()));
    }

    /**
     * @return the page
     */
    public String getPage() {
        return page;
    }

    /**
     * @param page the page to set
     */
    public void setPage(String page) {
        this.page = page;
    }
}
