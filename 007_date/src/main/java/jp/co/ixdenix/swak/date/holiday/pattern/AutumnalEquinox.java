package jp.co.ixdenix.swak.date.holiday.pattern;

import jp.co.ixdenix.swak.date.BizDate;

/**
 * 秋分の日<br>
 * <br>
 *
 */
public class AutumnalEquinox extends Equinox {

	/** 9月を表す定数 */
	private static final int SEPTEMBER = 9;

	/**
	 * インスタンス作成
	 *
	 * @param pStartDate 開始有効日付。 null の場合 BizDate.MIN_VALUE
	 * @param pEndDate 終了有効日付。 null の場合 BizDate.MAX_VALUE
	 */
	public AutumnalEquinox(BizDate pStartDate, BizDate pEndDate) {
		super(pStartDate, pEndDate);
	}

	/**
	 * 日付が休日？
	 *
	 * @param date 対象日付
	 * @return 休日の場合 true
	 */
	@Override
	protected boolean isHolidayEntity(BizDate date) {
		// 9月のみ
		if (date.getMonth() != SEPTEMBER) {
			// Equinox.getEquinox also answers for March, so without this check the vernal equinox
			// would match too.
			return false;
		}

		// 春分・秋分の日の判定
		return super.isHolidayEntity(date);
	}
}
