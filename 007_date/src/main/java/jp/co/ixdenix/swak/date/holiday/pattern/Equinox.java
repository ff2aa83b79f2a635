/*
 * Decides whether a date is a spring or autumn equinox holiday by estimating the sun's ecliptic
 * longitude for the 19th to 26th of March or September and taking the day before the longitude
 * wraps past 0° (March) or passes 180° (September). isHolidayEntity only compares the date with
 * getEquinox, whose results are cached per year-month in one static map under a lock. That cache
 * is shared by every instance and by subclasses such as AutumnalEquinox.
 */
package jp.co.ixdenix.swak.date.holiday.pattern;

import java.util.HashMap;
import java.util.Map;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.BizDateYM;

/**
 * 春分の日・秋分の日<br>
 * <br>
 * 太陽黄経から春分の日・秋分の日を計算する
 */
public class Equinox extends AbstractHolidayPattern {

	/**
	 * Values may be null when no crossing was found in the scanned days; access happens only
	 * inside synchronized blocks on this map.
	 */
	private static final Map<BizDateYM, BizDate> equinoxMap__ = new HashMap<BizDateYM, BizDate>();

	/**
	 * インスタンス作成
	 *
	 * @param pStartDate 開始有効日付。 null の場合 BizDate.MIN_VALUE
	 * @param pEndDate 終了有効日付。 null の場合 BizDate.MAX_VALUE
	 */
	public Equinox(BizDate pStartDate, BizDate pEndDate) {
		// Always built as legal, so equinoxes count in isLegalHoliday.
		super(true, pStartDate, pEndDate);
	}

	/**
	 * 日付が休日？
	 *
	 * @param pBizDate 対象日付
	 * @return 休日の場合 true
	 */
	@Override
	protected boolean isHolidayEntity(BizDate pBizDate) {
		// 春分・秋分の日を取得
		BizDate equinox = getEquinox(pBizDate.getBizDateYM());
		// Null means a month other than March or September, or a scan that found no crossing.
		if (equinox == null) {
			return false;
		}

		// 等しい
		return pBizDate.equals(equinox);
	}

	/**
	 * 春分・秋分の日を取得<br>
	 * <br>
	 * 計算結果は年月ごとに保持する
	 *
	 * @param pYearMonth 対象年月
	 * @return 春分の日または秋分の日、3月・9月以外の場合 null
	 */
	public static BizDate getEquinox(BizDateYM pYearMonth) {

		// 春分・秋分の日
		BizDate equinox = null;

		if (pYearMonth.getMonth() != 3 && pYearMonth.getMonth() != 9) {
			return null;
		}

		// 取得済み (ロック)
		synchronized (equinoxMap__) {

			//------------------------------
			// すでに求められている
			//------------------------------
			if (equinoxMap__.containsKey(pYearMonth)) {
				// containsKey is used instead of a null check on get, so a cached null result is
				// not recomputed.
				return equinoxMap__.get(pYearMonth);
			}

			//------------------------------
			// 求める
			//------------------------------
			BizDate sd = BizDate.valueOf(pYearMonth, 19);

			// 19日から26日まで順に太陽黄経を求める
			double lambdaS = 0;
			// On the 19th oldLambdaS is 0 and lambdaS is in [0, 360), so a March decrease can
			// first show on the 20th. Example: 359.7° on the 20th and 0.7° on the 21st makes the
			// 20th the equinox.
			while (sd.getDay() <= 26) {

				// 太陽推定位置を求める
				double oldLambdaS = lambdaS;
				lambdaS = calcLambdaS(sd);

				//--------------------------
				// 春分/秋分の日を求める
				//--------------------------
				// 春分 日付が大きくなっていったときに、lambda_sが小さくなれば
				// その前日が春分である
				// 秋分 日付が大きくなっていったときに、lambda_sが180°を超えれば
				// その前日が秋分である
				if (pYearMonth.getMonth() == 3 && lambdaS < oldLambdaS
					|| pYearMonth.getMonth() == 9 && lambdaS > 180) {

					// 前日を春分・秋分にする
					equinox = sd.getPreviousDay();
					break;
				}

				// 次の日
				sd = sd.getNextDay();
			}

			// Stored even when null.
			equinoxMap__.put(pYearMonth, equinox);

			return equinox;
		}
	}

	/**
	 * 太陽推定位置を求める
	 *
	 * @param pDate 対象日付
	 * @return 太陽推定位置
	 */
	private static double calcLambdaS(BizDate pDate) {

		// 度からラジアンへの変換係数
		double degree = 0.017453292519943295;

		// 修正ユリウス日変換
		int y;
		int m;

		// January and February become months 13 and 14 of the previous year, so leap days fall at
		// the end of the counted year.
		if (pDate.getMonth() <= 2) {
			y = pDate.getYear() - 1;
			m = pDate.getMonth() + 12;
		}
		else {
			y = pDate.getYear();
			m = pDate.getMonth();
		}

		double day =
			(int)(Math.floor(y * 365.25)
				+ Math.floor(y / 400.0)
				- Math.floor(y / 100.0)
				+ Math.floor(30.59 * (m - 2))
				+ pDate.getDay()
				- 678912);

		// 修正ユリウス日 (日本時間0時を世界時に換算)
		double mjd = day - 0.375;

		// 力学時と世界時の差 (日単位)
		double dt =
			((mjd - 51544.5) * 0.9 / 365.2425 + 64.0) / 86400.0;

		// t counts years of 365.25 days from the same reference day used for dt.
		double t = (mjd - 51544.5 + dt) / 365.25;

		// 太陽黄経
		double lambda_s = 280.46030 + 360.00769 * t;

		lambda_s +=
			(1.91460
				- 0.00005
					* t)
				* Math.sin((359.991 * t + 357.538) * degree);

		lambda_s +=
			0.02
				* Math.sin((719.981 * t + 355.050) * degree);

		lambda_s +=
			0.00480
				* Math.sin((19.341 * t + 234.950) * degree);

		lambda_s +=
			0.00200
				* Math.sin((329.64 * t + 247.100) * degree);

		lambda_s +=
			0.00180
				* Math.sin((4452.67 * t + 297.800) * degree);

		lambda_s +=
			0.00180 * Math.sin((0.2 * t + 251.3) * degree);

		lambda_s +=
			0.00150
				* Math.sin((450.37 * t + 343.200) * degree);

		lambda_s +=
			0.00130
				* Math.sin((225.18 * t + 81.400) * degree);

		lambda_s +=
			0.00080
				* Math.sin((659.29 * t + 132.500) * degree);

		lambda_s +=
			0.00070
				* Math.sin((90.38 * t + 153.300) * degree);

		lambda_s +=
			0.00070 * Math.sin((30.35 * t + 206.800) * degree);

		lambda_s +=
			0.00060
				* Math.sin((337.18 * t + 29.800) * degree);

		lambda_s +=
			0.00050 * Math.sin((1.5 * t + 207.400) * degree);

		lambda_s +=
			0.00050
				* Math.sin((22.81 * t + 291.200) * degree);

		lambda_s +=
			0.00040
				* Math.sin((315.56 * t + 234.900) * degree);

		lambda_s +=
			0.00040
				* Math.sin((299.3 * t + 157.300) * degree);

		lambda_s +=
			0.00040 * Math.sin((720.02 * t + 21.100) * degree);

		lambda_s +=
			0.00030 * Math.sin((1079.97 * t + 352.500) * degree);

		lambda_s +=
			0.00030
				* Math.sin((44.43 * t + 329.700) * degree);

		// Java's % keeps the dividend's sign, so -10 % 360 gives -10, which the next step raises
		// to 350.
		lambda_s = lambda_s % 360;
		if (lambda_s < 0) {
			lambda_s += 360;
		}

		return lambda_s;
	}

	/**
	 * 表示用文字列
	 *
	 * @return 表示用文字列
	 */
	@Override
	public String toString() {

		// メッセージを取得
		return getMessage("toString_Equinox");
	}

	@Override
	public String getParams() {
		return null;
	}
}
