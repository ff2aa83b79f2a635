/*
 * Includes another page resource at the tag's position. The path comes from the field definition,
 * which initFormElementTag fetches for the tag id and the current page number and
 * termFormElementTag clears.
 */
package jp.co.ixdenix.swak.web.taglib;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;

import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;

/**
 * Includeタグ
 * 
 */
public class IncludeTag extends AbstractFormElementTag {

    private static final long serialVersionUID = 8453858127025035228L;

    /** 項目定義（グループタイプ include。追加パラメータが取り込むディレクトリ） */
    private TFieldDef fieldDef;

    @Override
    protected void initFormElementTag() {
        fieldDef = getKinouDef().getTFieldDef(getId(), getUiBean().getPageNo());
    }

    @Override
    protected StartTagResult startTag() {
        try {
            // The definition's parameter is treated as a directory under the root and joined with
            // the id; parameter "parts" and id "head.jsp" give "/parts/head.jsp".
            pageContext.include(new File(new File("/" + getFieldDef().getParam()), getId()).getPath());
        } catch (ServletException | IOException e) {
            // Checked include failures are rethrown unchecked.
            throw new RuntimeException(e);
        }

        return StartTagResult.SKIP_BODY;
    }

    @Override
    protected EndTagResult endTag() {
        return EndTagResult.EVAL_PAGE;
    }

    @Override
    protected void termFormElementTag() {
        fieldDef = null;
    }

    @Override
    protected TFieldDef getFieldDef() {
        return fieldDef;
    }

    @Override
    protected String getResourceKey() {
        return null;
    }

    @Override
    protected String getPropertyName() {
        return null;
    }
}
