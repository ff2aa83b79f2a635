/*
 * Currency amount held in a shifted internal unit. valueOf multiplies the given amount by the
 * currency type's shift multiplier, and toString, toString(Format) and the exchange conversions
 * multiply back by the shift-back multiplier to get currency units. Before addition, subtraction,
 * currency-by-currency multiplication and division, compareTo and equalsValue, the other operand
 * is converted into this instance's currency type. That conversion works only between types of the
 * same currency; other pairs throw RuntimeException. Formatting and unit lookups prefer a matching
 * entry from the shared configuration and otherwise fall back to the CurrencyType's defaults.
 */
package jp.co.ixdenix.swak.number;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.Format;

import jp.co.ixdenix.swak.number.configuration.BizCurrencyTypeConfig;
import jp.co.ixdenix.swak.number.currencytype.CurrencyType;

/**
 * 通貨を表す数値のビジネスクラス.<br>
 * Note:
 * <ul>
 * <li>同じ通貨の通貨単位同士であれば演算可能</li>
 * </ul>
 */
public class BizCurrency extends AbstractBizNumber<BizCurrency, BizNumber> {
    /** 直列化バージョンID. */
    private static final long serialVersionUID = 1L;

    /** 通貨の単位情報. */
    private final CurrencyType type;

    /**
     * デフォルトの通貨の種類で作成.<br>
     */
    public BizCurrency() {
        // Builds an optional instance of the configured default type.
        this.type = config.getDefaultCurrencyType();
    }

    /**
     * 通貨クラスでのコピーコンストラクタ.<br>
     * @param c 通貨クラス
     */
    public BizCurrency(BizCurrency c) {
        super(c);
        // The copy keeps the source's currency type as well as its value or optional state.
        this.type = c.type;
    }

    /**
     * bdからの通貨情報を作成.
     * @param b 元となる通貨型の値
     */
    protected BizCurrency(BigDecimal b) {
        super(b);
        this.type = config.getDefaultCurrencyType();
    }

    /**
     * Enumが指定された場合.
     * @param t enumで表される通貨単位
     */
    protected BizCurrency(CurrencyType t) {
        // Optional instance of type t, reached through optional(t).
        this.type = t;
    }

    /**
     * 通貨単位を設定し、値を持つインスタンスを作成.<br>
     * @param b 通貨の値
     * @param t 通貨単位
     */
    protected BizCurrency(BigDecimal b, CurrencyType t) {
        super(b);
        this.type = t;
    }

    /**
     * 通貨の単位情報を取得.<br>
     *
     * @return 通貨単位
     */
    public CurrencyType getType() {
        return this.type;
    }

    /**
     * Stringでのフォーマットを返却する.
     * @return フォーマットされた文字列
     */
    public String toFormatString() {
        // An optional amount formats as an empty string instead of throwing.
        if (this.isOptional()) {
            return "";
        }

        final BizCurrencyTypeConfig bizCurrencyTypeConfig = this.getXmlBizCurrencyTypeConfig();

        // XML経由でフォーマット設定したクラスが存在し、フォーマット文字列が空でない場合はそのクラスのフォーマットにて編集する。
        if (null != bizCurrencyTypeConfig && !Strings.isNullOrEmpty(bizCurrencyTypeConfig.getFormatString())) {
            // The value is scaled by 10^-d, where d is the currency's default fraction digits,
            // then truncated to d places: with d = 2, an internal 12345 becomes 123.45 before the
            // configured pattern applies. String.valueOf turns the double from Math.pow into a
            // decimal string for BigDecimal.
            return new DecimalFormat(bizCurrencyTypeConfig.getFormatString()).format(this.absolute()
                    .multiply(new BigDecimal(String.valueOf(Math.pow(10.0, -1 * this.type.getCurrency().getDefaultFractionDigits()))))
                    .setScale(this.type.getCurrency().getDefaultFractionDigits(), RoundingMode.DOWN));
        }
        // Same scaling and truncation, formatted with the type's own default Format.
        return this.type.getDefaultFormat().format(this.absolute()
                .multiply(new BigDecimal(String.valueOf(Math.pow(10.0, -1 * this.type.getCurrency().getDefaultFractionDigits()))))
                .setScale(this.type.getCurrency().getDefaultFractionDigits(), RoundingMode.DOWN));
    }

    /**
     * 単位付きの状態のString形式での値を返却する. 自身の値をコンフィグ設定を加味した形で返す
     * @return 単位付きの状態のString形式での通貨の値を文字列型で返す
     */
    public String toFormatStringWithUnit() {
        String wkValue = this.toFormatString();

        // 単位付き出力のパターン
        // ⅰ：クラスからの単位表示
        // ⅱ：xmlからの単位表示（通貨種類指定あり）
        CurrencyType.CurrencyUnitPosition currencyUnitPosition = this.type.getUnitPosition();
        // The type's own position and unit text are the default. The config replaces both only
        // when it supplies a position and a non-empty unit, so the pair always comes from one
        // source.
        String strUnitValue = this.type.getUnitValue();

        final BizCurrencyTypeConfig bizCurrencyTypeConfig = this.getXmlBizCurrencyTypeConfig();
        // XML経由で設定したクラスが存在し、単位位置が設定され、単位文字列が空でない場合は
        // そのクラスの単位設定を取得する。
        if (null != bizCurrencyTypeConfig && null != bizCurrencyTypeConfig.getPosition() && !Strings.isNullOrEmpty(bizCurrencyTypeConfig.getUnitValue())) {
            currencyUnitPosition = bizCurrencyTypeConfig.getPosition();
            strUnitValue = bizCurrencyTypeConfig.getUnitValue();
        }

        /*
         * 単位出力フラグに従い出力形式を変える。
         * <none>：既存の出力形式でそのまま返す。
         * <front>：出力される文字列の先頭に単位を付加する。
         * <back>：出力される文字列の終端に単位を付加する。
         */
        switch (currencyUnitPosition) {
        case NONE:
            return wkValue;
        // 先頭に単位部分を付加する。
        case FRONT:
            return strUnitValue + wkValue;
        // 終端に単位部分を付加する。
        case BACK:
            return wkValue + strUnitValue;
        // Any other position is shown like NONE, as the bare formatted value.
        default:
            // 不明な単位が設定された場合は<none>として表示する。
            return wkValue;
        }
    }

    /**
     * パターン情報を取得.<br>
     *
     * @return パターン
     */
    public String toPattern() {
        final BizCurrencyTypeConfig bizCurrencyTypeConfig = this.getXmlBizCurrencyTypeConfig();

        // XML経由でフォーマット設定したクラスが存在し、フォーマット文字列が空でない場合はそのフォーマットパターンを取得する。
        // そうでない場合はクラスのフォーマットパターンを取得する。
        if (null != bizCurrencyTypeConfig && !Strings.isNullOrEmpty(bizCurrencyTypeConfig.getFormatString())) {
            return bizCurrencyTypeConfig.getFormatString();
        }
        // The cast requires the type's default Format to be a DecimalFormat; any other Format
        // raises ClassCastException.
        return ((DecimalFormat) this.type.getDefaultFormat()).toPattern();
    }

    /**
     * 通貨単位を取得.<br>
     *
     * @return 通貨単位
     */
    public String getUnitValue() {
        final BizCurrencyTypeConfig bizCurrencyTypeConfig = this.getXmlBizCurrencyTypeConfig();

        // XML経由で設定したクラスが存在する場合はその単位を取得する。
        // そうでない場合はクラスの単位を取得する。
        if (null != bizCurrencyTypeConfig) {
            // Whenever a matching entry exists, its unit value is returned even if it is null or
            // empty; the type's unit is used only when no entry matches.
            return bizCurrencyTypeConfig.getUnitValue();
        }
        return this.type.getUnitValue();
    }

    /**
     * 通貨単位位置を取得.<br>
     *
     * @return 通貨単位位置
     */
    public CurrencyType.CurrencyUnitPosition getUnitPosition() {
        final BizCurrencyTypeConfig bizCurrencyTypeConfig = this.getXmlBizCurrencyTypeConfig();

        // XML経由で設定したクラスが存在し、単位位置が設定されている場合はその単位位置を取得する。
        // そうでない場合はクラスの単位位置を取得する。
        if (null != bizCurrencyTypeConfig && null != bizCurrencyTypeConfig.getPosition()) {
            return bizCurrencyTypeConfig.getPosition();
        }
        return this.type.getUnitPosition();
    }

    /**
     * 通貨種類を取得.<br>
     *
     * @return 通貨種類
     */
    public String getCurrencyType() {
        final BizCurrencyTypeConfig bizCurrencyTypeConfig = this.getXmlBizCurrencyTypeConfig();

        // XML経由で設定したクラスが存在し、通貨種類が設定されている場合はその通貨種類を取得する。
        // そうでない場合はクラスの通貨種類を取得する。
        if (null != bizCurrencyTypeConfig && null != bizCurrencyTypeConfig.getCurrencyType()) {
            return bizCurrencyTypeConfig.getCurrencyType().toString();
        }
        return this.type.toString();
    }

    /**
     * XML経由での通貨設定項目取得.<br>
     *
     * @return XML経由での通貨設定項目(該当がない場合はnull)
     */
    private BizCurrencyTypeConfig getXmlBizCurrencyTypeConfig() {
        // Linear search in which the first entry whose currency type name equals this type's
        // toString() wins. Null means no match, and every caller checks for it.
        for (BizCurrencyTypeConfig bizConfig : config.getBizCurrencyTypeConfigs()) {
            if (this.type.toString().equals(bizConfig.getCurrencyType().name())) {
                return bizConfig;
            }
        }
        return null;
    }

    @Override
    public final BizCurrency add(BizCurrency b) {
        // Converting first lets amounts held in different units of one currency add correctly; the
        // sum takes this instance's type.
        return this.addCore(this.convCurrencyTypeToThis(b));
    }

    @Override
    public final BizCurrency subtract(BizCurrency b) {
        return this.subtractCore(this.convCurrencyTypeToThis(b));
    }

    /**
     * 通貨に率を乗算する.<br>
     * @param r 乗数となる通貨の率
     * @return 計算結果となる通貨情報
     */
    public final BizCurrency multiplyRate(BizRate r) {
        // The rate is turned into plain form first, so 5 PERCENT multiplies by 0.05, not by 5.
        return this.multiplyCore(r.convRateMode(BizRate.RateMode.PLAIN));
    }

    /**
     * 通貨を率で割る.<br>
     * @param r 除数となる通貨の率
     * @return 計算結果となる通貨情報
     */
    public final BizCurrency divideRate(BizRate r) {
        // The division runs without a scale, so a zero rate or a non-terminating quotient throws
        // ArithmeticException.
        return this.divideCore(r.convRateMode(BizRate.RateMode.PLAIN));
    }

    /**
     * 通貨に通貨を乗算する.<br>
     * @param b 乗数となる通貨
     * @return 計算結果となる通貨情報
     */
    public final BizCurrency multiplyCurrency(BizCurrency b) {
        return this.multiplyCore(this.convCurrencyTypeToThis(b));
    }

    /**
     * 通貨を通貨で割る.<br>
     * @param b 除数となる通貨
     * @return 計算結果となる通貨情報
     * @deprecated 計算の端数が指定できないため.
     */
    @Deprecated
    public final BizCurrency divideCurrency(BizCurrency b) {
        // Unscaled division, so a quotient such as 1/3 throws ArithmeticException.
        return this.divideCore(this.convCurrencyTypeToThis(b));
    }

    /**
     * 通貨を通貨で割る.<br>
     * 割り算を行う際の、小数点以下の位置を指定することができます。<br>
     *
     * @param b 除数となる通貨
     * @param scale 計算後の四捨五入小数点の位置
     * @param mode 少数点の四捨五入(丸め）
     * @return 計算結果となる通貨情報
     */
    @Deprecated
    public final BizCurrency divideCurrency(BizCurrency b, int scale, RoundingMode mode) {
        return this.divideCore(this.convCurrencyTypeToThis(b), scale, mode);
    }

    /**
     * 通貨を通貨で割る<br>
     * 通貨同士の率を求める処理を行う。処理を行う内部演算は、{@link #divideCurrency(BizCurrency, int, RoundingMode)}で行う。<br>
     * @param b 除数となる通貨
     * @param scale 計算後の小数点の位置
     * @param mode 丸めモード
     * @return 計算結果となる数値
     */
    public final BizNumber divideBizCurrency(BizCurrency b, int scale, RoundingMode mode) {
        // After conversion both operands are in this type's internal unit, so the shift factors
        // cancel and the quotient is a plain ratio. It is rewrapped as a BizNumber with no
        // currency type.
        return BizNumber.valueOf(this.divideCurrency(b, scale, mode).absolute());
    }

    /**
     * 通貨を通貨で割る.<br>
     * 通貨同士の率を求める処理を行う。処理を行う内部の演算は、{@link #divideCurrency(BizCurrency, int, RoundingMode)}で、処理を行う。
     * 端数はこのクラスの通貨タイプのシフト桁数を使用します。
     * 丸めモードは引数で指定する方法とする。<br>
     * @param b 除数となる通貨
     * @param mode 丸めモード
     * @return 計算結果となる数値
     */
    public final BizNumber divideBizCurrency(BizCurrency b, RoundingMode mode) {
        // The number of result decimal places is this type's shift digits.
        return BizNumber.valueOf(this.divideCurrency(b, this.type.getShiftDigits(), mode).absolute());
    }

    /**
     * 通貨を通貨で割る.<br>
     * 通貨同士の率を求める処理を行う。処理を行う内部の演算は、{@link #divideCurrency(BizCurrency, int, RoundingMode)}で、処理を行う。
     * 端数は引数で指定された通貨タイプのシフト桁数を使用します。
     * 丸めモードは引数で指定する方法とする。<br>
     * @param b 除数となる通貨
     * @param mode 丸めモード
     * @param t 計算端数の桁に使用する通貨タイプ
     * @return 計算結果となる数値
     */
    public final BizNumber divideBizCurrency(BizCurrency b, RoundingMode mode, CurrencyType t) {
        return BizNumber.valueOf(this.divideCurrency(b, t.getShiftDigits(), mode).absolute());
    }

    /**
     * 通貨を数値で割る.<br>
     *
     * Note:利用方法
     * <ul>
     * <li>当クラス利用通貨のシフト桁数を端数の桁として計算を行う</li>
     * </ul>
     * @param b 除数となる数値情報
     * @param mode 端数処理モード
     * @return 計算結果となる通貨情報
     */
    public final BizCurrency divide(BizNumber b, RoundingMode mode) {
        // The scale comes from this currency's shift digits, and the result keeps this type.
        return this.divideCore(b, this.type.getShiftDigits(), mode);
    }

    /**
     * 通貨を数値で割る.<br>
     *
     * Note:利用方法
     * <ul>
     * <li>指定された通貨タイプのシフト桁数を端数の桁として計算を行う</li>
     * </ul>
     * @param b 除数となる数値情報
     * @param mode 端数処理モード
     * @param t 計算端数の桁に使用する通貨タイプ
     * @return 計算結果となる通貨情報
     */
    public final BizCurrency divide(BizNumber b, RoundingMode mode, CurrencyType t) {
        return this.divideCore(b, t.getShiftDigits(), mode);
    }

    /**
     * 妥当値かの妥当値判定処理を行う. 現在の内部値が整数かを判定する処理を行う
     *
     * 整数であれば、true 整数以外は、falseを返す。処理としてはscaleの判定を行う。<br>
     * @return true 整数のとき、false:整数以外の値のとき
     */
    public final boolean isValid() {
        // Internal values are normalized to scale zero or more, so a scale of 0 means a whole
        // number in the internal unit. An optional instance throws here.
        return this.absolute().scale() <= 0;
    }

    /**
     * 妥当値を生成する. 端数はRoundingMode.DOWNで
     * @return 現在の値より小数点以下の値を切り捨てた値(固有の通貨の桁数に合わせる。）
     */
    public final BizCurrency toValidValue() {
        return this.toValidValue(RoundingMode.DOWN);
    }

    /**
     * 妥当値を生成する(固有の通貨の小数点に合わせる）.
     * @param m 端数処理
     * @return 現在の値の端数を処理した値(固有の通貨の桁数に合わせる。）
     */
    public final BizCurrency toValidValue(RoundingMode m) {
        // A whole internal value is returned unchanged. Otherwise the amount in currency units is
        // rounded to the currency's default fraction digits with m, and valueOf shifts it back
        // into the internal unit.
        return this.isValid() ? this
                : valueOf(this.getCurrencyDecimal()
                        .setScale(this.type.getCurrency().getDefaultFractionDigits(), m),
                        this.type);
    }

    /**
     * 引数をこの通貨タイプに合わせて変換.<br>
     * @param param 一つ目の通貨.
     * @return 通貨タイプとその通貨の値をthisの型に変換した通貨
     */
    private BizCurrency convCurrencyTypeToThis(BizCurrency param) {
        return param.convCurrencyType(this.type);
    }

    /**
     * 同じ通貨で通貨単位が異なれば、値の変換を行う.<br>
     * ※通貨が異なる場合はエラーとする。
     * @param pType 変換先としている通貨情報
     * @return 通貨型
     */
    protected BizCurrency convCurrencyType(CurrencyType pType) {
        // An identical type needs no scaling, only a copy.
        if (this.type == pType) {
            return new BizCurrency(this);
        }
        if (this.type.isSameCurrency(pType)) {
            // Same currency in a different unit: the internal value is multiplied by the factor
            // between the two units and stored through absoluteValueOf, which applies no further
            // shift because the value is already internal.
            return absoluteValueOf(this.absolute().multiply(this.type.getChangeTypeShiftDigits(pType)), pType);
        }
        throw new RuntimeException("This method is not supported for conversion of different types.  this type: "
                + this.type.getClass().getSimpleName() + "  param type: " + pType.getClass().getSimpleName());
    }

    /**
     * 通貨単位を変更する、または為替の方式にあわせて通貨単位・値の変換を行う.<br>
     * 同じ通貨の場合はそのまま通貨単位を変更し、通貨が異なる場合は為替を掛ける<br>
     * @param pType 変換先としている通貨情報
     * @param bizRat 当クラスの通貨と引数指定の通貨の為替を設定したレート
     * @return 通貨型(引数指定された通貨の値を保持)
     */
    public BizCurrency convCurrencyType(CurrencyType pType, BizRate bizRat) {
        // Within one currency the rate is ignored and only the unit changes. Otherwise the
        // currency-unit amount times the plain rate is shifted by valueOf into pType's internal
        // unit.
        if (this.type == pType || this.type.isSameCurrency(pType)) {
            return this.convCurrencyType(pType);
        }
        return valueOf(this.getCurrencyDecimal().multiply(bizRat.convRateMode(BizRate.RateMode.PLAIN).absolute()), pType);
    }

    /**
     * 通貨単位を変更する、または為替の方式にあわせて通貨単位・値の変換を行う.<br>
     * 同じ通貨の場合はそのまま通貨単位を変更し、通貨が異なる場合は引数の数値を掛ける<br>
     * @param pType 変換先としている通貨情報
     * @param bizNumb 当クラスの通貨から変換先の通貨への換算値.
     * @return 通貨型(引数指定された通貨の値を保持)
     */
    public BizCurrency convCurrencyType(CurrencyType pType, BizNumber bizNumb) {
        if (this.type == pType || this.type.isSameCurrency(pType)) {
            return this.convCurrencyType(pType);
        }
        // Same as the rate variant, but the factor is applied as given with no mode conversion.
        return valueOf(this.getCurrencyDecimal().multiply(bizNumb.absolute()), pType);
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test guards the cast. Because the types must also be equal, equal amounts
        // in different units are unequal here; equalsValue compares them after conversion.
        if ((o instanceof BizCurrency) && super.equals(o) && this.type.equals(((BizCurrency) o).type)) {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(BizCurrency b) {
        // Comparing with a different currency throws RuntimeException from the conversion.
        return super.compareTo(this.convCurrencyTypeToThis(b));
    }

    /**
     * 引数を当通貨の通貨単位に変換したうえで、値の等価を判定する.<br>
     * @param b 比較通貨
     * @return 値が等しければtrue、違うならfalse
     */
    public boolean equalsValue(BizCurrency b) {
        return super.equals(this.convCurrencyTypeToThis(b));
    }

    @Override
    public int hashCode() {
        // Adding the type's hash keeps equal objects hashing alike, and it lets the hash shortcut
        // in the base equals separate most differing types.
        return super.hashCode() + this.type.hashCode();
    }

    @Override
    public String toString() {
        if (this.isOptional()) {
            return "";
        }
        // Shows the amount in currency units, not the internal shifted value.
        return this.getCurrencyDecimal().toPlainString();
    }

    /**
     * 通貨の単位数値に変換されていない内部の値を取得.<br>
     *
     * @return 変換されていない数値(文字列)を取得
     */
    public String toAdsoluteString() {
        // The internal shifted value, in plain notation.
        return super.toString();
    }

    @Override
    protected BizCurrency newInstance(BigDecimal b) {
        return new BizCurrency(b, this.getType());
    }

    /**
     * 内部の値を通貨単位の数値に戻した値を取得する.<br>
     */
    private BigDecimal getCurrencyDecimal() {
        // Going through multiply rebuilds and normalizes the value; absolute() throws for an
        // optional instance, so optional callers must check first.
        return this.multiply(BizNumber.valueOf(this.type.getShiftBackMultiplier())).absolute();
    }

    /**
     * デフォルトの通貨種類で、通貨種類に合わせた形に変換して生成.<br>
     * @param n 通貨の1通貨中の値
     * @return 引数とデフォルト通貨種類のgetShiftMultiplierをBigDecimal.multiply()したインスタンスを取得
     */
    public static BizCurrency valueOf(Number n) {
        return valueOf(n, config.getDefaultCurrencyType());
    }

    /**
     * BigDecimalと通貨種類を指定した値・通貨種類に合わせた形に沿って設定される生成.<br>
     * 引数の項目を通貨に変換処理を行う
     * @param n 通貨の1通貨中の値
     * @param t 引数の値を対象とする通貨の種類
     * @return 引数とtのtype.getShiftMultiplierをBigDecimal.multiply()したインスタンスを取得
     */
    public static BizCurrency valueOf(Number n, CurrencyType t) {
        return toAbsolute(n, t);
    }

    /**
     * デフォルトの通貨タイプを使用し、引数の値を変換せずそのまま保持する通貨を作成する.<br>
     * @param n 内部に保持する値
     * @return 引数の値をそのまま保持したインスタンス
     */
    public static BizCurrency adsoluteValueOf(Number n) {
        return absoluteValueOf(n, config.getDefaultCurrencyType());
    }

    public static BizCurrency absoluteValueOf(Number n, CurrencyType t) {
        // Null becomes 0. Parsing n.toString() makes a double such as 0.1 stay 0.1, not its binary
        // expansion. No shift is applied.
        return new BizCurrency(new BigDecimal(n == null ? "0" : n.toString()), t);
    }

    private static BizCurrency toAbsolute(Number n, CurrencyType t) {
        // Same parsing and null handling as absoluteValueOf, then the amount is multiplied into
        // t's internal unit.
        BigDecimal b = new BigDecimal(n == null ? "0" : n.toString());

        return new BizCurrency(b.multiply(t.getShiftMultiplier()), t);
    }

    /**
     * 空白の値を持つ値を作成.<br>
     * @return 波括弧の入った空値の値
     */
    public static BizCurrency optional() {
        return optional(config.getDefaultCurrencyType());
    }

    /**
     * 通貨指定された明示的な空欄BizCurrencyを作成する.<br>
     * @param t 対象とする通貨の種類
     * @return 波括弧の入った空値の値
     */
    public static BizCurrency optional(CurrencyType t) {
        return new BizCurrency(t);
    }

    @Override
    public String toString(Format fmt) {
        // The Format receives the amount in currency units; an optional instance throws.
        return fmt.format(this.getCurrencyDecimal());
    }

}
