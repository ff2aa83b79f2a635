/*
 * Supplies the year-only date component with its default pattern. SEIREKI takes the pattern from
 * the seireki configuration, and the three WAREKI styles take it from the wareki configuration.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import jp.co.ixdenix.swak.date.BizDateConfig;
import jp.co.ixdenix.swak.date.BizDateY;
import jp.co.ixdenix.swak.date.SeirekiWarekiKbn;

public class DateYComponent extends AbstractDateYComponent<BizDateY> {

	public DateYComponent() {
		super();
	}

	public DateYComponent(SeirekiWarekiKbn swKbn) {
		super(swKbn);
	}

	@Override
	protected String getDateFormat(SeirekiWarekiKbn swKbn) {
		// The three WAREKI styles share one pattern here, and any other style yields null.
		switch (swKbn) {
		case SEIREKI:
			return BizDateConfig.instance.getSeireki().getBizDateDefaultYFormat();
		case WAREKI_SYMBOL:
		case WAREKI_KANJI:
		case WAREKI_INPUT:
			return BizDateConfig.instance.getWareki().getBizDateDefaultYFormat();
		default:
			return null;
		}
	}
}
