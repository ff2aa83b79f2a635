/*
 * Provides a null-or-zero test for any Number by comparing its doubleValue with 0, so -0.0 counts
 * as zero and NaN does not.
 */
package jp.co.ixdenix.swak.util.number;

/**
 * 数字に関するユーティリティクラス.
 */
public class NumberUtil {

    private NumberUtil() {

    }

    /**
     * Numberがnullまたは0であるか.
     * 
     * @param pNumber
     *            判定対象Number
     * @return 判定結果
     */
    public static boolean isNullOrZero(final Number pNumber) {

        if (pNumber == null) { return true; }

        return 0 == pNumber.doubleValue();
    }
}
