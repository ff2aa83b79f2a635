/*
 * Base for JSP tags that render a form field or group inside a FormTag. initTag walks up the
 * parent chain to find the enclosing FormTag, then hands off to the subclass's initFormElementTag.
 * termTag clears the subclass state and then this class's state. Labels come from application
 * resources, and values are read lazily by property name and cached between init and term. Output
 * filtering skips escaping when the field definition's param asks for it.
 */
package jp.co.ixdenix.swak.web.taglib;

import com.google.common.base.Strings;

import java.util.MissingResourceException;

import javax.servlet.jsp.tagext.Tag;

import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.core.resource.ResourceUtil;
import jp.co.ixdenix.swak.util.message.MessageUtil;
import jp.co.ixdenix.swak.util.string.StringUtil;

abstract class AbstractFormElementTag extends AbstractSwakTag {
	private static final long serialVersionUID = 7961756668712020953L;

	protected static final String RESOURCE_KEY_LABEL = "disp.";

	protected static final String GROUP_TYPE_LIST = "list";

	private FormTag formTag;

	private Object value;

	protected abstract TFieldDef getFieldDef();

	@Override
	protected final void initTag() {
		// The walk starts at this tag itself and stops at the first FormTag or at the top of the
		// tree, where getParent returns null; formTag stays unset if no FormTag is found.
		Object parent = this;
		while (true) {
			if (parent instanceof FormTag) {
				formTag = (FormTag) parent;
				break;
			}

			parent = ((Tag) parent).getParent();
			if (parent == null) {
				break;
			}
		}

		initFormElementTag();
		// Cleared after subclass init so the first getValue call reads fresh data for this use of
		// the tag.
		value = null;
	}

	protected abstract void initFormElementTag();

	protected abstract void termFormElementTag();

	@Override
	protected final void termTag() {
		termFormElementTag();
		value = null;
		formTag = null;
	}

	public UIManager getUIManager() {
		return formTag;
	}

	public FormTag getFormTag() {
		return formTag;
	}

	public String getLabel() {
		final String label = getResource(getResourceKey());
		// On a miss the id minus everything up to its last dot is tried as the key, e.g.
		// "a.b.name" becomes "name"; null if both keys are missing.
		return (label == null) ? getResource(getId().replaceAll(".*\\.", "")) : label;
	}

	public Object getValue() {
		// A null result is not cached as such, so a property that reads as null is looked up again
		// on every call.
		if (value == null && getPropertyName() != null) {
			value = getValue(getPropertyName());
		}

		return value;
	}

	protected abstract String getResourceKey();

	protected abstract String getPropertyName();

	protected static String getResource(String key) {
		try {
			return ResourceUtil.getApplicationResources().getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	public static String getMessageResource(String key) {
		return MessageUtil.getMessage(key, new String[0]);
	}

	@Override
	protected boolean isPresent() {
		return getFieldDef() != null;
	}

	public boolean isInputMode() {
		// Assumes a field definition is present, as getFieldType is called on it directly.
		return getFieldDef().getFieldType().equals(TFieldDef.FieldTypes.INPUT);
	}

	protected boolean isNoLabel() {
		return getFieldDef().getFieldType().equals(TFieldDef.FieldTypes.NOLABELOUTPUT);
	}

	@Override
	public String filter(Object data) {
		if (data == null) {
			return "";
		}

		// Any param containing "nonEscape" anywhere disables escaping, so data is written raw.
		if (getFieldDef() != null && !Strings.isNullOrEmpty(getFieldDef().getParam())
				&& getFieldDef().getParam().indexOf("nonEscape") >= 0) {
			return data.toString();
		} else {
			return super.filter(data);
		}
	}

	@Override
	protected String getProperties() {
		return String.format("id=%s, present=%b, cols=%s, resourceKey=%s, propertyName=%s, inputMethod=%s",
				StringUtil.quote(getId()), isPresent(), isPresent() ? getFieldDef().getColumnCount() : "(none)",
				StringUtil.quote(getResourceKey()), StringUtil.quote(getPropertyName()),
				isPresent() ? getFieldDef().getInputMethod() : "(none)");
	}
}
