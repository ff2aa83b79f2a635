package jp.co.ixdenix.swak.db.typesafe;

import java.util.Map;

/**
 * Read-only view of a query target: the bind parameters gathered so far with their types, its
 * alias forms, its native SQL expression, and the entity class.
 */
public interface ExDBMeta<E extends ExDBEntity<E, ?>> {

    /**
     * 結果のパラメータ名と値のマップを返します。
     * @return パラメータ名と値のマップ
     */
    Map<String, Object> getParams();

    /**
     * パラメータ名と型のマップを返します。
     * @return パラメータ名と型のマップ
     */
    Map<String, Class<?>> getTypes();

    /**
     * エイリアスの式を文字列として抽出します。
     * @return エイリアスの式
     */
    String getAliasExpression();

    /**
     * ネイティブSQL用の式を文字列として抽出します。
     * @return ネイティブSQL用の式
     */
    String getAllNative();

    /**
     * エイリアスを文字列として抽出します。
     * @return エイリアスの式
     */
    String getAlias();

    /**
     * @return エンティティクラス
     */
    Class<E> getEntityClass();
}
