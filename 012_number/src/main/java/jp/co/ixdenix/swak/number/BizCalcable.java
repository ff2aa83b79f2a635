package jp.co.ixdenix.swak.number;

import java.math.RoundingMode;
import java.text.Format;

/**
 * 四則演算を提供するインターフェース.<br>
 * 　*サポートする機能は、AbstractBizNumberに準じます。<br>
 */
public interface BizCalcable<T, C> extends Comparable<T> {

    /* 四捨五入を行う.
     *
     * @param scale 端数を示す.<br>
     * 少数点の丸め部分を示す<br>
     * @param roundingMode 丸めモード
     * @return 四捨五入後の値
     */
    T round(int scale, RoundingMode roundingMode);

    /**
     * 足し算処理を行う.<br>
     * @param b 計算する数値情報
     * @return 計算後の値. 原則T型が帰る
     */
    T add(T b);

    /**
     * 足し算処理を行う.<br>
     * @param b 計算する数値情報
     * @param scale 端数
     * @param roundingMode 丸めモード
     * @return 計算後の値. 原則T型が帰る
     */
    T add(T b, int scale, RoundingMode roundingMode);

    /**
     * 引き算処理を行う.<br>
     * @param b 計算する数値情報
     * @return 計算後の値. 原則T型が帰る
     */
    T subtract(T b);

    /**
     * 引き算処理を行う.<br>
     * @param b 計算する数値情報
     * @param scale 端数
     * @param roundingMode 丸めモード
     * @return 計算後の値. 原則T型が帰る
     */
    T subtract(T b, int scale, RoundingMode roundingMode);

    /**
     * 掛け算処理を行う.<br>
     * @param b 計算する数値情報
     * @return 計算後の値. 原則T型が帰る
     */
    T multiply(C b);

    /**
     * 掛け算処理を行う.<br>
     * @param b 計算する数値情報
     * @param scale 端数
     * @param roundingMode 丸めモード
     * @return 計算後の値. 原則T型が帰る
     */
    T multiply(C b, int scale, RoundingMode roundingMode);

    /**
     * 掛け算処理を行う. Intによる掛け算処理を行う.<br>
     * @param i 計算する数値情報
     * @return 計算後の値. 原則T型が帰る
     */
    T multiply(int i);

    /**
     * 掛け算処理を行う. Intによる掛け算処理を行う.<br>
     * @param i 計算する数値情報
     * @param scale 端数
     * @param roundingMode 丸めモード
     * @return 計算後の値. 原則T型が帰る
     */
    T multiply(int i, int scale, RoundingMode roundingMode);

    /**
     * 割り算処理を行う.<br>
     * @param b 計算する数値情報
     * @return 計算後の値. 原則T型が帰る
     */
    T divide(C b);

    /**
     * 割り算処理を行う.<br>
     * @param b 計算する数値情報
     * @param scale 端数
     * @param roundingMode 丸めモード
     * @return 計算後の値. 原則T型が帰る
     */
    T divide(C b, int scale, RoundingMode roundingMode);

    /**
     * 割り算処理を行う. Intによる割り算処理を行う.<br>
     * @param i 計算する数値情報
     * @return 計算後の値. 原則T型が帰る
     */
    T divide(int i);

    /**
     * 割り算処理を行う. Intによる割り算処理を行う.<br>
     * @param i 計算する数値情報
     * @param scale 端数
     * @param roundingMode 丸めモード
     * @return 計算後の値. 原則T型が帰る
     */
    T divide(int i, int scale, RoundingMode roundingMode);

    /**
     * 剰余処理を行う.<br>
     * @param b 計算する数値情報
     * @return 計算後の値. 原則T型が帰る
     */
    T remainder(C b);

    /**
     * 剰余処理を行う.<br>
     * @param b 計算する数値情報
     * @param scale 端数
     * @param roundingMode 丸めモード
     * @return 計算後の値. 原則T型が帰る
     */
    T remainder(C b, int scale, RoundingMode roundingMode);

    /**
     * 剰余処理を行う. Intによる剰余処理を行う.<br>
     * @param i 計算する数値情報
     * @return 計算後の値. 原則T型が帰る
     */
    T remainder(int i);

    /**
     * 剰余処理を行う. Intによる剰余処理を行う.<br>
     * @param i 計算する数値情報
     * @param scale 端数
     * @param roundingMode 丸めモード
     * @return 計算後の値. 原則T型が帰る
     */
    T remainder(int i, int scale, RoundingMode roundingMode);

    /**
     * 累乗処理を行う.<br>
     * @param i 累乗して処理を行う回数.(0以上)
     * @return 計算後の値. 原則T型が帰る
     */
    T pow(int i);

    /**
     * 累乗処理を行う.<br>
     * @param i 累乗して処理を行う回数.(0以上)
     * @param scale 端数
     * @param roundingMode 丸めモード
     * @return 計算後の値. 原則T型が帰る
     */
    T pow(int i, int scale, RoundingMode roundingMode);

    /**
     * .signum()のリターン用列挙クラス.<br>
     */
    enum Signum {
        /**
         * 判定対象が0よりも大きいプラス判定の場合.
         */
        Plus,

        /**
         * 判定対象が0未満のマイナス判定の場合.
         */
        Minus,

        /**
         * 判定対象が0の場合.
         */
        ZERO
    };

    /**
     * 符号(プラス・マイナス)を判定する.<br>
     * @return 符号の判定結果を示すEnum
     */
    Signum signum();

    /**
     * 0か波括弧だけの値かを判定を行う.<br>
     * @return true:値が0または波括弧だけの値のとき.false:それ以外の値のとき
     */
    boolean isZeroOrOptional();

    /**
     * "()"だけの数値(波括弧付き）か.<br>
     * @return true:波括弧付き数値のとき.false:それ以外の値のとき
     */
    boolean isOptional();

    /**
     * 書式付きのStringに変更を行う.<br>
     * @param fmt Format
     * @return 書式付きString
     */
    String toString(Format fmt);

}
