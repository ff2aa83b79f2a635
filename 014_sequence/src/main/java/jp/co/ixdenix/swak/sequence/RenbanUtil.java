/*
 * Static entry points that turn an integer sequence type into its decimal string ID. They forward
 * keys, count and prefix to one SequenceManager, obtained from SWAKInjector when the class is
 * initialized. Single-value variants request a count of 1 and return element 0, and overloads
 * without a prefix pass null.
 */
package jp.co.ixdenix.swak.sequence;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;

public class RenbanUtil {

    private static final SequenceManager sequenceManager = getSingletonInstance();

    private static SequenceManager getSingletonInstance() {
        return SWAKInjector.getInstance(SequenceManager.class);
    }

    public static long getRenban(int pRenbanSyubetu, String ... pKeys) {
        return getRenban(null, pRenbanSyubetu, pKeys);
    }

    public static long[] getRenbans(int pCount, int pRenbanSyubetu, String ... pKeys) {
        return getRenbans(null, pCount, pRenbanSyubetu, pKeys);
    }

    public static long getRenban(Long pPrefix, int pRenbanSyubetu, String ... pKeys) {
        return getRenbans(pPrefix, 1, pRenbanSyubetu, pKeys)[0];
    }

    /**
     * A Long prefix is spliced into each number's digits, while the String variants below put the
     * prefix as text in front of the padded value.
     */
    public static long[] getRenbans(Long pPrefix, int pCount, int pRenbanSyubetu, String ... pKeys) {
        return sequenceManager.getNextValues(String.valueOf(pRenbanSyubetu), pKeys, pCount, pPrefix);
    }

    public static String getRenbanAsString(int pRenbanSyubetu, String ... pKeys) {
        return getRenbanAsString(null, pRenbanSyubetu, pKeys);
    }

    public static String[] getRenbansAsString(int pCount, int pRenbanSyubetu, String ... pKeys) {
        return getRenbansAsString(null, pCount, pRenbanSyubetu, pKeys);
    }

    public static String getRenbanAsString(String pPrefix, int pRenbanSyubetu, String ... pKeys) {
        return getRenbansAsString(pPrefix, 1, pRenbanSyubetu, pKeys)[0];
    }

    public static String[] getRenbansAsString(String pPrefix, int pCount, int pRenbanSyubetu, String ... pKeys) {
        return sequenceManager.getNextValuesAsString(String.valueOf(pRenbanSyubetu), pKeys, pCount, pPrefix);
    }

    private RenbanUtil() {
    }

}
