package jp.co.ixdenix.swak.file;

import jp.co.ixdenix.swak.file.description.ColumnDesc;
import jp.co.ixdenix.swak.file.description.HeadDesc;

/**
 * エンティティクラスと対応する項目定義体を保持する.
 * @param <E>
 *            パースするエンティティのタイプ
 * @param <H>
 *            ヘッダー情報定義体
 * @param <C>
 *            カラム情報定義体
 */
public class FileDescription<E, H extends HeadDesc, C extends ColumnDesc> {
    /** エンティティクラス */
    private Class<E> entityClass = null;

    /** ヘッダ項目定義体 */
    private H headDesc = null;

    /** カラム項目定義体 */
    private C[] columnDesc = null;

    /**
     * コンストラクタ.
     * @param clazz
     *            エンティティクラス
     * @param hDesc
     *            ヘッダ定義体
     * @param cDesc
     *            カラム定義体
     */
    public FileDescription(final Class<E> clazz, final H hDesc, final C[] cDesc) {
        this.entityClass = clazz;
        this.headDesc = hDesc;
        // The array is stored without copying, and getColumnDesc returns the same array. Changes a
        // caller makes to its elements change this description too.
        this.columnDesc = cDesc;
    }

    /**
     * @return entityClass
     */
    public Class<E> getEntityClass() {
        return entityClass;
    }

    /**
     * @return headDesc
     */
    public H getHeadDesc() {
        return headDesc;
    }

    /**
     * @return columnDesc
     */
    public C[] getColumnDesc() {
        return columnDesc;
    }
}
