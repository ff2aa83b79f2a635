package jp.co.ixdenix.swak.file.manager.writer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.ixdenix.swak.conversion.accessor.BeanAccessException;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.file.FileEntityWriter;

/**
 *ファイル用エンティティ書き込みを実装します。
 * @param <E>エンティティクラス
 */
public abstract class AbstractFileEntityWriter<E> implements FileEntityWriter<E> {

    /**
     * 初回フラグ。ラベル行の出力判定に使用します。
     */
    protected boolean first = true;


    /**
     * {@inheritDoc}
     */
    @Override
    public void write(E entity) throws IOException {

        // The label row is written once, just before the first data row. The first flag is shared
        // with subclasses.
        if (first) {
            this.persistLabel();
            first = false;
        }
        this.persist(this.extract(entity, this.getColumnNames()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(Iterable<E> entityIterable) throws IOException {
        // A null iterable writes nothing, not even a label row.
        if (null != entityIterable) {
            int i = 0;
            for (E entity : entityIterable) {
                this.write(entity);
                i++;
            }
            // An empty iterable still calls persistLabel when no label row was written yet, so a
            // file with no data rows keeps its header.
            if (i == 0 && first) {
                this.persistLabel();
                first = false;
            }
        }
    }

    /**
     * 指定したエンティティの⇒マップを抽出します。
     *
     * @param entity エンティティ
     * @param cols カラム名列
     * @return 抽出されたマップ <tt>Map</tt>
     */
    protected Map<String, Object> extract(E entity, java.util.Set<String> cols) {

        Map<String, Object> map = new HashMap<>();
        BeanAccessor beanAccessor = SWAKInjector.getInstance(BeanAccessor.class);

        try {
			for (String col : cols) {
				// serialVersionUID is skipped so it never becomes a column value.
				if("serialVersionUID".equals(col)){
					continue;
				}

			    map.put(col, beanAccessor.getProperty(entity, col, Object.class));
			}

			return map;
		} catch (BeanAccessException e) {
			// Property access failures are rethrown unchecked because write only declares
			// IOException.
			throw new RuntimeException("Unexpected error while extracting data from entity.", e);
		}
    }

    /**
     * 抽象メソッド。
     * @return カラム名リスト
     */
    protected abstract java.util.Set<String> getColumnNames();

    /**
     * 抽象メソッド。
     * <p>ラベル行を永続化します。</p>
     * @throws IOException IOException
     */
    protected abstract void persistLabel() throws IOException;

    /**
     * 抽象メソッド。
     * <p>データ行を永続化します。</p>
     * @param data エンティティのマップ
     * @throws IOException IOException
     */
    protected abstract void persist(Map<String, Object> data) throws IOException;

}
