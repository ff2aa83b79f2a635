/*
 * Stores Serializable objects as bytes using Java serialization and leaves byte storage to
 * subclasses. Saving an object serializes it and then calls the byte-array save; retrieve reads
 * retrieveContents and deserializes the result. What overwrite means is decided by the subclass.
 */
package jp.co.ixdenix.swak.objstorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * バイト配列を利用した{@link ObjStorageManager}実装抽象クラス。
 * <p>
 * {@link ObjectOutputStream}, {@link ObjectInputStream}を使用して
 * オブジェクトをバイト配列に変換して保存・復元を行う。
 */
public abstract class BaseByteArrayObjStorageManager
        extends AbstractObjStorageManager {

    @Override
    protected void save(final String id, final Serializable object, boolean overwrite)
            throws ObjStorageException {

        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Leaving try-with-resources closes and flushes the stream before toByteArray is called,
        // so the array holds the complete serialized data.
        try (final ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(object);
        }
        catch (IOException e) {
            // A non-serializable object or field raises an IOException here, so nothing reaches
            // the byte save.
            throw new ObjStorageException("error while saving object.", e);
        }

        save(id, bos.toByteArray(), overwrite);
    }

    @Override
    public <T extends Serializable> T retrieve(final String id)
            throws ObjStorageException {

        final byte[] contents = retrieveContents(id);
        // Null means nothing is stored under the ID; retrieve returns null.
        if (contents == null) {
            return null;
        }

        try (final ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(contents))) {
            // The cast to T is unchecked; a type mismatch surfaces as ClassCastException where the
            // caller assigns the result, outside this catch.
            return (T) ois.readObject();
        }
        catch (Exception e) {
            // Catches ClassNotFoundException as well as I/O failures and wraps both.
            throw new ObjStorageException("error while retrieving object.", e);
        }
    }

    abstract protected void save(final String id, final byte[] contents,
            boolean overwrite) throws ObjStorageException;

    /**
     * Return null when no entry exists; retrieve passes that on as null.
     */
    abstract public byte[] retrieveContents(final String id)
            throws ObjStorageException;

}
