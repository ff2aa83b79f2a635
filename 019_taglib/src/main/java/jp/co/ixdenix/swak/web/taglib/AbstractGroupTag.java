/*
 * Base for a group tag that lays its child fields out in table rows of a configured column count.
 * startTag writes a wrapping div, an optional title table, the group header and the first row
 * header, then lets the body's child tags run. Children call beforeChildTag and afterChildTag,
 * which track columns used, close a full row and open the next. Closing markup collects in a
 * footer buffer and is written when the next content flushes it. endTag closes an unfinished row
 * with a warning, flushes, writes the group footer and closes the div.
 */
package jp.co.ixdenix.swak.web.taglib;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;

public abstract class AbstractGroupTag extends AbstractFormElementTag {
	private static final long serialVersionUID = -5572874633745505378L;

	private int columns;

	private int column;

	private TFieldDef fieldDef;

	private StringBuilder footer;

	protected boolean rowFooterRendered;

	protected int getColumns() {
		return columns;
	}

	@Override
	protected final void initFormElementTag() {
		// Groups are looked up by the last segment of their own id, without the group prefix
		// fields use.
		fieldDef = getKinouDef().getTFieldDef(getId().replaceAll(".*\\.", ""), getUiBean().getPageNo());

		column = 0;
		// A missing definition gives zero columns; otherwise the configured count is parsed as an
		// integer.
		columns = (isPresent()) ? Integer.parseInt(getFieldDef().getColumnCount()) : 0;
		footer = new StringBuilder();

		initGroupTag();
	}

	protected abstract void initGroupTag();

	@Override
	protected StartTagResult startTag() {

		write("<div%s%s>%s", getTagAttribute("id", getId() + "Div"),
				getStyleClass(fieldDef.getGroupType() + "Div", fieldDef.getOuterStyle()), lineSeparator);

		String label = getLabel();
		// The title table is written only when a label exists and the group is not of the no-label
		// output type.
		if (!isNoLabel() && !Strings.isNullOrEmpty(label)) {
			write("<table%s>%s", getStyleClass("groupTitle"), lineSeparator);
			write("<tr>%s", lineSeparator);
			write("<td>");
			write("<span%s>%s</span>", getTagAttribute("id", getId() + "_label"), label);
			write("</td>%s", lineSeparator);
			write("</tr>%s", lineSeparator);
			write("</table>%s", lineSeparator);
		}

		renderGroupHeader();

		renderRowHeader();

		return StartTagResult.EVAL_BODY_INCLUDE;
	}

	protected void beforeChildTag(AbstractGroupElementTag childTag) {
		// Button groups never wrap, so their children stay on one row.
		if (this instanceof ButtonGroupTag) {
			return;
		}

		// E.g. with 4 columns, 3 used and a 2-column child, 3+2 > 4, so the current row is closed
		// and flushed, a new row opened and the counter reset.
		if (getColumn() + childTag.getColumns() <= getColumns()) {
			return;
		}

		renderRowFooter();
		flushBuffer();
		renderRowHeader();
		write(lineSeparator);
		if (this instanceof DataTableTag) {
			write(lineSeparator);
			write(lineSeparator);
		}
		setColumn(0);
	}

	protected void afterChildTag(AbstractGroupElementTag childTag) {
		setColumn(getColumn() + childTag.getColumns());

		// A row closes when a child with columns fills it; in a zero-column group each zero-column
		// child closes its own row.
		if ((childTag.getColumns() > 0 && getColumn() >= getColumns())
				|| (getColumns() == 0 && childTag.getColumns() == 0)) {
			renderRowFooter();
		}
	}

	protected EndTagResult endTag() {
		// An unclosed last row means the children's columns never filled the group; a warning is
		// logged and the row is closed anyway.
		if (!isRowFooterRendered()) {
			log.warn("Group(id={}, type={}) の列数 {} に対してデータ項目の列数が足りません。グループまたはデータ項目の列数定義に誤りがあります。", getId(),
					getFieldDef().getGroupType(), getColumns());
			renderRowFooter();
		}
		flushBuffer();
		renderGroupFooter();
		write("</div>%s", lineSeparator);

		return EndTagResult.EVAL_PAGE;
	}

	protected abstract void termGroupTag();

	@Override
	protected final void termFormElementTag() {
		termGroupTag();
		fieldDef = null;
		footer = null;
	}

	@Override
	protected TFieldDef getFieldDef() {
		return fieldDef;
	}

	@Override
	protected String getResourceKey() {
		return RESOURCE_KEY_LABEL + getKinouDef().getKinouId() + "." + getId();
	}

	@Override
	public String getPropertyName() {
		if (!isPresent()) {
			return null;
		}
		return Strings.isNullOrEmpty(getFieldDef().getDataSource()) ? null : getFieldDef().getDataSource();
	}

	protected void writeHeader(String html, Object... args) {
		this.writeContent(html, args);
	}

	protected void writeContent(String html, Object... args) {
		write(html, args);
	}

	protected void writeFooter(String html, Object... args) {
		footer.append(String.format(html, args));
	}

	protected void flushBuffer() {
		// Buffered footer text is written once and the buffer replaced, so the same markup is
		// never emitted twice.
		if (footer.length() > 0) {
			this.write(footer.toString());
			footer = new StringBuilder();
		}
	}

	protected abstract void renderGroupHeader();

	protected abstract void renderGroupFooter();

	protected void renderRowHeader() {
		writeHeader("<tr>%s", lineSeparator);
		// Marks the new row as open so the next renderRowFooter call writes its end.
		rowFooterRendered = false;
	}

	protected boolean isRowFooterRendered() {
		return rowFooterRendered;
	}

	protected void renderRowFooter() {

		// Guards against closing the same row twice when both afterChildTag and endTag try to
		// close it.
		if (isRowFooterRendered()) {
			return;
		}

		if (this instanceof DataTableTag) {
			writeFooter("</tr>%s", lineSeparator);
		} else {
			writeFooter("%s</tr>%s", lineSeparator, lineSeparator);
		}

		rowFooterRendered = true;
	}

	protected void setColumns(int columns) {
		this.columns = columns;
	}

	protected int getColumn() {
		return column;
	}

	protected void setColumn(int column) {
		this.column = column;
	}
}
