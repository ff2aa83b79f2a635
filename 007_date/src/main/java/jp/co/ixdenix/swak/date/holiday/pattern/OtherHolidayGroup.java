package jp.co.ixdenix.swak.date.holiday.pattern;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.HolidayGroup;

/**
 * 他の休日グループ<br>
 * <br>
 * 他の休日グループで休日の日付を休日と判定する
 *
 */
public class OtherHolidayGroup extends AbstractHolidayPattern {

	/** 既定休日グループ */
	private final HolidayGroup group_;

	/**
	 * @param pHolidayGroup 既定休日グループ
	 */
	public OtherHolidayGroup(HolidayGroup pHolidayGroup) {
		// There is no period: both null dates widen to MIN_VALUE and MAX_VALUE, so every date is
		// passed to the referenced group.
		super(false, null, null);

		// 値設定
		group_ = pHolidayGroup;
	}

	/**
	 * 参照する休日グループを取得
	 *
	 * @return 既定休日グループ
	 */
	public HolidayGroup getSourceGroup() {
		return group_;
	}

	/**
	 * 休日？
	 *
	 * @param pBizDate 対象日付
	 * @return 休日の場合 true
	 */
	@Override
	protected boolean isHolidayEntity(BizDate pBizDate) {
		return group_.isHoliday(pBizDate);
	}

	/**
	 * 法定休日？
	 *
	 * @param pBizDate 対象日付
	 * @return 法定休日の場合 true
	 */
	@Override
	public boolean isLegalHoliday(BizDate pBizDate) {
		// This overrides the range and legal-flag checks, so legality comes only from the
		// referenced group, even though this pattern is built with pLegal false.
		return group_.isLegalHoliday(pBizDate);
	}

	/**
	 * 表示用文字列
	 *
	 * @return 表示用文字列
	 */
	@Override
	public String toString() {

		// メッセージを取得
		return getMessage("toString_OtherHolidayGroup", group_.getHolidayCode());
	}

	/**
	 * 休日パターン作成引数
	 *
	 * @return 休日パターン作成引数
	 */
	@Override
	public String getParams() {
		return group_.getHolidayCode();
	}
}
