/*
 * Renders a month-day date as a single text box; the pattern is always the configured month-day
 * default, whatever era style is passed in.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import jp.co.ixdenix.swak.date.BizDateConfig;
import jp.co.ixdenix.swak.date.BizDateMD;
import jp.co.ixdenix.swak.date.SeirekiWarekiKbn;

public class DateMdComponent extends AbstractDateComponent<BizDateMD> {

	@Override
	protected String getDateFormat(SeirekiWarekiKbn swKbn) {
		return BizDateConfig.instance.getBizDateDefaultMDFormat();
	}

	@Override
	protected void renderInputContent() {
		/** テキストBOX */
		renderDateTextBox();
	}
}
