/*
 * Runs the same save, retrieve and remove steps against two ObjStorageManager subclasses taken
 * from SWAKInjector. FileStore keeps each object in a file in a temporary folder. DbStore keeps it
 * in StoredObject rows of the H2 database set up by the batch configuration. The subclasses only
 * say where the bytes live, through the base dir and file name or through entity creation and
 * extraction. The base classes turn values into those bytes and back.
 */
package jp.co.ixdenix.swak.objstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.db.typesafe.ExDBEntity;

import org.junit.Test;

/** Save, retrieve and remove on files and on the database (src/test/resources/batch: H2, keys from BatchModule). */
public class ObjStorageTest {

    static {
        System.setProperty("swak.confdir", "src/test/resources/batch");
        System.setProperty("batch.mode", "true");
    }

    /** Files named after the id in a temporary folder. */
    public static class FileStore extends FileSystemObjStorageManager {
        private final File dir;

        public FileStore() throws IOException {
            // Each instance gets a new temporary folder, so its file count reflects only what that
            // instance saved.
            dir = Files.createTempDirectory("objstorage").toFile();
        }

        @Override
        protected File getBaseDir() {
            return dir;
        }

        @Override
        protected String getFileName(String id) {
            // The id "given" becomes the file "given.ser".
            return id + ".ser";
        }
    }

    /** Rows of {@link StoredObject}. */
    public static class DbStore extends SwakDBObjStorageManager {
        @Override
        protected ExDBEntity<?, ?> createEntity(String id, byte[] contents) {
            return new StoredObject(id, contents);
        }

        @Override
        protected ExDBEntity<?, ?> createEntity(String id) {
            // Builds an entity with only its key set.
            return new StoredObject(id, null);
        }

        @Override
        protected byte[] extractContents(ExDBEntity<?, ?> entity) {
            return ((StoredObject) entity).getContents();
        }
    }

    @Test
    public void onFiles() {
        FileStore store = SWAKInjector.getInstance(FileStore.class);
        saveRetrieveRemove(store);
        // After the generated id is removed, only "given.ser" is left, so the folder holds one
        // entry.
        assertEquals(1, store.getBaseDir().list().length);
    }

    @Test
    public void onTheDatabase() {
        saveRetrieveRemove(SWAKInjector.getInstance(DbStore.class));
    }

    private static void saveRetrieveRemove(ObjStorageManager store) {
        ArrayList<String> value = new ArrayList<>(Arrays.asList("a", "b"));
        String id = store.save(value);
        // Generated ids are 15 characters of digits and lowercase letters.
        assertTrue(id, id.matches("[0-9a-z]{15}"));
        assertEquals(value, store.retrieve(id));
        // Saving under an existing id replaces its stored value.
        store.save(id, "replaced");
        assertEquals("replaced", store.retrieve(id));
        store.save("given", 42);
        assertEquals(Integer.valueOf(42), store.retrieve("given"));
        store.remove(id);
        assertNull(store.retrieve(id));
        // A second remove of an id that is already gone is expected not to throw.
        store.remove(id);
    }
}
