/*
 * Keeps each object in its own file, named from the id, inside a base directory that subclasses
 * choose. Writing refuses an existing file unless overwriting, reading returns null for a missing
 * file, and removal ignores one. The base directory is checked on every file lookup and created if
 * absent.
 */
package jp.co.ixdenix.swak.objstorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ファイルストレージを使用する{@link ObjStorageManager}実装抽象クラス。
 */
public abstract class FileSystemObjStorageManager
        extends BaseStreamObjStorageManager {

    @Override
    public void remove(String id) throws ObjStorageException {

        final File file = getTargetFile(id);
        // ファイルが存在すれば削除
        if (file.exists()) {
            // File.delete reports failure only through its boolean result, so the result is turned
            // into an explicit exception here.
            if (!file.delete()) {
                throw new ObjStorageException("error while deleting the file.");
            }
        }
    }

    @Override
    protected OutputStream getOutputStream(final String id, boolean overwrite)
            throws ObjStorageException {
        final File file = getTargetFile(id);

        // IDが重複している場合は例外をスロー
        if (!overwrite && file.exists()) {
            throw new ObjStorageException("duplicate file id.");
        }

        // 書き込み用のBufferedOutputStreamを作成
        try {
            // With overwrite set, FileOutputStream truncates an existing file before the new
            // contents are written.
            return new BufferedOutputStream(new FileOutputStream(file));
        }
        catch (FileNotFoundException e) {
            throw new ObjStorageException("error while opening the file.");
        }
    }

    @Override
    protected InputStream getInputStream(final String id)
            throws ObjStorageException {
        final File file = getTargetFile(id);

        // 対象ファイルが存在しなければnullを返す
        if (!file.exists()) {
            return null;
        }

        // 読み込み用のBufferedInputStreamを作成
        try {
            return new BufferedInputStream(new FileInputStream(file));
        }
        catch (FileNotFoundException e) {
            throw new ObjStorageException("error while opening the file.");
        }
    }

    protected File getTargetFile(String id) throws ObjStorageException {
        final File baseDir = getBaseDir();
        // mkdirs creates any missing parent directories too, and a false result ends the call with
        // an exception.
        if (!baseDir.exists()) {
            if (!baseDir.mkdirs()) {
                throw new ObjStorageException("base directory is not existd.");
            }
        }
        else if (!baseDir.isDirectory()) {
            // A path that exists but is a regular file cannot hold stored objects.
            throw new ObjStorageException("illegal base directory.");
        }

        // ファイル名を作成（IDから）
        return new File(baseDir, getFileName(id));
    }

    abstract protected File getBaseDir();

    /**
     * Must map each id to a distinct name, since two ids sharing a name would share one file.
     */
    abstract protected String getFileName(String id);

}
