package jp.co.ixdenix.swak.db.typesafe;

import javax.persistence.Transient;

/**
 * このインターフェースは、DBの抽象型を設計するために利用。
 *
 * @param <E>
 *            永続化ユニットクラス
 * @param <PK>
 *            プライマリーキークラス
 */
public interface ExDBEntity<E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK>> extends PersistenceUnit<E> {
    /** @return プライマリーキー */
    @Transient
    PK getPrimaryKey();

    /** @return メタクラス */
    @Transient
    Class<? extends ExDBTable<E>> getMetaClass();
}
