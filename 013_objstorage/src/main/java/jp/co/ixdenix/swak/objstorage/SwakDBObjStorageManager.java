/*
 * Runs the database storage steps through an entity manager that begin creates for each thread and
 * end closes, holding it in a thread-local between those calls. Subclasses convert between an id
 * with its byte contents and a database entity.
 */
package jp.co.ixdenix.swak.objstorage;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.ExDBFactory;
import jp.co.ixdenix.swak.db.typesafe.ExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBPrimaryKey;

/**
 * DBオブジェクトストレージマネージャーの実装クラス。
 */
public abstract class SwakDBObjStorageManager extends DBObjStorageManager {

    /** エンティティマネージャー。 */
    private ThreadLocal<ExDBEntityManager> context = new ThreadLocal<>();

    @Override
    protected void insert(final String id, final byte[] contents)
            throws ObjStorageException {

        final ExDBEntity entity = createEntity(id, contents);
        // Relies on begin having set this thread's entity manager, and outside that cycle get
        // returns null.
        context.get().persist(entity);
    }

    @Override
    protected void update(final String id, final byte[] contents)
            throws ObjStorageException {

        final ExDBEntity entity = createEntity(id, contents);
        context.get().merge(entity);
    }

    @Override
    protected void delete(final String id) throws ObjStorageException {

        ExDBEntity entity = createEntity(id);

        // A lookup that finds nothing makes delete a no-op for an unknown id.
        entity = findByPK(context.get(), entity);
        if (entity != null) {
            // 取得したデータがある場合は削除する。
            context.get().remove(entity);
        }
    }

    @Override
    protected byte[] selectContentsByKey(final String id)
            throws ObjStorageException {

        ExDBEntity entity = createEntity(id);

        entity = findByPK(context.get(), entity);
        // No row for the id yields null contents.
        if (entity == null) {
            return null;
        }

        return extractContents(entity);
    }

    @Override
    protected void begin() throws ObjStorageException {

        // Reuses a manager already bound to this thread and starts a transaction only if none is
        // active, so calling begin again keeps the running transaction.
        ExDBEntityManager em = context.get();
        if (em == null) {
            // SWAKの{@link ExDBEntityManager}を使用
            em = SWAKInjector.getInstance(ExDBFactory.class)
                    .createExDBEntityManager();
            context.set(em);
        }

        if (!em.getTransaction().isActive()) {
            em.getTransaction().begin();
        }
    }

    @Override
    protected void commit() throws ObjStorageException {
        context.get().getTransaction().commit();
    }

    @Override
    protected void rollback() throws ObjStorageException {
        context.get().getTransaction().rollback();
    }

    @Override
    protected void end() throws ObjStorageException {
        // Closing and then clearing the thread-local makes the next begin on this thread create a
        // fresh manager.
        context.get().getEntityManager().close();
        context.remove();
    }

    /** Binds the entity's own type parameters, which a raw {@link ExDBEntity} cannot infer. */
    @SuppressWarnings("unchecked")
    private static <E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK>> E findByPK(
            final ExDBEntityManager em, final ExDBEntity<?, ?> entity) {
        return em.findByPK((E) entity);
    }

    /**
     * Builds an entity carrying the id and contents, while the one-argument form builds a key-only
     * entity for lookups.
     */
    abstract protected ExDBEntity<?, ?> createEntity(final String id,
            final byte[] contents);

    abstract protected ExDBEntity<?, ?> createEntity(final String id);

    abstract protected byte[] extractContents(final ExDBEntity<?, ?> entity);

}
