/*
 * Orders strings by the case-sensitive natural order of String.compareTo.
 */
package jp.co.ixdenix.swak.util.comparator;

import java.io.Serializable;

import com.google.common.collect.Ordering;

/**
 * 文字列を自然順序で並べる比較器です。
 */
public class StringComparator extends Ordering<String> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** インスタンス */
    public static final StringComparator instance = new StringComparator();

    @Override
    public int compare(String left, String right) {
        // Uppercase letters come before lowercase ones, so "B" sorts before "a"; a null argument
        // throws NullPointerException.
        return left.compareTo(right);
    }

    private Object readResolve() {
        return instance;
    }
}
