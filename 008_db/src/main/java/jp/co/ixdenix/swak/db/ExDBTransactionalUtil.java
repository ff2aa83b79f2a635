/*
 * Static helpers that insert, update or delete entities, each running its JPA work inside
 * ExDBTransactional.run with the ExDBEntityManager that run passes to the callback. Updates and
 * deletes take the same path. The caller's instance is detached from the injected
 * ExDBEntityManager. Inside the transaction, reloadEntity then fetches a fresh copy by primary key
 * and compares versions. A row deleted or changed since the caller read it ends the work with
 * OptimisticLockException. Inserts skip this check and persist directly.
 */
package jp.co.ixdenix.swak.db;

import java.util.List;

import javax.persistence.OptimisticLockException;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.db.typesafe.AbstractExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBPrimaryKey;
import jp.co.ixdenix.swak.db.util.EntityUtil;
import jp.co.ixdenix.swak.util.bean.BeanUtil;

public class ExDBTransactionalUtil {

    public static <E extends AbstractExDBEntity<E, ?>>
                   void insert(final E pEntity) {
        ExDBTransactional.run(new ExDBTransactional.TransactionalCode() {
            @Override
            public void accept(ExDBEntityManager entityManager) {
                entityManager.persist(pEntity);
            }
        });
    }

    /**
     * The whole list goes to one persist call inside a single run, so all entities are written in
     * the same transactional block.
     */
    public static <E extends AbstractExDBEntity<E, ?>>
                   void insert(final List<E> pEntities) {
        ExDBTransactional.run(new ExDBTransactional.TransactionalCode() {
            @Override
            public void accept(ExDBEntityManager entityManager) {
                entityManager.persist(pEntities);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static <E extends ExDBEntity<E, PK>,
                   PK extends ExDBPrimaryKey<E, PK>>
                   void update(E pEntity) {

        // Detaching first means the transaction below works on the copy found by primary key; the
        // caller's instance is used only for its primary key, its version and the property copy.
        ExDBEntityManager oldEntityManager = SWAKInjector.getInstance(ExDBEntityManager.class);
        oldEntityManager.detach(pEntity);

        ExDBTransactional.run(new ExDBTransactional.TransactionalCode() {
            @Override
            public void accept(ExDBEntityManager entityManager) {
                E e = reloadEntity(entityManager, pEntity);
                // The reloaded entity, not the detached caller's instance, is the one attached to
                // this transaction's manager.
                BeanUtil.copyProperties(e, pEntity);
            }
        });
    }

    @Deprecated
    public static <E extends ExDBEntity<E, PK>,
                   PK extends ExDBPrimaryKey<E, PK>>
                   void update(final List<E> pEntities) {
        ExDBEntityManager oldEntityManager = SWAKInjector.getInstance(ExDBEntityManager.class);
        oldEntityManager.detach(pEntities);

        ExDBTransactional.run(new ExDBTransactional.TransactionalCode() {
            @Override
            public void accept(ExDBEntityManager entityManager) {
                // Entities are reloaded and checked one at a time, so the first one that was
                // deleted or has a different version stops the loop with OptimisticLockException.
                for (E entity : pEntities) {
                    E e = reloadEntity(entityManager, entity);
                    BeanUtil.copyProperties(e, entity);
                }
            }
        });
    }

    public static <E extends ExDBEntity<E, PK>,
                   PK extends ExDBPrimaryKey<E, PK>>
                   void delete(final E pEntity) {

        ExDBEntityManager oldEntityManager = SWAKInjector.getInstance(ExDBEntityManager.class);
        oldEntityManager.detach(pEntity);

        ExDBTransactional.run(new ExDBTransactional.TransactionalCode() {
            @Override
            public void accept(ExDBEntityManager entityManager) {
                E e = reloadEntity(entityManager, pEntity);
                // The reloaded copy is removed because it is the one attached to this manager; the
                // caller's instance was detached before the transaction began.
                entityManager.remove(e);
            }
        });
    }

    @Deprecated
    public static <E extends ExDBEntity<E, PK>,
                   PK extends ExDBPrimaryKey<E, PK>>
                   void delete(final List<E> pEntities) {
        ExDBEntityManager oldEntityManager = SWAKInjector.getInstance(ExDBEntityManager.class);
        oldEntityManager.detach(pEntities);

        ExDBTransactional.run(new ExDBTransactional.TransactionalCode() {
            @Override
            public void accept(ExDBEntityManager entityManager) {
                for (E entity : pEntities) {
                    E e = reloadEntity(entityManager, entity);
                    entityManager.remove(e);
                }
            }
        });
    }

    /**
     * Looks up the current row by the old entity's primary key and returns it only if it exists
     * and has the same version. Example: a caller holding version 3 when the row is now at version
     * 4 gets OptimisticLockException with 'old.version=3, new.version=4'. A missing row gets the
     * 'was already deleted' message. The key text comes from BeanUtil.toString, which leaves out
     * pk.getExcludeProps().
     */
    static <E extends ExDBEntity<E, PK>,
            PK extends ExDBPrimaryKey<E, PK>>
     E reloadEntity(ExDBEntityManager entityManager, E oldEntity) {
        PK pk = oldEntity.getPrimaryKey();
        E newEntity = entityManager.findByPK(pk);
        if (newEntity == null) {
            throw new OptimisticLockException(String.format("%s%s was already deleted.",
                    oldEntity.getClass().getSimpleName(), BeanUtil.toString(pk, pk.getExcludeProps())));
        }
        if (EntityUtil.getVersion(newEntity) != EntityUtil.getVersion(oldEntity)) {
            throw new OptimisticLockException(String.format("%s%s was already updated (old.version=%d, new.version=%d).",
                    oldEntity.getClass().getSimpleName(), BeanUtil.toString(pk, pk.getExcludeProps()),
                    EntityUtil.getVersion(oldEntity), EntityUtil.getVersion(newEntity)));
        }

        return newEntity;
    }
}
