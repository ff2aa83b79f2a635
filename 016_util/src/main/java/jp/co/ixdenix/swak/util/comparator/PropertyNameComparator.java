/*
 * Orders property descriptors by property name; as a Guava Ordering it also offers reverse, min,
 * max and sorted copies.
 */
package jp.co.ixdenix.swak.util.comparator;

import java.beans.PropertyDescriptor;
import java.io.Serializable;

import com.google.common.collect.Ordering;

/**
 * {@link PropertyDescriptor} をプロパティ名の順に並べる比較器です。
 */
public class PropertyNameComparator extends Ordering<PropertyDescriptor> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** インスタンス */
    public static final PropertyNameComparator instance = new PropertyNameComparator();

    @Override
    public int compare(PropertyDescriptor left, PropertyDescriptor right) {
        // String.compareTo is case-sensitive and compares UTF-16 code units, so "Zip" sorts before
        // "age"; a null descriptor or name throws NullPointerException.
        return left.getName().compareTo(right.getName());
    }

    private Object readResolve() {
        // Deserialization yields the shared instance.
        return instance;
    }
}
