package jp.co.ixdenix.swak.webservice.serialize;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link Serializer} の管理クラスです。
 */
public class SerializerManager {

    /**
     * Shared process-wide and keyed by exact class, so a lookup never matches a subclass or
     * interface.
     */
    private static Map<Class<?>, Class<?>> cache = new ConcurrentHashMap<>();

    /**
     * 独自 {@link Serializer} を登録します。
     * 
     * @param typeClass TypeClass
     * @param serializerClass {@link Serializer}
     */
    public static <T> void register(Class<T> typeClass, Class<? extends Serializer<T>> serializerClass) {
        // Each type can be registered once; a second registration throws and the first one stays.
        if (cache.containsKey(typeClass)) {
            throw new IllegalStateException(String.format("dupulicate register for class[%s]", typeClass));
        }
        cache.put(typeClass, serializerClass);
    }

    /**
     * キャッシュ内に独自 {@link Serializer} の有無
     * 
     * @param typeClass TypeClass
     * @return true キャッシュ内に含まれている場合。false 含まれていない場合
     */
    public static boolean contains(Class<?> typeClass) {
        return cache.containsKey(typeClass);
    }

    /**
     * 独自 {@link Serializer} を取得します。
     * 
     * @param typeClass TypeClass
     * @return {@link Serializer}
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<? extends Serializer<T>> get(Class<T> typeClass) {
        // Null when nothing is registered; callers check contains first.
        return (Class<Serializer<T>>) cache.get(typeClass);
    }
}
