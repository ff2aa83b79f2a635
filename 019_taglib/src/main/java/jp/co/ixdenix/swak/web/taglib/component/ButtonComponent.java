/*
 * Renders a plain button whose caption is the tag's label, used for both value and alt. Output
 * mode writes the same button, so a button never turns into text.
 */
package jp.co.ixdenix.swak.web.taglib.component;

public class ButtonComponent extends AbstractItemComponent {

	@Override
	public Object getValue() {
		return getLabel();
	}

	@Override
	protected void renderInputContent() {
		write("<input" //
				+ "%s%s%s%s" // type, id, name, class
				+ "%s%s" //value,alt
				+ " />", //
				getTagAttribute("type", "button"),//
				getTagAttribute("id", getId()),//
				getTagAttribute("name", getId()),//
				getDefaultComponentStyle(),//
				getTagAttribute("value", filter(getValue())),//
				getTagAttribute("alt", filter(getValue())));
	}

	@Override
	public String getOutputValue() {
		return getLabel();
	}

	@Override
	protected void renderOutputContent() {
		renderInputContent();
	}
}
