/*
 * Base for a field tag placed inside a group tag, whose layout and output it delegates to that
 * group. Init finds the nearest AbstractGroupTag ancestor, loads the field definition for the
 * current page, and fixes how many columns the field takes. startTag first tells the group a child
 * is coming, so it can wrap the row, then writes label and/or content cells according to the group
 * type. endTag reports back so the group can count columns and close full rows. Every write goes
 * to the group's content or footer buffer rather than straight to the page.
 */
package jp.co.ixdenix.swak.web.taglib;

import com.google.common.base.Strings;

import javax.servlet.jsp.tagext.Tag;

import jp.co.ixdenix.swak.bizinfr.configuration.fieldconfig.FieldDefManager;
import jp.co.ixdenix.swak.bizinfr.configuration.fieldconfig.MFieldDef;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;

abstract class AbstractGroupElementTag extends AbstractFormElementTag {
	private static final long serialVersionUID = -2291798104003097397L;

	private AbstractGroupTag groupTag;
	private MFieldDef dataDic;
	private TFieldDef fieldDef;
	private int columns;
	private String message;

	@Override
	protected final void initFormElementTag() {
		groupTag = null;
		Object parent = this;
		while (true) {
			if (parent instanceof AbstractGroupTag) {
				groupTag = (AbstractGroupTag) parent;
				break;
			}

			parent = ((Tag) parent).getParent();
			if (parent == null) {
				break;
			}
		}

		// The key joins the group id and the last id segment, e.g. group "grp" and id "x.y.code"
		// give "grp:code".
		fieldDef = getKinouDef().getTFieldDef(getGroupTag().getId() + ":" + getId().replaceAll(".*\\.", ""),
				getUiBean().getPageNo());

		// With no definition, or one whose input method is message, the element shows a message
		// resource keyed by its full id instead of a data value.
		if (fieldDef != null && !TFieldDef.InputMethods.message.equals(fieldDef.getInputMethod())) {
			this.message = null;
			this.dataDic = getInstance(FieldDefManager.class).getMFieldDef(getId().replaceAll(".*\\.", ""));
		} else {
			this.message = getMessageResource(getId());
		}

		// Button groups force one column per element; a missing definition gives zero columns, so
		// the group's column counting passes over it. The count is parsed as an integer.
		if (isPresent()) {
			if (getGroupTag() instanceof ButtonGroupTag) {
				columns = 1;
			} else {
				columns = Integer.parseInt(getFieldDef().getColumnCount());
			}
		} else {
			columns = 0;
		}

		initGroupElementTag();
	}

	protected abstract void initGroupElementTag();

	@Override
	protected StartTagResult startTag() {
		getGroupTag().beforeChildTag(this);

		// Iterating data table rows get content cells; a data table's non-iterating pass writes
		// only label cells as headers; button groups write bare content; other fields with columns
		// get a label cell then a content cell; zero-column fields get a content cell only when
		// the group itself has zero columns.
		if (getGroupTag() instanceof DataTableTag && ((DataTableTag<?>) getGroupTag()).isIterating()) {
			if (getColumns() > 0) {
				startContent();
				renderContent();
				endContent();
			} else {
				renderContent();
			}
		} else if (getGroupTag() instanceof DataTableTag) {
			if (getColumns() > 0) {
				startLabel();
				renderLabel();
				endLabel();
			}
		} else if (getGroupTag() instanceof ButtonGroupTag) {
			renderContent();
		} else if (getColumns() > 0) {
			startLabel();
			renderLabel();
			endLabel();
			startContent();
			renderContent();
			endContent();
		} else if (getGroupTag().getColumns() == 0) {
			startContent();
			renderContent();
			endContent();
		} else {
			renderContent();
		}

		// The tag body is never evaluated; all output comes from the render methods.
		return StartTagResult.SKIP_BODY;
	}

	@Override
	protected EndTagResult endTag() {
		getGroupTag().afterChildTag(this);
		return EndTagResult.EVAL_PAGE;
	}

	protected abstract void termGroupElementTag();

	@Override
	protected final void termFormElementTag() {
		termGroupElementTag();
		dataDic = null;
		fieldDef = null;
		groupTag = null;
		message = null;
	}

	public AbstractGroupTag getGroupTag() {
		return groupTag;
	}

	@Override
	public TFieldDef getFieldDef() {
		return fieldDef;
	}

	public MFieldDef getDataDic() {
		return dataDic;
	}

	@Override
	protected String getResourceKey() {
		return RESOURCE_KEY_LABEL + getKinouDef().getKinouId() + "." + getGroupTag().getId() + "."
				+ getId().replaceAll(".*\\.", "");
	}

	@Override
	public String getPropertyName() {
		// E.g. group property "order" and id "amount" give "order.amount"; without a group
		// property it is just the id.
		return String.format("%s%s",
				Strings.isNullOrEmpty(getGroupTag().getPropertyName()) ? "" : getGroupTag().getPropertyName() + ".",
				getId());
	}

	@Override
	public Object getValue() {
		// In a data table's header pass the value is the label, which becomes the column heading.
		if (getGroupTag() instanceof DataTableTag && !((DataTableTag<?>) getGroupTag()).isIterating()) {
			return getLabel();
		}

		return message != null ? message : super.getValue();
	}

	public Object getOtherValue(String reference) {
		if (reference == null) {
			return null;
		}

		// A "$" prefix reads a property relative to the group, e.g. "$total" in group "order"
		// reads "order.total"; any other string is returned as a literal.
		if (reference.startsWith("$")) {
			return getValue((Strings.isNullOrEmpty(getGroupTag().getPropertyName()) ? ""
					: getGroupTag().getPropertyName() + ".") + reference.substring(1));
		} else {
			return reference;
		}
	}

	public String getColSpan() {
		int colSpan = getColumns();

		// Outside data tables each column holds a label cell and a data cell, so a 3-column field
		// spans 3*2-1 = 5 cells; data tables span columns directly.
		if (!(getGroupTag() instanceof DataTableTag) && colSpan > 1) {
			colSpan = colSpan * 2 - 1;
		}
		return colSpan > 1 ? getTagAttribute("colspan", colSpan) : "";
	}

	protected void startLabel() {
		// Flushing first emits any pending cell or row closing markup before this cell opens.
		flushBuffer();
		// The "required" class is added only in input mode for fields marked required.
		write("<td%s%s>", getStyleClass(removeParent(getId()) + "_label", "label",
				(isInputMode() && getFieldDef().isRequired()) ? "required" : null, getFieldDef().getLabelStyle()),
				getGroupTag() instanceof DataTableTag && getColumns() > 1 ? getTagAttribute("colspan", getColumns())
						: "");
	}

	protected abstract void renderLabel();

	protected void endLabel() {
		if (getGroupTag() instanceof DataTableTag) {
			write("%s%s</td>", lineSeparator, Strings.repeat(" ", 10));
		} else {
			write("</td>");
		}
	}

	protected void startContent() {
		flushBuffer();
		write("<td%s%s>", getStyleClass(removeParent(getId()) + "_data", getFieldDef().getOuterStyle()), getColSpan());
	}

	protected abstract void renderContent();

	protected void endContent() {
		if (getGroupTag() instanceof DataTableTag) {
			// The closing cell markup is buffered so the group can append a row end after it and
			// emit both together before the next cell or at group end.
			writeRowFooter("</td>%s", lineSeparator);
		} else {
			writeRowFooter("</td>");
		}
	}

	@Override
	public void write(String html, Object... args) {
		getGroupTag().writeContent(html, args);
	}

	protected void writeRowFooter(String html, Object... args) {
		getGroupTag().writeFooter(html, args);
	}

	protected void flushBuffer() {
		getGroupTag().flushBuffer();
	}

	public int getColumns() {
		return columns;
	}
}
