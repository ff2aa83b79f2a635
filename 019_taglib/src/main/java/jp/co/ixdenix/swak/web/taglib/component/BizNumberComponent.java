/*
 * Renders a number property as a text field followed by a hidden span that holds its DecimalFormat
 * pattern, or as a single read-only span with the formatted number. initTextComponent resolves the
 * pattern, falling back to the configured default, and captures the value that getOutputValue
 * formats.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Strings;

import java.text.DecimalFormat;

import jp.co.ixdenix.swak.number.BizNumber;
import jp.co.ixdenix.swak.web.taglib.config.TaglibConfig;

public class BizNumberComponent extends TextComponent {

	private BizNumber value;

	@Override
	protected String getComponentType() {
		return "biznumber";
	}

	@Override
	protected void initTextComponent() {
		if (Strings.isNullOrEmpty(format)) {
			format = TaglibConfig.instance.getBizNumberFormat();
		}
		// When the field is in error or is showing the request's raw parameter, no typed value is
		// kept, so getOutputValue returns null.
		if (isErrorItem() || isRenderRequestPramValue()) {
			value = null;
		} else {
			value = (BizNumber) getValue();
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
				filter(getOutputValue()));
	}

	@Override
	public String getOutputValue() {
		if (value == null) {
			return null;
		} else if (Strings.isNullOrEmpty(format) || value.isOptional()) {
			// Reached for optional values as well as for an empty pattern; optional values skip
			// the pattern and use their own string form.
			return value.toString();
		} else {
			return value.toString(new DecimalFormat(format));
		}
	}
}
