/*
 * Gives subclasses enum-like constants keyed by a non-empty string. Each constant built with a
 * value registers itself in a per-subclass map held in the shared static CLASS_MAP, and valueOf
 * and readResolve look instances up again from that map. Equality is by identity, and mixing
 * subclasses in equals or compareTo throws instead of returning a result. Values must be unique
 * within one subclass, and constants built with the no-argument constructor carry a null value,
 * are never registered, and can be reached by valueOf only through their public field name.
 */
package jp.co.ixdenix.swak.core.classification;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixdenix.swak.core.exception.CoreRuntimeException;

/**
 * 文字列値を持つ列挙型クラス.
 */
public abstract class StringValuedEnum<E extends StringValuedEnum<E>>
		implements Serializable, Comparable<E> {

	/** IDs */
	private static final long serialVersionUID = 20110001L;

	/** インスタンスマップ */
	private static final Map<Class<? extends StringValuedEnum<?>>, Map<String, ? extends StringValuedEnum<?>>> CLASS_MAP = new ConcurrentHashMap<Class<? extends StringValuedEnum<?>>, Map<String, ? extends StringValuedEnum<?>>>();

	/** 空のMap */
	private static final Map<String, StringValuedEnum<?>> EMPTY_MAP = Collections.unmodifiableMap(
			new HashMap<String, StringValuedEnum<?>>(0));

	/** 列挙子の文字列値 */
	protected String value;

	/**
	 * コンストラクタ.
	 * <p>
	 * 継承するクラス定数（例：public static final そのクラス NULL = new クラス();）向け
	 */
	protected StringValuedEnum() {
		// Leaves value null and skips registration, so such an instance has an identity-based
		// hashCode and a null toString.
		super();
	}

	/**
	 * コンストラクタ.
	 *
	 * @param pValue 列挙子の文字列値
	 */
	protected StringValuedEnum(final String pValue) {
		super();
		// Null and empty values are rejected before registration, so every map key is a non-empty
		// string.
		if (pValue == null || pValue.length() == 0) {
			throw new CoreRuntimeException("ESCR004", getClass().getSimpleName());
		}

		// The value must be set before registration because enterValueMap uses this.value as the
		// key; since this runs inside the constructor, getClass() already reports the concrete
		// subclass.
		this.value = pValue;

		// 値のインスタンスマップに登録する
		enterValueMap(this.value);
	}

	/**
	 * 文字列値を取得する.
	 *
	 * @return 文字列値
	 */
	public final String getValue() {
		return this.value;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * インスタンスが同一の場合のみtrueを返す。
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public final boolean equals(final Object pObject) {
		if (pObject == this) {
			return true;
		} else if (pObject == null) {
			return false;
		} else if (getClass() != pObject.getClass()) {
			// Comparing against another subclass is treated as a programming error and throws
			// instead of returning false.
			throw new CoreRuntimeException(
					"ESCR005", getClass().getSimpleName(), pObject.getClass().getSimpleName());
		} else {
			// Distinct instances of the same class are never equal, because each value can be
			// registered only once per class.
			return false;
		}
	}

	/**
	 * 列挙子値が引数のインスタンスと同一の場合のみtrueを返す。
	 *
	 * @param otherValue 列挙子の値
	 * @return 一致している場合にtrue
	 */
	public boolean eq(final E otherValue) {
		return this.equals(otherValue);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * インスタンスが同一の場合は0を返す。
	 *
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public final int compareTo(final E pObject) {
		if (pObject == this) {
			return 0;
		} else if (pObject == null) {
			final Object[] args = { getClass().getSimpleName() };
			// A null argument throws instead of being ordered first or last.
			throw new CoreRuntimeException("ESCR006", args);
		} else if (getClass() != pObject.getClass()) {
			throw new CoreRuntimeException(
					"ESCR005", getClass().getSimpleName(), pObject.getClass().getSimpleName());
		} else {
			// Same-class instances order by String.compareTo of their values, e.g. "A" before "B".
			return getValue().compareTo(pObject.getValue());
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * 内部の値が同一の場合に同一となる。
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		// Hashes the value when present, so the hash matches the value-keyed lookup; unregistered
		// constants with a null value fall back to the identity hash.
		return getValue() == null ? System.identityHashCode(this) : getValue().hashCode();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * 文字列値を返す。
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return getValue();
	}

	/**
	 * デシリアライズ時に登録済みのインスタンスへ置き換える.
	 *
	 * @return 登録済みのインスタンス
	 */
	protected Object readResolve() {
		// Constructors of this Serializable class are not run on deserialization, so the stream
		// copy is swapped for the registered instance with the same class and value, keeping
		// identity-based equals working; an unknown value throws from valueOf.
		return valueOf(getClass(), getValue());
	}

	/**
	 * 値のインスタンスマップにこのインスタンスを登録する.
	 *
	 * @param pValue 列挙子の文字列値
	 */
	private void enterValueMap(final String pValue) {

		// クラス内部インスタンスマップを準備する
		Map<String, E> valueMap;
		// Finding or creating the per-class map happens under the CLASS_MAP lock, so two first
		// constructions of one subclass cannot each install their own map.
		synchronized (CLASS_MAP) {

			@SuppressWarnings("unchecked")
			Map<String, E> peek = (Map<String, E>) CLASS_MAP.get(getClass());
			if (peek == null) {
				peek = new HashMap<String, E>();
				CLASS_MAP.put((Class<? extends StringValuedEnum<?>>) getClass(), peek);
			} else if (peek.containsKey(this.value)) {
				// Duplicate value within one subclass, e.g. two constants both built with "01":
				// the second constructor throws.
				throw new CoreRuntimeException("ESCR007", getClass().getSimpleName(), pValue);
			}

			valueMap = peek;
		}

		// インスタンスマップに登録する
		valueMap.put(this.value, (E) this);
	}

	/**
	 * 指定した名前の列挙子を取得する.
	 *
	 * @param <E> 列挙クラス
	 * @param pClass 列挙クラス
	 * @param pValue 列挙子の文字列値
	 * @return 列挙子
	 */
	protected static <E extends StringValuedEnum<?>> E valueOf(final Class<E> pClass,
			final String pValue) {

		// サブクラスの内部Mapから取得する。
		final Map<String, E> map = getValueMap(pClass);
		// First step: look up by string value among registered instances.
		E instance = map.get(pValue);
		if (instance != null) {
			return instance;
		}

		// static定数で定義したものから取得する。
		for (Field field : pClass.getFields()) {
			// Second step: match a public field by name, which also reaches constants never
			// registered; field.get(null) reads it as a static field.
			if (field.getName().equals(pValue)) {
				try {
					@SuppressWarnings("unchecked")
					E e = (E) field.get(null);
					return e;
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					// An inaccessible field becomes a core exception naming Class.field.
					throw new CoreRuntimeException("ESCR017", pClass.getSimpleName() + "." + pValue);
				}
			}
		}

		// Neither a registered value nor a matching field name exists.
		throw new CoreRuntimeException("ESCR008", pClass.getSimpleName(), pValue);
	}

	/**
	 * 列挙定数の内部値から列挙型に変換するマップを返す.
	 *
	 * @param pClass 列挙クラス
	 * @return 列挙定数の内部値から列挙型に変換するマップ
	 */
	@SuppressWarnings("unchecked")
	protected static final <E extends StringValuedEnum<?>> Map<String, E> getValueMap(
			final Class<E> pClass) {

		if (pClass == null) {
			throw new CoreRuntimeException("ESCR009");
		} else if (StringValuedEnum.class.isAssignableFrom(pClass) == false) {
			// Rejects classes outside this hierarchy before any lookup.
			throw new CoreRuntimeException("ESCR010", pClass.getSimpleName());
		}

		Map<String, E> map = (Map<String, E>) CLASS_MAP.get(pClass);
		if (map == null) {
			// No instance of this class is registered yet, so an empty read-only map is returned
			// instead of null.
			return (Map<String, E>) EMPTY_MAP;
		}

		// Read-only view of the live per-class map, so constants registered later appear in it.
		return Collections.unmodifiableMap(map);
	}
}
