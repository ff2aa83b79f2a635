/*
 * Maps storing, reading and deleting byte contents onto database row operations, each wrapped in
 * its own transaction cycle. Subclasses supply the row operations and the transaction steps. The
 * required order is begin, then the operation, then commit, with rollback on failure and end in
 * every case.
 */
package jp.co.ixdenix.swak.objstorage;

/**
 * データベースストレージを使用する{@link ObjStorageManager}実装抽象クラス。
 */
public abstract class DBObjStorageManager
        extends BaseByteArrayObjStorageManager {

    @Override
    protected void save(final String id, final byte[] contents, boolean overwrite)
            throws ObjStorageException {
        try {
            begin();
            // Overwrite selects update and a fresh id selects insert, so those two hooks decide
            // what happens when a row is missing or already exists.
            if (overwrite) {
                update(id, contents);
            }
            else {
                insert(id, contents);
            }
            commit();
        }
        catch (ObjStorageException e) {
            // A failure thrown as ObjStorageException is rolled back and rethrown, and end in the
            // finally block runs either way.
            rollback();
            throw e;
        }
        finally {
            end();
        }
    }

    @Override
    public byte[] retrieveContents(final String id) throws ObjStorageException {
        try {
            begin();

            // 復元を実行
            byte[] contents = selectContentsByKey(id);

            commit();

            return contents;
        }
        catch (ObjStorageException e) {
            rollback();
            throw e;
        }
        finally {
            end();
        }
    }

    @Override
    public void remove(String id) throws ObjStorageException {
        try {
            begin();

            delete(id);

            commit();
        }
        catch (ObjStorageException e) {
            rollback();
            throw e;
        }
        finally {
            end();
        }
    }

    abstract protected void insert(String id, final byte[] contents)
            throws ObjStorageException;

    abstract protected void update(String id, final byte[] contents)
            throws ObjStorageException;

    abstract protected void delete(String id) throws ObjStorageException;

    abstract protected byte[] selectContentsByKey(String id)
            throws ObjStorageException;

    abstract protected void begin() throws ObjStorageException;

    abstract protected void commit() throws ObjStorageException;

    abstract protected void rollback() throws ObjStorageException;

    abstract protected void end() throws ObjStorageException;
}
