/*
 * Defines the key contract for a persistent entity, bound to the entity type by generics and
 * compared by value.
 */
package jp.co.ixdenix.swak.db.typesafe;

import javax.persistence.Transient;

/**
 * 永続化IDの項目を管理するクラスが実装するインタフェースです。
 *
 * @param <E> エンティティの型
 * @param <PK> 主キーの型
 */
public interface ExDBPrimaryKey<E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK>>
        extends PersistenceUnit<PK> {

    @Transient
    Class<E> getEntityClass();

    @Transient
    boolean isAllFieldsPresent();

    @Override
    boolean equals(Object pObject);

    @Override
    int hashCode();
}
