/*
 * Renders a plain Number property as a text field followed by a hidden span with its DecimalFormat
 * pattern, or as a read-only span with the formatted number. The pattern falls back to the
 * configured default.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Strings;

import java.text.DecimalFormat;

import jp.co.ixdenix.swak.web.taglib.config.TaglibConfig;

public class NumberComponent extends TextComponent {

	private Number value;

	@Override
	protected void initTextComponent() {
		// An error item keeps no number, so renderOutputContent skips formatting and filters a
		// null value.
		value = isErrorItem() ? null : (Number) getUiBeanProperty();
		if (Strings.isNullOrEmpty(format)) {
			format = TaglibConfig.instance.getNumberFormat();
		}
	}

	@Override
	protected void termTextComponent() {
		this.value = null;
	}

	@Override
	public void renderInputContent() {
		super.renderInputContent();
		write("<span%s%s>%s</span>", //
				getTagAttribute("id", getId() + "Format"),
				getStyleClass("defaultNonVisible"),
				filter(format));
	}

	@Override
	public void renderOutputContent() {
		write("<span%s%s>%s</span>", //
				getTagAttribute("id", getId()),//
				getDefaultComponentStyle(),//
				!Strings.isNullOrEmpty(format) && value != null ? filter(new DecimalFormat(format).format(value))
						: filter(value));
	}

	@Override
	public String getOutputValue() {
		// Reads getValue() rather than the captured value. With pattern "#,##0", the value 1234567
		// gives "1,234,567".
		return Strings.isNullOrEmpty(format) || getValue() == null ? filter(getValue())
				: filter(new DecimalFormat(format).format(getValue()));
	}
}
