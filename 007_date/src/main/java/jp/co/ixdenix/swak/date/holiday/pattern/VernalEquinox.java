package jp.co.ixdenix.swak.date.holiday.pattern;

import jp.co.ixdenix.swak.date.BizDate;

/**
 * 春分の日のパターン
 *
 */
public class VernalEquinox extends Equinox {

	/**
	 * month
	 */
	private static final int MARCH = 3;

	/**
	 * Constructor.
	 * @param startDate start of effective range<br/>有効範囲の開始
	 * @param endDate end of effective range<br/>有効範囲の終了
	 */
	public VernalEquinox(BizDate startDate, BizDate endDate){
		super(startDate, endDate);
	}

	/**
	 * 適用可否の判定
	 * @param date 判定対象の枠パラメータ
	 * @return 適用する=true, 適用しない=false
	 */
	@Override
    protected boolean isHolidayEntity(BizDate date) {

		// Check month
		if (date.getMonth() != MARCH) {
			// The month is filtered first, so Equinox's check only ever sees March dates.
			return false;
		}
		return super.isHolidayEntity(date);
	}

}
