/*
 * Renders a classification property as a free text box holding its code value, or as a read-only
 * span. IME mode and width classes come from AbstractTextComponent's rules for the data dictionary
 * entry, so this box matches other text fields.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import jp.co.ixdenix.swak.core.classification.Classification;

public class KbnTextComponent<C extends Classification<C>> extends AbstractKbnComponent<C> {

	@Override
	protected void renderInputContent() {
		// After an error the raw entered text is shown again in place of the classification value,
		// and the class list adds "errorItem" in the same case.
		write("<input" //
				+ "%s%s%s%s" // type, id, name, class
				+ "%s%s" //value, maxlength
				+ " />", //
				getTagAttribute("type", "text"),//
				getTagAttribute("id", getId()),//
				getTagAttribute("name", getName()),//
				getStyleClass(
						getFieldDef().getInputMethod().toString(),
						getFieldDef().getInnerStyle(),
						getImeMode(),
						isErrorItem() ? "errorItem" : null,
						getWidthClass()),
				getTagAttribute("value", filter(isErrorItem() ? getErrorValue() : getKbnValue())),
				getTagAttribute("maxlength", getDataDic().getMaxlength()));
	}

	@Override
	protected void renderOutputContent() {
		write("<span%s%s>%s</span>",//
				getTagAttribute("id", getId()),//
				getDefaultComponentStyle(),//
				filter(getOutputValue()));
	}

	private String getImeMode() {
		return AbstractTextComponent.getImeMode(getDataDic());
	}

	private String getWidthClass() {
		return AbstractTextComponent.getWidthClass(getDataDic());
	}

}
