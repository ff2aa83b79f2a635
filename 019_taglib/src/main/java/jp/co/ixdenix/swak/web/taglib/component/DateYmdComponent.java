/*
 * Supplies the full date component with its default pattern. SEIREKI takes the pattern from the
 * seireki configuration, and the three WAREKI styles take it from the wareki configuration.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.BizDateConfig;
import jp.co.ixdenix.swak.date.SeirekiWarekiKbn;

public class DateYmdComponent extends AbstractDateYComponent<BizDate> {

	public DateYmdComponent() {
		super();
	}

	public DateYmdComponent(SeirekiWarekiKbn swKbn) {
		super(swKbn);
	}

	@Override
	protected String getDateFormat(SeirekiWarekiKbn swKbn) {
		// The three WAREKI styles share one pattern here, and any other style yields null.
		switch (swKbn) {
		case SEIREKI:
			return BizDateConfig.instance.getSeireki().getBizDateDefaultFormat();
		case WAREKI_SYMBOL:
		case WAREKI_KANJI:
		case WAREKI_INPUT:
			return BizDateConfig.instance.getWareki().getBizDateDefaultFormat();
		default:
			return null;
		}
	}
}
