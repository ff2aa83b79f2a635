/*
 * Renders a button group as an HTML table by filling in the AbstractGroupTag hooks: the group
 * header and footer write the table tags directly, row header and footer go through writeHeader
 * and writeFooter, and each child's buffered output is flushed as soon as that child ends. The
 * body is evaluated only once.
 */
package jp.co.ixdenix.swak.web.taglib;

/**
 * ボタングループ.
 *
 */
public class ButtonGroupTag extends AbstractGroupTag {

	private static final long serialVersionUID = -6482611264935693293L;

	@Override
	protected void initGroupTag() {
	}

	@Override
	protected void termGroupTag() {
	}

	@Override
	protected EndTagResult endTag() {
		// The open row is closed before the superclass's end processing runs.
		renderRowFooter();
		return super.endTag();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void afterChildTag(final AbstractGroupElementTag childTag) {
		flushBuffer();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void renderGroupHeader() {
		write("<table%s%s>%s",
				getTagAttribute("id", getId()),
				getStyleClass(
						getFieldDef().getGroupType() + "Items",
						getFieldDef().getInnerStyle()
				),
				lineSeparator);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void renderRowHeader() {
		writeHeader("<tr>%s<td>",
				lineSeparator);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void renderRowFooter() {
		writeFooter("</td>%s</tr>%s",
				lineSeparator,
				lineSeparator);
		rowFooterRendered = true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void renderGroupFooter() {
		write("</table>%s",
				lineSeparator);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected AfterBodyResult afterBody() {
		// Unlike DataTableTag, the body is never repeated.
		return AfterBodyResult.SKIP_BODY;
	}
}
