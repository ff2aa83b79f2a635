/*
 * String conversion in both directions for one value type, plugged into JSON mapping.
 */
package jp.co.ixdenix.swak.webservice.serialize;

/**
 * オブジェクトのシリアライズ、デシリアライズ実装クラスのインターフェースです。
 */
public interface Serializer<T> {

    String serialize(T t);

    T deserialize(String json);

}
