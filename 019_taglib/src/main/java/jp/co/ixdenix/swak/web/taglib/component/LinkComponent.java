/*
 * Renders the value as an anchor whose href is the placeholder "#.", so the link goes nowhere by
 * itself; in read-only mode it writes a plain span with the default output value.
 */
package jp.co.ixdenix.swak.web.taglib.component;

public class LinkComponent extends AbstractItemComponent {

	@Override
	protected void renderInputContent() {
		write("<a%s%s%s>%s</a>", //
				getTagAttribute("id", getId()),//
				getTagAttribute("href", "#."),//
				getDefaultComponentStyle(),//
				filter(getValue()));
	}

	@Override
	protected void renderOutputContent() {
		write("<span%s%s>%s</span>", //
				getTagAttribute("id", getId()),//
				getDefaultComponentStyle(),//
				filter(getOutputValue()));
	}

	@Override
	public String getOutputValue() {
		return getDefaultOutputValue();
	}

}
