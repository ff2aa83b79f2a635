/*
 * Assigns identifiers for stored objects and routes both public save methods into one abstract
 * save that takes an overwrite flag, while subclasses supply the storage itself.
 */
package jp.co.ixdenix.swak.objstorage;

import java.io.Serializable;

import javax.inject.Inject;

import jp.co.ixdenix.swak.uniquekey.UniqueKeyGenerator;

/**
 * {@link ObjStorageManager}実装抽象クラス。
 * <p>
 * IDの生成を行う。
 */
public abstract class AbstractObjStorageManager implements ObjStorageManager {

    @Inject
    private UniqueKeyGenerator uniqueKey;

    @Override
    public String save(Serializable object) throws ObjStorageException {

        assertNotNull(object);

        // A newly generated key is saved with overwrite off, so a key collision reaches the
        // subclass as a duplicate rather than replacing data.
        final String id = uniqueKey.generateUniqueKey();

        save(id, object, false);

        return id;
    }

    @Override
    public void save(String id, Serializable object) throws ObjStorageException {

        assertNotNull(object);

        save(id, object, true);
    }

    abstract protected void save(final String id,
            final Serializable object, boolean overwrite)
            throws ObjStorageException;

    private static void assertNotNull(Serializable object) {
        if (object == null) {
            throw new NullPointerException("object is null.");
        }
    }

}
