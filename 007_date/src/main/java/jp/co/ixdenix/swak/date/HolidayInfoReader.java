package jp.co.ixdenix.swak.date;

import java.util.Map;

/**
 * 祝日情報を提供する手段を表すインターフェイスです。
 */
public interface HolidayInfoReader
{

	/**
	 * 休日グループ一覧を読み込みます。<br>
	 *
	 * <p>
	 * 休日の読み込み動作は、実装クラスに依存し、フラットファイル、RDBから等任意です。
	 * </p>
	 * <p>
	 * 本メソッドは、休日グループを全て読み込むまで処理が戻りません。
	 * </p>
	 */
	void read();

	/**
	 * 休日グループMapを返します。無ければnullを返します。
	 *
	 * @return 休日グループMap
	 */
	Map<String, HolidayGroup> getHolidayGroupMap();
}
