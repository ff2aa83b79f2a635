package jp.co.ixdenix.swak.date.holiday.pattern;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.resource.ResourceUtil;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.HolidayPattern;
import jp.co.ixdenix.swak.date.exception.BizDateException;

/**
 * 休日指定方法の標準実装<br>
 * <br>
 *
 * @see jp.co.ixdenix.swak.date.HolidayPattern
 */
public abstract class AbstractHolidayPattern implements HolidayPattern {

	/** メッセージリソース */
	private static final ResourceBundle messages__ = ResourceUtil
		.getMessageResource(BizDateException.class);

	/** 開始有効日付 */
	private BizDate startDate_ = BizDate.MIN_VALUE;

	/** 終了有効日付 */
	private BizDate endDate_ = BizDate.MAX_VALUE;

	/** 法定休日かどうか */
	private boolean legal_ = false;

	/** 名前 */
	private String name_ = "";

	/** 説明 */
	private String description_ = "";

	/**
	 * インスタンス作成
	 *
	 * @param pLegal 法定休日かどうか
	 * @param pStartDate 開始有効日付、null の場合 BizDate.MIN_VALUE
	 * @param pEndDate 終了有効日付、null の場合 BizDate.MAX_VALUE
	 */
	protected AbstractHolidayPattern(boolean pLegal, BizDate pStartDate, BizDate pEndDate) {
		super();

		// 値設定
		setLegal(pLegal);
		// The setters turn a null start or end into BizDate.MIN_VALUE or MAX_VALUE, so the range
		// checks below never compare against null.
		setStartDate(pStartDate);
		setEndDate(pEndDate);
	}

	/**
	 * 日付が休日？
	 *
	 * @param pBizDate 対象日付
	 * @return 休日の場合 true
	 */
	@Override
	public boolean isHoliday(BizDate pBizDate) {
		// 期間外
		if (pBizDate.compareTo(getStartDate()) < 0) {
			// Both ends are inclusive: a date equal to the start or end date still reaches
			// isHolidayEntity. SpecificDay relies on this by passing its single date as both ends.
			return false;
		}
		if (pBizDate.compareTo(getEndDate()) > 0) {
			return false;
		}

		// 休日
		return isHolidayEntity(pBizDate);
	}

	/**
	 * 日付が法定休日？
	 *
	 * @param pBizDate 対象日付
	 * @return 法定休日の場合 true
	 */
	@Override
	public boolean isLegalHoliday(BizDate pBizDate) {
		// 期間外
		if (pBizDate.compareTo(getStartDate()) < 0) {
			return false;
		}
		if (pBizDate.compareTo(getEndDate()) > 0) {
			return false;
		}

		// 法定休日ではない
		if (!isLegal()) {
			// A non-legal pattern answers false here even on dates where isHoliday returns true.
			// EveryWeek and NationalHoliday are built with pLegal false.
			return false;
		}

		// 休日
		return isHolidayEntity(pBizDate);
	}

	/**
	 * 休日？
	 *
	 * @param pBizDate 対象日付
	 * @return 休日の場合 true
	 */
	protected abstract boolean isHolidayEntity(BizDate pBizDate);

	/**
	 * 法定休日？
	 *
	 * @return 法定休日の場合 true
	 */
	@Override
	public boolean isLegal() {
		return legal_;
	}

	/**
	 * 法定休日を設定
	 *
	 * @param pLegal 法定休日かどうか
	 */
	@Override
	public void setLegal(boolean pLegal) {
		legal_ = pLegal;
	}

	/**
	 * @see jp.co.ixdenix.swak.date.HolidayPattern#getStartDate()
	 */
	@Override
	public BizDate getStartDate() {
		return startDate_;
	}

	/**
	 * @param pStartDate 開始有効日付
	 */
	protected void setStartDate(BizDate pStartDate) {
		if (pStartDate == null) {
			startDate_ = BizDate.MIN_VALUE;
		}
		else {
			startDate_ = pStartDate;
		}
	}

	/**
	 * @see jp.co.ixdenix.swak.date.HolidayPattern#getEndDate()
	 */
	@Override
	public BizDate getEndDate() {
		return endDate_;
	}

	/**
	 * @param pEndDate 終了有効日付
	 */
	protected void setEndDate(BizDate pEndDate) {
		if (pEndDate == null) {
			endDate_ = BizDate.MAX_VALUE;
		}
		else {
			endDate_ = pEndDate;
		}
	}

	/**
	 * 名前取得
	 *
	 * @return 名前
	 */
	@Override
	public String getName() {
		return name_;
	}

	/**
	 * 名前設定
	 *
	 * @param pName 名前
	 */
	@Override
	public void setName(String pName) {
		name_ = pName;
	}

	/**
	 * 説明取得
	 *
	 * @return 説明
	 */
	@Override
	public String getDescription() {
		return description_;
	}

	/**
	 * 説明設定
	 *
	 * @param pDescription 説明
	 */
	@Override
	public void setDescription(String pDescription) {
		description_ = pDescription;
	}

	/**
	 * 表示用文字列
	 *
	 * @return 表示用文字列
	 */
	@Override
	public abstract String toString();

	/**
	 * メッセージ取得
	 *
	 * @param pMessageID メッセージID
	 * @param pArguments 引数
	 * @return メッセージ
	 */
	protected static String getMessage(String pMessageID, Object... pArguments) {

		// The ID must exist in the BizDateException message bundle, or ResourceBundle.getString
		// throws MissingResourceException. The arguments fill the MessageFormat placeholders {0},
		// {1}, and so on.
		return MessageFormat.format(messages__.getString(pMessageID), pArguments);
	}

}
