/*
 * Serializes objects with Java object streams onto streams that subclasses supply for each id, and
 * reads them back the same way. Subclasses decide where the bytes live and how duplicates and
 * missing ids are handled.
 */
package jp.co.ixdenix.swak.objstorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * {@link InputStream} / {@link OutputStream} を利用した{@link ObjStorageManager}実装抽象クラス。
 * <p>
 * {@link ObjectOutputStream}, {@link ObjectInputStream}を使用して
 * オブジェクトの保存・復元を行う。
 */
public abstract class BaseStreamObjStorageManager
        extends AbstractObjStorageManager {

    @Override
    protected void save(final String id, final Serializable object, boolean overwrite)
            throws ObjStorageException {

        // The stream is opened outside the try, so subclass errors such as a duplicate id
        // propagate unwrapped.
        final OutputStream os = getOutputStream(id, overwrite);

        // Declaring the raw stream as its own resource closes it even when the ObjectOutputStream
        // constructor fails.
        try (final OutputStream out = os;
                final ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(object);
        }
        catch (IOException e) {
            throw new ObjStorageException("error while saving object.", e);
        }
    }

    @Override
    public <T extends Serializable> T retrieve(final String id)
            throws ObjStorageException {

        final InputStream is = getInputStream(id);
        // A null stream means nothing is stored under the id, and the caller gets a null result.
        if (is == null) {
            return null;
        }

        try (final InputStream in = is;
                final ObjectInputStream ois = new ObjectInputStream(in)) {
            return (T) ois.readObject();
        }
        catch (Exception e) {
            throw new ObjStorageException("error while retrieving object.", e);
        }
    }

    abstract protected OutputStream getOutputStream(final String id,
            boolean overwrite) throws ObjStorageException;

    abstract protected InputStream getInputStream(final String id)
            throws ObjStorageException;

}
