/*
 * Renders a currency property either as an editable text field or as read-only spans, with the
 * currency unit placed before the number, after it, or not at all, as the value's type decides.
 * initTextComponent must run before any rendering. It rejects a null property, captures the value,
 * and settles the number pattern in this order: the tag's own format, then the value's pattern,
 * then the taglib configuration. Both render paths end by writing the currency type under the id
 * suffixed with "$", so the type stays next to the amount. termTextComponent clears the captured
 * value afterwards.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Strings;

import java.text.DecimalFormat;

import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.web.taglib.config.TaglibConfig;

public class BizCurrencyComponent extends TextComponent {

	/**
	 * Set in initTextComponent and cleared in termTextComponent; every render method reads it, so
	 * it only holds a value between those two calls.
	 */
	private BizCurrency value;

	@Override
	protected String getComponentType() {
		return "bizcurrency";
	}

	@Override
	protected void initTextComponent() {
		// A missing currency is an error here, unlike the other numeric components, because both
		// the unit position and the unit text come from the value.
		if (getUiBeanProperty() == null) {
			throw new IllegalStateException(String.format("BizCurrency型に null は許されません。(propertyName=%s)", getPropertyName()));
		}
		this.value = (BizCurrency) getUiBeanProperty();
		// Pattern precedence: a format given on the tag wins, then the value's own pattern; the
		// configured default is used only when both are null or empty.
		if (Strings.isNullOrEmpty(format)) {
			format = value.toPattern();
		}
		if (Strings.isNullOrEmpty(format)) {
	        format = TaglibConfig.instance.getBizCurrencyFormat();
		}
	}

	@Override
	public void termTextComponent() {
		value = null;
	}

	@Override
	public void renderInputContent() {
		/** 単位位置、数字フィールドのレンダリング */
		switch (value.getType().getUnitPosition()) {
		// The order of writes follows the visual order. For FRONT the unit comes before the text
		// box, for BACK it comes after the format span, and the format span always follows the
		// text box.
		case FRONT:
			renderUnit();
			super.renderInputContent();
			renderFormat();
			break;
		case BACK:
			super.renderInputContent();
			renderFormat();
			renderUnit();
			break;
		case NONE:
			super.renderInputContent();
			renderFormat();
			break;
		}
		/** 通貨種別の保持*/
		write("<input" //
				+ "%s%s%s%s%s" // type,id,value,name,class
				+ " />",//
				getTagAttribute("type", "hidden"),//
				getTagAttribute("id", getId() + "$"),//
				getTagAttribute("value", filter(value.getType())),//
				getTagAttribute("name", getNullableName() + "$"),
				getStyleClass("hidden"));
	}

	@Override
	public void renderOutputContent() {

		/** SPAN要素の個数を設定より決定 */
		switch (TaglibConfig.instance.getBizCurrencyViewMode()) {
		// The configured view mode sets the span layout. It is either one span holding unit and
		// number, separate unit and number spans, or those two wrapped in an outer span that
		// carries the component id.
		case OneSpan: {
			final String currencyValue;
			// An optional value prints an empty span instead of a unit with no number, which
			// matches getOutputValue and renderUnit.
			if (value == null || value.isOptional()) {
				currencyValue = null;
			} else {
				switch (value.getType().getUnitPosition()) {
				case FRONT:
					// With unit text "$" and output "1,000", FRONT gives "$ 1,000" and BACK gives
					// "1,000 $".
					currencyValue = value.getType().getUnitValue() + " " + getOutputValue();
					break;
				case BACK:
					currencyValue = getOutputValue() + " " + value.getType().getUnitValue();
					break;
				default:
					currencyValue = getOutputValue();
					break;
				}
			}
			write("<span%s%s>%s</span>", //
					getTagAttribute("id", getId()),//
					getDefaultComponentStyle(),//
					filter(currencyValue));
			break;
		}
		case TwoSpan:
			/** 単位位置、数字フィールドのレンダリング */
			switch (value.getType().getUnitPosition()) {
			case FRONT:
				renderUnit();
				renderOutputValue();
				break;
			case BACK:
				renderOutputValue();
				renderUnit();
				break;
			case NONE:
				renderOutputValue();
				break;
			}
			break;
		// The outer span takes the plain id here, so renderOutputValue gives the number span the
		// "-value" suffix to keep the two ids distinct.
		case ThreeSpan:
			write("<span%s%s>", //
					getTagAttribute("id", getId()),//
					getDefaultComponentStyle());
			/** 単位位置、数字フィールドのレンダリング */
			switch (value.getType().getUnitPosition()) {
			case FRONT:
				renderUnit();
				renderOutputValue();
				break;
			case BACK:
				renderOutputValue();
				renderUnit();
				break;
			case NONE:
				renderOutputValue();
				break;
			}
			write("</span>");
		}
		/** 単位の保持 */
		write("<span%s%s>%s</span>", //
				getTagAttribute("id", getId() + "$"),//
				getStyleClass("defaultNonVisible", getComponentType()),//
				filter(value.getType()));
	}

	/**
	 * Writes nothing when no pattern was resolved, so client code must cope with a missing Format
	 * span.
	 */
	protected void renderFormat() {
		if (!Strings.isNullOrEmpty(format)) {
			write("<span%s%s>%s</span>", //
					getTagAttribute("id", getId() + "Format"),
					getStyleClass("defaultNonVisible"),
					filter(format));
		}
	}

	/**
	 * Only TwoSpan and ThreeSpan reach this method, because OneSpan builds its own span in
	 * renderOutputContent; any other mode throws.
	 */
	private void renderOutputValue() {
		switch (TaglibConfig.instance.getBizCurrencyViewMode()) {
		case TwoSpan:
			write("<span%s%s>%s</span>", //
					getTagAttribute("id", getId()),//
					getDefaultComponentStyle(),//
					filter(getOutputValue()));
			break;
		case ThreeSpan:
			write("<span%s%s>%s</span>", //
					getTagAttribute("id", getId() + "-value"),//
					getDefaultComponentStyle(),//
					filter(getOutputValue()));
			break;
		default:
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public void renderUnit() {
		if (value == null) {
			return;
		}
		// In output mode an optional value shows no unit, while in input mode the unit is still
		// drawn beside the empty field.
		if (!isInputMode() && value.isOptional()) {
			return;
		}
		// With labels enabled, the unit is a label tied to the text box through for, so clicking
		// it focuses the field; the CSS class appends the unit position to "currency-unit-".
		if (labelEnabled) {
			write("<label%s%s%s>%s</label>", //
					getTagAttribute("id", getId() + "-unit"),//
					getTagAttribute("for", getId()),//
					getStyleClass("currency-unit-" + value.getType().getUnitPosition(), getFieldDef().getInnerStyle()),//
					filter(value.getType().getUnitValue()));
		} else {
			write("<span%s%s>%s</span>", //
					getTagAttribute("id", getId() + "-unit"),//
					getStyleClass("currency-unit-" + value.getType().getUnitPosition(), getFieldDef().getInnerStyle()),//
					filter(value.getType().getUnitValue()));
		}
	}

	@Override
	public String getOutputValue() {
		// Returns null for a missing or optional value, so nothing is printed. With no pattern the
		// value formats itself; otherwise a new DecimalFormat is built from the pattern on each
		// call.
		if (value == null || value.isOptional()) {
			return null;
		} else if (Strings.isNullOrEmpty(format)) {
			return value.toFormatString();
		} else {
			return value.toString(new DecimalFormat(format));
		}

	}
}
