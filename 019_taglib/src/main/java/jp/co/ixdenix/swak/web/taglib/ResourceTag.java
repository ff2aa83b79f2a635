/*
 * Writes one stylesheet link or script element for the resource path in src, chosen by the name
 * attribute. Any other name writes nothing, and the body is never evaluated.
 */
package jp.co.ixdenix.swak.web.taglib;

import jp.co.ixdenix.swak.util.string.StringUtil;

/**
 * リソースタグ<br/>
 * 属性<br/>
 * <ul>
 * <li><i>name</i> : html-link or script</li>
 * <li><i>src</i> : リソースの相対パス CSS の場合 : "../resources/css/..." js の場合
 * : "../resources/js/..."</li>
 * </ul>
 * 
 * <br/>
 */
public class ResourceTag extends AbstractSwakTag {

    private static final long serialVersionUID = 2601543242772663953L;

    private String name;

    private String src;

    private String charset;

    @Override
    protected boolean isPresent() {
        // Always rendered; no field definition is consulted.
        return true;
    }

    @Override
    protected void initTag() {
    }

    @Override
    protected StartTagResult startTag() {

        // The name is matched ignoring case, so "LINK" and "Script" are both accepted.
        switch (getName().toLowerCase()) {
        case "link":
            write("<link%s%s%s />"//
                    , getTagAttribute("rel", "stylesheet")//
                    , getTagAttribute("type", "text/css")//
                    , getTagAttribute("href", getHref()));
            break;

        case "script":
            // When no charset attribute is set, the script is declared as UTF-8.
            write("<script%s%s%s></script>"//
                    , getTagAttribute("type", "text/javascript") //
                    , getTagAttribute("charset", charset == null ? "UTF-8" : charset)//
                    , getTagAttribute("src", getHref()));
            break;

        default:
            break;
        }

        return StartTagResult.SKIP_BODY;
    }

    @Override
    protected EndTagResult endTag() {
        return EndTagResult.EVAL_PAGE;
    }

    @Override
    protected void termTag() {
    }

    private String getHref() {
        // src must be set, since startsWith is called on it directly. Paths starting with "/" go
        // through the tag's own encodeURL. Other paths are handed straight to the servlet
        // response's encodeURL, which may append a session id when URL rewriting is in use.
        return src.startsWith("/") ? encodeURL(src) : getResponse().encodeURL(src);
    }

    /* (非 Javadoc)
     * @see jp.co.ixdenix.swak.web.taglib.AbstractSwakTag#getProperties()
     */
    @Override
    protected String getProperties() {
        return String.format("name=%s, src=%s", StringUtil.quote(getName()), StringUtil.quote(getSrc()));
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            設定する name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return src
     */
    public String getSrc() {
        return src;
    }

    /**
     * @param src
     *            設定する src
     */
    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * @return charset
     */
    public String getCharset() {
        return charset;
    }

    /**
     * @param charset
     *            設定する charset
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }
}
