package jp.co.ixdenix.swak.file;

import java.io.Closeable;
import java.io.IOException;

/**
 * 逐次的に書き込むライター.
 * @param <E>
 *            書き込むエンティティクラス
 */
public interface FileEntityWriter<E> extends Closeable {

    /**
     * エンティティーをストリームに書き込み.
     * @param entity
     *            エンティティ
     * @throws IOException
     *             IO処理エラー
     */
    void write(E entity) throws IOException;

    /**
     * エンティティーをストリームに書き込み.
     * @param entities
     *            エンティティの一覧
     * @throws IOException
     *             IO処理エラー
     */
    void write(Iterable<E> entities) throws IOException;
}
