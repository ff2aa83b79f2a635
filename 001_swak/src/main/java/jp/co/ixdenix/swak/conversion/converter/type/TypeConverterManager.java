/*
 * Holds a process-wide registry keyed first by target type and then by source type, filled by each
 * TypeConverter constructor through registerTypeConverter. getTypeConverter finds the target's
 * map, walking up the target's superclasses, then looks for a converter under the source type, its
 * superclasses or its direct interfaces. The lookup does not apply mutatePrimitiveType, so a
 * request with int.class matches only converters registered under int.class.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixdenix.swak.conversion.converter.Converter;

/**
 * 型の変換を管理する
 */
public class TypeConverterManager {
	/**型の変換のCache**/
	private static Map<Class<?>, Map<Class<?>, Converter<?, ?>>> typeConverterCache = new ConcurrentHashMap<Class<?>, Map<Class<?>, Converter<?, ?>>>();
	/** プリミティブ型からラッパー型の Mapping */
	private static Map<Class<?>, Class<?>> primitiveTypeMapping = initPrimitiveTypeMapping();

	/**
	 * プリミティブ型からラッパー型のmappingの初期化
	 * @return プリミティブ型とラッパー型のMapping
	 */
	private static Map<Class<?>, Class<?>> initPrimitiveTypeMapping(){
		// Only the eight primitive types listed are mapped, so void.class passes through
		// mutatePrimitiveType unchanged.
		Map<Class<?>, Class<?>> map = new HashMap<Class<?>, Class<?>>();

		map.put(Character.TYPE, Character.class);
		map.put(Byte.TYPE, Byte.class);
		map.put(Short.TYPE, Short.class);
		map.put(Integer.TYPE, Integer.class);
		map.put(Long.TYPE, Long.class);
		map.put(Float.TYPE, Float.class);
		map.put(Double.TYPE, Double.class);
		map.put(boolean.class, Boolean.class);

		return Collections.<Class<?>, Class<?>>unmodifiableMap(map);
	}

	/**
	 * TypeConverter登録
	 * @param converter 型の変換
	 */
	public static void registerTypeConverter(TypeConverter<?, ?> converter){
		final Class<?> fromType = converter.getFromType();
		final Class<?> toType = converter.getToType();
		Map<Class<?>, Converter<?, ?>> map;

		// Checking, locking on the target Class and checking again stops two threads that register
		// the first converter for one target from each storing a new map and losing an entry.
		map = typeConverterCache.get(toType);
		if (map == null) {
			synchronized (toType) {
				map = typeConverterCache.get(toType);
				if(map == null){
					map = new ConcurrentHashMap<Class<?>, Converter<?, ?>>();
					typeConverterCache.put(toType, map);
				}
			}
		}
		// A later converter for the same source and target pair replaces the earlier one.
		map.put(fromType, converter);
	}

	/**
	 * プリミティブ型からラッパー型のmutationの実装を行う。
	 *
	 * @param type 変換前の型
	 * @return 帰るのはラッパー型.type がプリミティブ型の時
	 */
	public static Class<?> mutatePrimitiveType(final Class<?> type){
		if (primitiveTypeMapping.containsKey(type)) {
			return primitiveTypeMapping.get(type);
		}
		return type;
	}

	/**
	 * TypeConverterの取得
	 * @param fromType 変換前の型
	 * @param toType 変換後の型
	 * @return 型の変換
	 * @throws NoMatchingTypeConverterException
	 * 	指定されたfromType、toTypeが対応するconverterがない
	 */
	public static <F, T>  Converter<F, T> getTypeConverter(Class<F> fromType, Class<T> toType){
		Map<Class<?>, Converter<?, ?>> fromTypeMap = typeConverterCache.get(toType);

		if (fromTypeMap == null) {
			Class<?> superToType = toType;
			// Walks the target's superclasses, stopping before Object or where the chain ends, as
			// it does for interfaces; a converter registered for Number therefore serves a request
			// for Integer.
			while (fromTypeMap == null) {
				if (!superToType.equals(List.class)) {
					superToType = superToType.getSuperclass();
					if (superToType == null || superToType.equals(Object.class)) {
						break;
					}

				} else {
					break;
				}
				fromTypeMap = typeConverterCache.get(superToType);
			}
			if (fromTypeMap == null) {
				throw new NoMatchingTypeConverterException(fromType, toType);
			}
		}

		// Unlike the target walk, the source search reaches Object.class as its last step, while
		// an interface or primitive source stops at once because getSuperclass returns null.
		Class<?> fromClass = fromType;
		@SuppressWarnings("unchecked") Converter<F, T> converter = (Converter<F, T>) fromTypeMap.get(fromClass);

		// 検索キー:自分自身
		// 上記でコンバータが見つからなかった場合は親クラスを使用する
		while (converter == null && fromClass != Object.class) {
			fromClass = fromClass.getSuperclass();
			if (fromClass == null) {
				break;
			}
			@SuppressWarnings("unchecked") final Converter<F, T> tmp = (Converter<F, T>) fromTypeMap.get(fromClass);
			converter = tmp;
		}

		// 見つからなかった場合は、クラスが直接実装するInterfaceも検索する
		if (converter == null) {
			// Only the source class's own declared interfaces are tried, in declaration order, and
			// the first match wins.
			Class<?>[] ifClasses = fromType.getInterfaces();
			if (ifClasses != null && ifClasses.length > 0) {
				for (Class<?> ifClass : ifClasses) {
					converter = (Converter<F, T>) fromTypeMap.get(ifClass);
					if (converter != null) {
						break;
					}
				}
			}
		}

		if(converter == null){
			throw new NoMatchingTypeConverterException(fromType, toType);
		}
		return converter;
	}

	/**
	 * The exception is unchecked and its message names both classes.
	 */
	public static class NoMatchingTypeConverterException extends RuntimeException{
		private static final long serialVersionUID = 20120921L;
		public NoMatchingTypeConverterException(Class<?> fromType, Class<?> toType){
			super("from type:" + fromType.getName() + ", to type:" + toType.getName());
		}
	}

}
