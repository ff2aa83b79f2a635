/*
 * Plain number with no unit, plus shared constants for 0, 1 and 10. Each valueOf path ends in the
 * String parser, which hands back the shared constant whenever the value compares equal to one of
 * them. Arithmetic comes from the base class, with BizNumber as both operand and result type.
 */
package jp.co.ixdenix.swak.number;

import java.math.BigDecimal;

/**
 * 四則演算等が追加された数値のビジネスクラス.<br>
 */
public class BizNumber extends AbstractBizNumber<BizNumber, BizNumber> {
    /** 直列化バージョンID. */
    private static final long serialVersionUID = 1L;

    /**
     * 0状態のインスタンスを定義.<br>
     * */
    public static final BizNumber ZERO = new BizNumber(BigDecimal.ZERO);

    /**
     * 1状態のインスタンスを定義.<br>
     * */
    public static final BizNumber ONE = new BizNumber(BigDecimal.ONE);

    /**
     * 10状態のインスタンスを定義.<br>
     * */
    public static final BizNumber TEN = new BizNumber(BigDecimal.TEN);

    /**
     * 値を持たない(optional)インスタンスを作成するコンストラクタ.
     */
    public BizNumber() {
        super();
    }

    /**
     * 値を持つインスタンスを作成.
     * @param b 数値を持つBigDecimal
     */
    protected BizNumber(BigDecimal b) {
        super(b);
    }

    /**
     * 単純なコピーを作成.
     * @param b コピーするBizNumber
     */
    public BizNumber(BizNumber b) {
        super(b);
    }

    /**
     * BizNumberに引数で渡された数値を持つインスタンスを作成する.<br>
     * nullの場合は0となる.<br>
     * @param n Numberを実装しているInteger,Long,BigDecimalなど
     * @return 同じ値を持つインスタンス
     */
    public static BizNumber valueOf(Number n) {
        // Null maps to 0, and so to the ZERO constant.
        String s = n == null ? "0" : n.toString();
        return valueOf(s);
    }

    /**
     * Optional(ブラケットあり)の初期化をおこなう.<br>
     * @return Value=null, optional=trueの状態
     */
    public static BizNumber optional() {
        return new BizNumber();
    }

    /**
     * 文字列を受け取りインスタンスを作成する.<br>
     * 0,1,10の場合は定義済みのインスタンスを返す<br>
     * @param s 数値を表す文字列
     * @return BizNumberのインスタンス.
     */
    private static BizNumber valueOf(String s) {
        // An unparsable string raises NumberFormatException.
        BigDecimal dec = new BigDecimal(s);
        // 0の場合はそのまま
        if (dec.compareTo(BigDecimal.ZERO) == 0) {
            // compareTo ignores scale, so 0 and 0.00 both return ZERO; sharing works because
            // instances have only final fields.
            return ZERO;
        }
        if (dec.compareTo(BigDecimal.ONE) == 0) {
            return ONE;
        }
        if (dec.compareTo(BigDecimal.TEN) == 0) {
            return TEN;
        }
        return new BizNumber(dec);
    }

    /**
     * 別の計算項目を受け取り自身に変換する.
     * @param b 値を受け取る変数
     * @return 自身に変換後のインスタンス
     */
    public static BizNumber valueOf(BizCalcable<?, ?> b) {
        // Goes through toString, so a BizCurrency yields its currency-unit amount. An optional
        // source yields "", which BigDecimal rejects with NumberFormatException.
        return valueOf(b.toString());
    }

    @Override
    protected BizNumber newInstance(BigDecimal b) {
        return new BizNumber(b);
    }

}
