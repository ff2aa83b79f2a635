/*
 * Rate tagged with a RateMode, either PLAIN (a fraction) or PERCENT (the fraction times 100).
 * Addition, subtraction, compareTo and equalsValue first convert the other rate into this
 * instance's mode with convRateMode: 0.05 PLAIN plus 5 PERCENT converts the 5 to 0.05 and gives
 * 0.1 PLAIN. Multiplication and division by a BizNumber use raw values, and every result keeps
 * this instance's mode through newInstance.
 */
package jp.co.ixdenix.swak.number;

import java.math.BigDecimal;

/**
 * 比率単位の数値クラス.<br>
 * 
 * Note:
 * <ul>
 * <li>比率の表現は通常の比率(PLAIN)とパーセント(PERCENT)の2種類</li>
 * </ul>
 */
public class BizRate extends AbstractBizNumber<BizRate, BizNumber> {
    /** 直列化バージョンID. */
    private static final long serialVersionUID = 1L;

    private static final BigDecimal BD_HUNDRED = new BigDecimal("100");

    /**
     * 率の状態定数.
     */
    public enum RateMode {

        /**
         * 通常の比率表示.
         */
        PLAIN(0),

        /**
         * %表示.
         */
        PERCENT(1);

        /**
         * 数値指定.
         */
        private int value;

        /**
         * 列挙型コンストラクタ.
         */
        RateMode(int rateValue) {
            // The number is used by hashCode to tell modes apart.
            this.value = rateValue;
        }

        /**
         * 値を取得.<br>
         * 
         * @return 値
         */
        public int getValue() {
            return this.value;
        }

    };

    /** モード. */
    private final RateMode mode;

    /**
     * デフォルトの率計算で生成.
     */

    public BizRate() {
        // Optional instance in the configured default mode.
        this.mode = config.getDefaultRateMode();
    }

    /**
     * モードを指定して値を持たないインスタンス作成.<br>
     * @param m Rate定数.
     */
    public BizRate(RateMode m) {
        this.mode = m;
    }

    /**
     * コンストラクタ.
     * @param b インスタンス.
     */
    public BizRate(BizRate b) {
        super(b);
        this.mode = b.mode;
    }

    /**
     * 数値が指定された時に変換.
     * @param b 率を表すBigDecimal
     */
    protected BizRate(BigDecimal b) {
        super(b);
        this.mode = config.getDefaultRateMode();
    }

    /**
     * 数値と表現の状態を受け取り生成.
     * @param b 数値の状態
     * @param m 表現の状態
     */
    protected BizRate(BigDecimal b, RateMode m) {
        super(b);
        this.mode = m;
    }

    /**
     * 比率の状態を取得.<br>
     * @return 比率の状態
     */
    public RateMode getMode() {
        return this.mode;
    }

    @Override
    public final BizRate add(BizRate r) {

        return super.add(r.convRateMode(this.mode));
    }

    @Override
    public final BizRate subtract(BizRate r) {
        return super.subtract(r.convRateMode(this.mode));
    }

    /**
     * 率の表現方法を変更.<br>
     * @param m 変換先の率.
     * @return 変換後の率.
     */
    public BizRate convRateMode(RateMode m) {
        if (this.mode == m) {
            // The same instance is returned when no conversion is needed; its fields are final.
            return this;
        }
        switch (m) {
        case PLAIN:
            // Dividing by 100 always terminates, so the unscaled divide cannot throw: 12.5 PERCENT
            // becomes 0.125 PLAIN.
            return new BizRate(this.absolute().divide(BD_HUNDRED), m);
        case PERCENT:
            // 0.125 PLAIN becomes 12.5 PERCENT.
            return new BizRate(this.absolute().multiply(BD_HUNDRED), m);
        default:
            throw new RuntimeException();
        }
    }

    /**
     * 数値を指定しインスタンス作成.<br>
     * @param n 数値型.
     * @return 数値を持つBizRate型.
     */
    public static BizRate valueOf(Number n) {
        // n must not be null, since it is parsed through n.toString(); the mode comes from
        // configuration.
        return new BizRate(new BigDecimal(n.toString()));
    }

    /**
     * 数値、モードを指定しインスタンス作成.<br>
     * @param n 数値型.
     * @param m 率の表現状態.
     * @return 数値を持つBizRate型.
     */
    public static BizRate valueOf(Number n, RateMode m) {
        return new BizRate(new BigDecimal(n.toString()), m);
    }

    /**
     * Optional値を持つインスタンスを作成.<br>
     * @return 空値のインスタンス.
     */
    public static BizRate optional() {
        return optional(config.getDefaultRateMode());
    }

    /**
     * Optional値を持つインスタンスを作成.<br>
     * @param m 率の表現状態.
     * @return 空値のインスタンス.
     */
    public static BizRate optional(RateMode m) {
        return new BizRate(m);
    }

    @Override
    public boolean equals(Object o) {
        // The modes must match too, so 0.05 PLAIN and 5 PERCENT are unequal here but equal under
        // equalsValue.
        if ((o instanceof BizRate) && super.equals(o) && (this.mode == ((BizRate) o).mode)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Adds the mode's number (0 or 1) so that modes affect the hash.
        return super.hashCode() + this.mode.getValue();
    }

    /**
     * 値のみの等価を返却.<br>
     * @param b 比較レート
     * @return 自身の表現状態に変換したときに同じ値ならtrue:違うならfalse
     */
    public boolean equalsValue(BizRate b) {
        return super.equals(b.convRateMode(this.mode));
    }

    @Override
    protected BizRate newInstance(BigDecimal b) {
        return new BizRate(b, this.getMode());
    }
    
    @Override
    public int compareTo(BizRate r) {
        // r is converted into this mode first, so 0.05 PLAIN compares equal to 5 PERCENT.
        return this.absolute().compareTo(r.convRateMode(this.mode).absolute());
    }
}
