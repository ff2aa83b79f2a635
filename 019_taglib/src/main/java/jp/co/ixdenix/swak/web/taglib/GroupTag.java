/*
 * Renders a group of items as an HTML table. The header opens it with the tag's id and a class
 * built from the field definition's group type followed by "Items" plus its inner style, and the
 * footer closes it. afterBody always returns SKIP_BODY.
 */
package jp.co.ixdenix.swak.web.taglib;

/**
 * グループ化タグ
 * 
 */
public class GroupTag extends AbstractGroupTag {

    /** serialVersionUID */
    private static final long serialVersionUID = -5572874633745505378L;

    @Override
    protected void initGroupTag() {}

    @Override
    protected void termGroupTag() {}

    @Override
    protected void renderGroupHeader() {
        write("<table%s%s>%s", //
                getTagAttribute("id", getId()), //
                getStyleClass(getFieldDef().getGroupType() + "Items", getFieldDef().getInnerStyle()), lineSeparator);
    }

    @Override
    protected void renderGroupFooter() {
        write("</table>%s", lineSeparator);
    }

    @Override
    protected AfterBodyResult afterBody() {
        return AfterBodyResult.SKIP_BODY;
    }
}
