/*
 * Renders a boolean property as a checkbox with an optional label, or as a filled or empty square
 * in read-only mode. The field param is a comma-separated list of message keys: the first labels
 * the box, and the second and third replace the squares for checked and unchecked output.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.util.message.MessageUtil;

public class CheckComponent extends AbstractItemComponent {

	@Override
	protected void renderInputContent() {
		// Redisplayed request values arrive as strings and are parsed with Boolean.valueOf;
		// otherwise the bean value is cast to Boolean.
		write(//
				"<input" // type,id, name,class,value,checked
						+ "%s%s%s%s%s%s" //
						+ " />", //
				getTagAttribute("type", "checkbox"),//
				getTagAttribute("id", getId()),//
				getTagAttribute("name", getName()),//
				getDefaultComponentStyle(),//
				getTagAttribute("value", "true"),//
				getCheckedAttribute(isRenderRequestPramValue() ? Boolean.valueOf(getValue().toString()) : (Boolean) getValue()));
		if (!Strings.isNullOrEmpty(getFieldDef().getParam())) {
			String[] options = getFieldDef().getParam().split(",");
			if (options.length > 0) {
				write("<label%s>%s</label>",//
						getTagAttribute("for", getId()), //
						MessageUtil.getMessage(options[0]));
			}
		}
		// Browsers do not submit unchecked boxes, so this hidden "false" under the nullable name
		// keeps a value for the field in the request when the box is left off.
		write("<input%s%s%s />", //
				getTagAttribute("type", "hidden"),//
				getTagAttribute("name", getNullableName()),//
				getTagAttribute("value", "false"));
	}

	@Override
	public String getOutputValue() {
		boolean value = getValue() == null ? false : ((Boolean) getValue()).booleanValue();
		String valueStr = value ? "■" : "□";
		if (!Strings.isNullOrEmpty(getFieldDef().getParam())) {
			String[] options = getFieldDef().getParam().split(",");
			// All three keys must be present; with only one or two the squares stay. For example,
			// param "a,b,c" on a true value prints the message for "b".
			if (options.length > 2) {
				valueStr = value ? MessageUtil.getMessage(options[1]) : MessageUtil.getMessage(options[2]);
			}
		}
		return valueStr;
	}

	@Override
	protected void renderOutputContent() {
		write(//
				"<span%s%s>%s</span>", //
				getTagAttribute("id", getId()),//
				getDefaultComponentStyle(),//
				getOutputValue());
	}
}
