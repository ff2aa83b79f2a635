package jp.co.ixdenix.swak.file;

import java.io.Closeable;
import java.io.IOException;

import jp.co.ixdenix.swak.file.exception.CvtVdtException;

/**
 * 逐次的に読み込むイテレータ.
 * @param <E>
 *            読み込むエンティティクラス
 */
public interface FileEntityReader<E> extends Iterable<E>, Closeable {

    /**
     * 次のデータが存在するかチェックする.
     * @return 存在 - true, なし - false
     * @throws IOException
     *             IO処理エラー
     */
    boolean hasNext() throws IOException;

    /**
     * 次のデータを読み込む.
     * @return エンティティの読み込み結果
     * @throws IOException
     *             IO処理エラー
     * @throws CvtVdtException
     *             変換or検証エラー
     */
    E next() throws IOException, CvtVdtException;
}
