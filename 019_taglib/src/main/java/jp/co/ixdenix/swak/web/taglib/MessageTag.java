/*
 * Renders a fixed message text, taken from the message resource, inside a span within a div.
 * initFormElementTag looks up the text by the full id and the field definition by the shortened id
 * and the current page number; termFormElementTag clears both.
 */
package jp.co.ixdenix.swak.web.taglib;

import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.util.string.StringUtil;

/**
 * 定型メッセージタグ
 * 
 */
public class MessageTag extends AbstractFormElementTag {

    private static final long serialVersionUID = 894747094222467034L;

    /** メッセージ */
    private String message;

    /** 項目定義 */
    private TFieldDef fieldDef;

    /**
     * 項目定義を提供します。
     * 
     * @return 項目定義
     */
    @Override
    protected TFieldDef getFieldDef() {
        return fieldDef;
    }

    /**
     * タグを初期化します。
     */
    @Override
    protected void initFormElementTag() {
        message = getMessageResource(getId());
        // The greedy pattern removes everything up to and including the last dot, so
        // "screen.msg.info01" looks up "info01", while an id without a dot is used whole.
        fieldDef = getKinouDef().getTFieldDef(getId().replaceAll(".*\\.", ""), //
                getUiBean().getPageNo());
    }

    /**
     * ターミネートします。
     */
    @Override
    protected void termFormElementTag() {
        message = null;
        fieldDef = null;
    }

    @Override
    protected String getResourceKey() {
        return null;
    }

    @Override
    protected String getPropertyName() {
        return null;
    }

    /**
     * メッセージを出力します。
     * 
     * @return StartTagResult.SKIP_BODY
     */
    @Override
    protected StartTagResult startTag() {
        // The outer div takes the id with "_div" appended and the outer style, and the span takes
        // the bare id and the inner style; both use the base class "message", and the text is
        // written exactly as getValue returns it.
        write("<div%s%s><span%s%s>%s</span></div>", //
                getTagAttribute("id", getId() + "_div"), //
                getStyleClass("message", getFieldDef().getOuterStyle()), //
                getTagAttribute("id", getId()), //
                getStyleClass("message", getFieldDef().getInnerStyle()), //
                getValue());
        // The body is skipped because all content comes from the message resource.
        return StartTagResult.SKIP_BODY;
    }

    /**
     * 残りのページの評価を開始します。
     * 
     * @return EndTagResult.EVAL_PAGE
     */
    @Override
    protected EndTagResult endTag() {
        return EndTagResult.EVAL_PAGE;
    }

    /** 値を提供します。 */
    @Override
    public Object getValue() {
        return message;
    }

    /** プロパティを提供します。 */
    @Override
    public String getProperties() {
        return String.format("id=%s, present=%b", //
                StringUtil.quote(getId()), isPresent());
    }
}
