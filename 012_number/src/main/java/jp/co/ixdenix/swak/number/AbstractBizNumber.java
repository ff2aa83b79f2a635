/*
 * Immutable decimal value that either holds a normalized BigDecimal or is an "optional"
 * placeholder with no value. Every arithmetic method reads both operands through absolute(),
 * applies the matching BigDecimal operation, and wraps the result through the subclass's
 * newInstance, so the concrete type and any unit or mode the subclass keeps carry over to the
 * result. The rounded variants compute first and then call round, except divide, which passes
 * scale and mode straight into BigDecimal.divide. In this class any operation on an optional
 * instance fails with IllegalStateException from absolute(); only isOptional, isZeroOrOptional,
 * equals, hashCode and toString() accept it.
 */
package jp.co.ixdenix.swak.number;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Format;

import jp.co.ixdenix.swak.number.configuration.BizNumberConfig;

/**
 * 四則演算が提供されたビジネス用数値の抽象クラス.<br>
 * {@link java.math.BigDecimal}に四則演算を追加しました。<br>
 * 内部情報は{@link java.math.BigDecimal}のままとし、四則演算時は、BigDecimalの計算方法と同一の計算方法になります。<br>
 * 波括弧有りの値(optional)は値を持たず、四則演算や値の取得を行うと{@link IllegalStateException}となります。<br>
 *
 * @param <T>四則演算の結果項目で使用する値の型. 例：BizRateやBizNumber
 * @param <C>四則演算の計算を行う項目で使用する値の型. 例：BizRateやBizNumber
 */
public abstract class AbstractBizNumber<T extends AbstractBizNumber<T, C>, C extends AbstractBizNumber<?, C>> implements BizCalcable<T, C>,
        Serializable {

    /** 直列化バージョンID. */
    private static final long serialVersionUID = 1L;

    /** 値が波括弧有りかどうかを判定する値. true時は波括弧有り. */
    private final boolean optional;

    /** 数値情報を格納する変数. Optional時はnullとなる. */
    private final BigDecimal value;

    /** 設定定義値を利用するためのConfiguration項目. */
    protected static BizNumberConfig config = BizNumberConfig.instance;

    /**
     * 波括弧付き用コンストラクタ.
     */
    protected AbstractBizNumber() {
        // Optional instances keep value null, and absolute() guards every read, so the null never
        // reaches BigDecimal code.
        this.optional = true;
        this.value = null;
    }

    /**
     * 値が設定された状態でインスタンス作成を行う.
     * @param b 値のBD.
     */
    protected AbstractBizNumber(final BigDecimal b) {
        this.optional = false;
        // Normalizing here gives numerically equal values the same BigDecimal representation,
        // which equals relies on when it compares hash codes before compareTo.
        this.value = optimizeScale(b);
    }

    /**
     * 仮引数で渡された値を設定. clone用もこちらを使用.
     * @param v 値情報を保持するオブジェクト. optionalの場合は値を持たない状態で作成する.
     */
    protected AbstractBizNumber(final T v) {
        this.optional = v.isOptional();
        // The optional flag must be tested first because absolute() throws on an optional source;
        // the BigDecimal reference is shared, which BigDecimal's immutability allows.
        this.value = this.optional ? null : v.absolute();
    }

    @Override
    public T round(int scale, RoundingMode mode) {
        // newInstance normalizes again after setScale, so rounding 2.999 to 2 places with HALF_UP
        // gives 3.00, stored as 3, while 2.345 gives 2.35.
        return this.newInstance(this.absolute().setScale(scale, mode));
    }

    @Override
    public T add(T b) {
        return this.addCore(b);
    }

    @Override
    public T add(T b, int scale, RoundingMode mode) {
        return this.add(b).round(scale, mode);
    }

    @Override
    public T subtract(T b) {
        return this.subtractCore(b);
    }

    @Override
    public T subtract(T b, int scale, RoundingMode mode) {
        return this.subtract(b).round(scale, mode);
    }

    @Override
    public T multiply(C b) {
        return this.multiplyCore(b);
    }

    @Override
    public T multiply(C b, int scale, RoundingMode mode) {
        return this.multiply(b).round(scale, mode);
    }

    @Override
    public T multiply(int i) {
        // The int is wrapped as the same type T only so it fits multiplyCore; only its value is
        // used.
        return this.multiplyCore(this.newInstance(new BigDecimal(i)));
    }

    @Override
    public T multiply(int i, int scale, RoundingMode mode) {
        return this.multiply(i).round(scale, mode);
    }

    @Override
    public T divide(C b) {
        return this.divideCore(b);
    }

    @Override
    public T divide(C b, int scale, RoundingMode mode) {
        // Unlike the other scaled variants, scale and mode go into the division itself, so a
        // quotient such as 1/3 is rounded instead of failing.
        return this.divideCore(b, scale, mode);
    }

    @Override
    public T divide(int i) {
        return this.divideCore(this.newInstance(new BigDecimal(i)));
    }

    @Override
    public T divide(int i, int scale, RoundingMode mode) {
        return this.divideCore(this.newInstance(new BigDecimal(i)), scale, mode);
    }

    @Override
    public T remainder(C b) {
        return this.remainderCore(b);
    }

    @Override
    public T remainder(C b, int scale, RoundingMode mode) {
        return this.remainder(b).round(scale, mode);
    }

    @Override
    public T remainder(int i) {
        return this.remainderCore(this.newInstance(new BigDecimal(i)));
    }

    @Override
    public T remainder(int i, int scale, RoundingMode mode) {
        return this.remainder(i).round(scale, mode);
    }

    @Override
    public T pow(int i) {
        // BigDecimal.pow accepts exponents from 0 to 999999999 and throws ArithmeticException for
        // anything else, including negative i.
        return this.newInstance(this.absolute().pow(i));
    }

    @Override
    public T pow(int i, int scale, RoundingMode mode) {
        return this.pow(i).round(scale, mode);
    }

    /**
     * 加算処理コア.
     * @param n 加算する相手.
     * @return 加算処理後の値.
     */
    protected T addCore(AbstractBizNumber<?, ?> n) {
        // Only the raw value of n is used, so any unit or mode conversion has to happen before
        // this call; BizCurrency and BizRate convert their operands first.
        return this.newInstance(this.absolute().add(n.absolute()));
    }

    /**
     * 減算処理コア.
     * @param n 減算する相手.
     * @return 減算処理後の値.
     */
    protected T subtractCore(AbstractBizNumber<?, ?> n) {
        return this.newInstance(this.absolute().subtract(n.absolute()));
    }

    /**
     * 乗算処理コア.
     * @param n 乗算する相手.
     * @return 乗算処理後の値.
     */
    protected T multiplyCore(AbstractBizNumber<?, ?> n) {
        return this.newInstance(this.absolute().multiply(n.absolute()));
    }

    /**
     * 除算処理コア.
     * @param n 除算する相手.
     * @return 除算処理後の値.
     */
    protected T divideCore(AbstractBizNumber<?, ?> n) {
        // BigDecimal.divide without a scale throws ArithmeticException when the divisor is zero or
        // the quotient does not terminate, e.g. 1 divided by 3.
        return this.newInstance(this.absolute().divide(n.absolute()));
    }

    /**
     * 除算処理コア. 端数処理あり
     * @param n 除算する相手.
     * @param scale 端数.
     * @param mode 丸める.
     * @return 除算処理後の値.
     */
    protected T divideCore(AbstractBizNumber<?, ?> n, int scale, RoundingMode mode) {
        // The quotient is cut to scale places, then normalized: 10 divided by 3 at scale 2 with
        // HALF_UP gives 3.33, and 10 divided by 4 at scale 2 gives 2.50, stored as 2.5.
        return this.newInstance(this.absolute().divide(n.absolute(), scale, mode));
    }

    /**
     * 剰余処理コア.
     * @param n 剰余する相手.
     * @return 剰余処理後の値.
     */
    protected T remainderCore(AbstractBizNumber<?, ?> n) {
        // BigDecimal.remainder keeps the dividend's sign, so -7 remainder 3 gives -1.
        return this.newInstance(this.absolute().remainder(n.absolute()));
    }

    @Override
    public Signum signum() {
        // compareTo ignores scale, so a value such as 0.00 counts as ZERO.
        final int ret = this.absolute().compareTo(BigDecimal.ZERO);
        if (ret == 0) {
            return Signum.ZERO;
        } else if (ret > 0) {
            return Signum.Plus;
        } else { // 0でも正でもないので、マイナスと設定
            return Signum.Minus;
        }

    }

    @Override
    public boolean isZeroOrOptional() {
        // Checked before absolute(), which would throw for an optional instance.
        if (this.isOptional()) {
            return true;
        }
        return this.absolute().compareTo(BigDecimal.ZERO) == 0 ? true : false;
    }

    @Override
    public boolean isOptional() {
        return this.optional;
    }

    /**
     * equalsメソッドの実装.<br>
     * 以下の条件にあてはまる場合はtrueを返す.<br>
     * <ol>
     * <li>双方が波括弧有りの場合</li>
     * <li>値の比較(compareTo)が一致した場合</li>
     * </ol>
     * -0と0は等しいものとする.<br>
     * BizNumber(0)とBizCurrency(0)はfalseとなる.<br>
     * hashCodeが一致し、クラスが同一で、かつcompareTo()==0の場合にtrue.
     */
    @Override
    public boolean equals(Object o) {
        // nullの場合は無条件でfalse
        if (o == null) {
            return false;
        }
        // 参照元が同じ場合はtrue
        if (o == this) {
            return true;
        }
        // ハッシュが異なる場合false
        if (this.hashCode() != o.hashCode()) {
            // The shortcut holds because equal values share one normalized representation and
            // optional instances all hash to 0; this.hashCode() dispatches to subclass overrides,
            // which add their own unit or mode.
            return false;
        }
        // クラスが異なる場合false
        if (!this.getClass().equals(o.getClass())) {
            return false;
        }
        // The unchecked cast is covered by the exact class check above.
        final T num = (T) o;
        // 波括弧の状態が異なる場合false
        if (this.isOptional()) {
            // At this level two optional instances are equal, and an optional never equals a
            // valued one.
            return num.isOptional();
        }
        if (num.isOptional()) {
            return false;
        }
        // 値が一致する場合true、しない場合false
        return this.absolute().compareTo(num.absolute()) == 0;
    }

    @Override
    public int hashCode() {
        // BigDecimal.hashCode depends on scale as well as value, which is why the constructor
        // normalizes.
        return this.isOptional() ? 0 : this.absolute().hashCode();
    }

    @Override
    public int compareTo(T o) {
        // Throws IllegalStateException if either side is optional.
        return this.absolute().compareTo(o.absolute());
    }

    @Override
    public String toString() {
        if (this.isOptional()) {
            return "";
        }
        return this.absolute().toPlainString();
    }

    @Override
    public String toString(Format fmt) {
        // Unlike toString(), this throws for an optional instance.
        return fmt.format(this.absolute());
    }

    /**
     * 内部の絶対値を返す.<br>
     * 四則演算の実装を外部で行う場合に使用.<br>
     * @return 内部の絶対値を返す
     * @deprecated 直接BigDecimalが返るため、使用禁止
     */
    @Deprecated
    public BigDecimal absolute() {
        if (this.isOptional()) {
            throw new IllegalStateException("This is optional value. Number attribute is not presents.");
        }
        return this.value;
    }

    /**
     * 小数点以下の最適化を行う.<br>
     * スケールが0の場合は何もせずに入力をそのまま返す.<br>
     * それ以外の場合は、値を変えずにスケールを正規化した値を返す.<br>
     *
     * 例）<br>
     * 9000.000 -> 9000<br>
     * 9002.500 -> 9002.5<br>
     * @param b 1番目のbigDecimal.
     * @return 処理後のbigDecimal.
     */
    protected BigDecimal optimizeScale(BigDecimal b) {
        // b scaleが0の場合
        if (b.scale() == 0) {
            // A scale of 0 is already the normalized form.
            return b;
        }
        if (b.scale() > 0) {
            // b scaleが正値の場合
            return new BigDecimal(b.unscaledValue()).divide(BigDecimal.TEN.pow(b.scale()));
        } else {
            // b scale が　負数の場合
            return new BigDecimal(b.unscaledValue()).multiply(BigDecimal.TEN.pow(-b.scale()));
        }
    }

    /**
     * Every arithmetic result is built here, letting each subclass carry its unit or mode over to
     * the new value.
     */
    protected abstract T newInstance(BigDecimal b);
}
