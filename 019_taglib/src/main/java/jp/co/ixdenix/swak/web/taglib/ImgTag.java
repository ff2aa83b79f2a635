package jp.co.ixdenix.swak.web.taglib;

import jp.co.ixdenix.swak.util.string.StringUtil;

/**
 * imgタグ
 * 
 */
public class ImgTag extends AbstractSwakTag {

    private static final long serialVersionUID = 3054017758009321926L;

    /** ページ指定 */
    private String page;

    /** 代替表示テキスト */
    private String alt;

    /** 高さ */
    private String height;

    /** 幅 */
    private String width;

    @Override
    protected void initTag() {}

    @Override
    protected StartTagResult startTag() {
        // src passes through encodeURL, alt through filter, and height and width are written as given. The
        // attributes are written in that order in a self-closing tag.
        write(//
                "<img%s%s%s%s />", //
                getTagAttribute("src", encodeURL(this.page)), //
                getTagAttribute("alt", filter(this.alt)), //
                getTagAttribute("height", this.height), //
                getTagAttribute("width", this.width));

        // An img element has no content, so any body is skipped.
        return StartTagResult.SKIP_BODY;
    }

    @Override
    protected EndTagResult endTag() {
        return EndTagResult.EVAL_PAGE;
    }

    @Override
    protected void termTag() {}

    @Override
    protected boolean isPresent() {
        return true;
    }

    /**
     * プロパティを提供します。
     * 
     * @return プロパティ
     */
    @Override
    protected String getProperties() {
        // Quotes each of the four attributes, unset ones included.
        return String.format("page=%s, alt=%s, height=%s, width=%s", //
                StringUtil.quote(getPage()), //
                StringUtil.quote(getAlt()), //
                StringUtil.quote(getHeight()), //
                StringUtil.quote(getWidth()));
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

    /**
     * @return the alt
     */
    public String getAlt() {
        return alt;
    }

    /**
     * @param alt the alt to set
     */
    public void setAlt(String alt) {
        this.alt = alt;
    }

    /**
     * @return the height
     */
    public String getHeight() {
        return height;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * @return the width
     */
    public String getWidth() {
        return width;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(String width) {
        this.width = width;
    }
}
