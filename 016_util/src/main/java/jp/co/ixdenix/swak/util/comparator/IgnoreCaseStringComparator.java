/*
 * Orders strings without regard to case by delegating to String.CASE_INSENSITIVE_ORDER, so "apple"
 * and "APPLE" compare as equal.
 */
package jp.co.ixdenix.swak.util.comparator;

import java.io.Serializable;

import com.google.common.collect.Ordering;

/**
 * 文字列を大文字小文字を区別せずに並べる比較器です。
 */
public class IgnoreCaseStringComparator extends Ordering<String> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** インスタンス */
    public static final IgnoreCaseStringComparator instance = new IgnoreCaseStringComparator();

    @Override
    public int compare(String left, String right) {
        return String.CASE_INSENSITIVE_ORDER.compare(left, right);
    }

    /**
     * Deserialization yields the shared instance instead of creating a second copy.
     */
    private Object readResolve() {
        return instance;
    }
}
