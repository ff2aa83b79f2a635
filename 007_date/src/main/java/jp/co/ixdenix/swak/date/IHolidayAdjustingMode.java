package jp.co.ixdenix.swak.date;

/**
 * 休日調整モードを持つインターフェイスです。
 */
public interface IHolidayAdjustingMode
{

	/**
	 * 休日調整モードを取得します。<br>
	 * 
	 * @return 休日調整モード
	 */
	CHolidayAdjustingMode getCHolidayAdjustingMode();
}
