/*
 * Defines four holiday adjustment modes as singleton constants keyed by the codes "0" to "3",
 * built on StringValuedEnum. valueOf looks up a constant by its code, and getCHolidayAdjustingMode
 * returns the constant itself so that it also serves as an IHolidayAdjustingMode.
 */
package jp.co.ixdenix.swak.date;

import jp.co.ixdenix.swak.core.classification.StringValuedEnum;

/**
 * [定数]休日調整を行うモード
 */
public final class CHolidayAdjustingMode
        extends StringValuedEnum<CHolidayAdjustingMode> implements IHolidayAdjustingMode {

    /** Serial Version UID */
    private static final long serialVersionUID = 20110001L;

    /**
     * 暦日固定
     */
    public final static CHolidayAdjustingMode NONE = new CHolidayAdjustingMode("0");

    /**
     * 休日の場合は前の平日を設定する
     */
    public final static CHolidayAdjustingMode PREVIOUS = new CHolidayAdjustingMode("1");

    /**
     * 休日の場合は次の平日を設定する
     */
    public final static CHolidayAdjustingMode NEXT = new CHolidayAdjustingMode("2");

    /**
     * 休日の場合は当月の次の平日(前月の日を設定している場合も当月)を設定する
     */
    public final static CHolidayAdjustingMode NEXT_IN_THIS_MONTH = new CHolidayAdjustingMode("3");

    /** コンストラクタ */
    private CHolidayAdjustingMode(final String psValue) {
        // The constructor is private and the class is final, so no code outside this class can add
        // modes.
        super(psValue);
    }

    /**
     * 列挙型の値を取得します。
     *
     * @param psValue コード
     * @return CHolidayAdjustingMode
     */
    public static CHolidayAdjustingMode valueOf(final String psValue) {
        // The lookup by code is delegated to StringValuedEnum, with this class as the key.
        return valueOf(CHolidayAdjustingMode.class, psValue);
    }

    /** {@inheritDoc} */
    @Override
    public CHolidayAdjustingMode getCHolidayAdjustingMode() {
        return this;
    }
}
