/*
 * Renders a rate property as a text field plus two hidden pieces: a span with the format pattern
 * and an input holding the rate's rounding mode, submitted under the name suffixed with "$".
 * Read-only output adds the mode in a hidden span after the inherited output.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import jp.co.ixdenix.swak.number.BizRate;

public class BizRateComponent extends TextComponent {

	private BizRate value;

	@Override
	protected String getComponentType() {
		return "bizrate";
	}

	@Override
	protected void initTextComponent() {
		// There is no null check here, so both render methods guard the mode lookup themselves and
		// write a null mode when the property is absent.
		value = (BizRate) getUiBeanProperty();
	}

	@Override
	protected void termTextComponent() {
		value = null;
	}

	@Override
	public void renderInputContent() {
		super.renderInputContent();
		write("<span%s%s>%s</span>",//
				getTagAttribute("id", getId() + "Format"),
				getStyleClass("defaultNonVisible"),
				filter(format));
		/** 切り捨て、切り上げ端数処理種別  */
		write("<input" //
				+ "%s%s%s%s" //
				+ "%s" //
				+ " />",//
				getTagAttribute("type", "hidden"),//
				getTagAttribute("id", getId() + "$"),//
				getTagAttribute("name", getNullableName() + "$"),
				getStyleClass("hidden"),//
				getTagAttribute("value", filter(value == null ? null : value.getMode())));

	}

	@Override
	public void renderOutputContent() {
		super.renderOutputContent();
		write("<span%s%s>%s</span>", //
				getTagAttribute("id", getId() + "$"),//
				getStyleClass("defaultNonVisible", getComponentType()),//
				filter(value == null ? null : value.getMode()));
	}
}
