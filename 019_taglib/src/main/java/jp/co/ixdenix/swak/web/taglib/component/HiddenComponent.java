/*
 * Renders the property only as a hidden input. In read-only mode it writes nothing and reports a
 * null output value, so the field does not appear on displayed pages.
 */
package jp.co.ixdenix.swak.web.taglib.component;

public class HiddenComponent extends AbstractItemComponent {

	@Override
	protected void renderInputContent() {
		write("<input" //
				+ "%s%s%s%s" //
				+ "%s" //
				+ " />", //
				getTagAttribute("type", "hidden"),//
				getTagAttribute("id", getId()),//
				getTagAttribute("name", getName()),//
				getDefaultComponentStyle(),//
				getTagAttribute("value", filterNoLineBreak(getValue())));
	}

	@Override
	protected void renderOutputContent() {

	}

	@Override
	public String getOutputValue() {
		return null;
	}
}
