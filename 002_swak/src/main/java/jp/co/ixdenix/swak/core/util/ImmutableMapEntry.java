package jp.co.ixdenix.swak.core.util;

import java.util.AbstractMap;

/**
 * 変更できない {@link java.util.Map.Entry} です。
 *
 * @param <K> キーの型
 * @param <V> 値の型
 */
public class ImmutableMapEntry<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {

    private static final long serialVersionUID = 1L;

    public ImmutableMapEntry(K key, V value) {
        super(key, value);
    }
}
