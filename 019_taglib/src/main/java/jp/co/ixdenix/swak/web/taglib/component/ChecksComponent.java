/*
 * Renders a classification array property as a row of checkboxes, one per display item, or as
 * squares that show which items are checked. getCheckedValues resolves the checked set once per
 * instance. Both render paths and getOutputValue test each item against that set through
 * isChecked. When request values are redisplayed, each submitted string is turned back into a
 * classification by reflectively calling the class's static valueOf.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.core.classification.DisplayItem;
import jp.co.ixdenix.swak.util.ArrayUtil;

public class ChecksComponent<C extends Classification<C>> extends AbstractKbnComponent<C> {

	/**
	 * Null means not yet resolved; it is filled on the first call to getCheckedValues and reused
	 * after that.
	 */
	private C[] checkedValues = null;

	@SuppressWarnings("unchecked")
	private C[] getCheckedValues() {
		if (checkedValues == null) {
			if (isRenderRequestPramValue()) {
				checkedValues = Lists.transform(Arrays.asList((String[]) getValue()),
						new Function<String, C>() {
							@Override
							public C apply(String value) {
								try {
									// Empty strings become null entries instead of reaching
									// valueOf; any reflection failure is rethrown as an unchecked
									// exception.
									return Strings.isNullOrEmpty(value) ? null
											: (C) getKbnClass().getMethod("valueOf",
													new Class<?>[] { String.class }).invoke(null, value);
								} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
										| NoSuchMethodException | SecurityException e) {
									throw new RuntimeException(e);
								}
							}
						}).toArray((C[]) Array.newInstance(getKbnClass(), 0));
			} else {
				// Outside redisplay, the bean property is used directly as the array.
				checkedValues = (C[]) getValue();
			}
		}
		return checkedValues;
	}

	boolean isChecked(C kbn) {
		return ArrayUtil.contains(getCheckedValues(), kbn);
	}

	@Override
	protected void renderInputContent() {
		String name = getName();
		int index = 0;
		for (DisplayItem<C> item : getDisplayItems()) {
			// Items are separated by &nbsp;. getId(index) gives each box its own id, so each
			// label's for matches its box.
			if (index > 0) {
				write("&nbsp;");
			}
			write("<input" //
					+ "%s%s%s%s%s%s" // type,id, name,class,value,checked
					+ " />" //
					+ "<label%s>%s</label>",//
					getTagAttribute("type", "checkbox"),//
					getTagAttribute("id", getId(index)),//
					getTagAttribute("name", name),//
					getDefaultComponentStyle(),//
					getTagAttribute("value", filter(item.getValue())),//
					getCheckedAttribute(isChecked(item.getClassification())),//
					getTagAttribute("for", getId(index)),//
					filter(item.getContent()));
			index++;
		}
		// This hidden input under the nullable name has no value attribute, so the parameter is
		// still submitted, as an empty string, when no box is checked.
		write("<input%s%s />", //
				getTagAttribute("type", "hidden"),//
				getTagAttribute("name", getNullableName()));
	}

	@Override
	protected void renderOutputContent() {
		int index = 0;
		for (DisplayItem<C> item : getDisplayItems()) {
			if (index > 0) {
				write("&nbsp;");
			}
			// Each item becomes its own span holding a square and then the item text.
			write("<span%s%s>%s%s</span>", //
					getTagAttribute("id", getId(index)),//
					getDefaultComponentStyle(), //
					isChecked(item.getClassification()) ? "■" : "□", //
					filter(item.getContent()));
			index++;
		}
	}

	@Override
	public String getOutputValue() {
		// Plain-text form of the same marks, joined by single spaces. For items A checked and B
		// unchecked it yields "■A □B".
		return Joiner.on(' ').join(
				Iterables.transform(
						Arrays.asList(getDisplayItems()),
						new Function<DisplayItem<C>, String>() {
							@Override
							public String apply(DisplayItem<C> item) {
								return (isChecked(item.getClassification()) ? "■" : "□")
										+ item.getContent();
							}
						}));
	}
}
