/*
 * Extends the plain button with the markup an Ajax call needs. After the button it writes the
 * encoded target path, an error image and the in and out parameter lists, then lets the UI manager
 * add its Ajax-error markup.
 */
package jp.co.ixdenix.swak.web.taglib.component;

/**
 * AJaxButton
 * 
 * <br/>
 */
public class AJaxButtonComponent extends ButtonComponent {

    @Override
    protected void renderInputContent() {
        super.renderInputContent();

        // The first parsed parameter is the target path; the second supplies the in and out
        // parameter lists written below. Each element's id is the component id plus a fixed
        // suffix.
        write("<span%s%s>%s</span>", //
                getTagAttribute("id", getId() + "Path"), //
                getStyleClass("externalPath"), //
                encodeURL(getParamParser().first().toString()));

        write("<img%s%s />", //
                getTagAttribute("id", getId() + "AjaxError"), //
                getStyleClass("ajaxError"));

        write("<span%s%s>%s</span>", //
                getTagAttribute("id", getId() + "InParams"), //
                getStyleClass("inParams", "defaultNonVisible"), //
                getParamParser().second().getInParams());

        write("<span%s%s>%s</span>", //
                getTagAttribute("id", getId() + "OutParams"), //
                getStyleClass("outParams", "defaultNonVisible"), //
                getParamParser().second().getOutParams());

        getUIManager().renderAjaxError();
    }

}
