/*
 * Holds the configuration, file description and close flag that the concrete writers share. It
 * also derives the set of column names that the inherited write path passes to extract. The set is
 * rebuilt from the file description's column descriptors on every call.
 */
package jp.co.ixdenix.swak.file.manager.writer;

import java.util.HashSet;
import java.util.Set;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.ColumnDesc;
import jp.co.ixdenix.swak.file.description.HeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;

/**
 *ファイル用エンティティ書き込みの基底を実装します。
 * @param <E>エンティティクラス
 * @param <H>記述子クラス
 * @param <C>カラム描述子
 */
public abstract class BaseFileEntityWriter<E, H extends HeadDesc, C extends ColumnDesc> extends AbstractFileEntityWriter<E> {


    /**コンフィギュレーション。 */
    private Configuration configuration = null;

    /**ファイル記述子。 */
    private FileDescription<E, H, C> fileDescription = null;

    /**ストリームを閉じるか。 */
    private boolean closeFlg = true;

    /**
     * インスタンスを構築します。
     *
     * @param config コンフィギュレーション
     * @param fileDesc ファイル記述子
     * @param closeFlg ストリームを閉じるフラグ
     */
    protected BaseFileEntityWriter(Configuration config, FileDescription<E, H, C> fileDesc, boolean closeFlg) {
        super();
        this.configuration = config;
        this.fileDescription = fileDesc;
        this.closeFlg = closeFlg;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected java.util.Set<String> getColumnNames() {
        // A HashSet drops duplicate names and does not keep descriptor order; this is acceptable
        // because extract only fills a map keyed by name.
        final java.util.Set<String> colSet = new HashSet<>();
        for (C col : fileDescription.getColumnDesc()) {
            colSet.add(col.getName());
        }
        return colSet;
    }

    /**
     * ファイル記述子
     */
    protected FileDescription<E, H, C> getFileDescription(){
    	return this.fileDescription;
    }

	/**
	 * コンフィギュレーション。
	 * @return the configuration
	 */
	protected Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * バッファサイズ。
	 * @return コンフィギュレーションのバッファサイズ
	 */
	protected int getBufferSize() {
		// Unlike getConfiguration, this dereferences the configuration, so it requires a non-null
		// one.
		return configuration.getBufferSize();
    }

	/**
	 * ストリームを閉じるか。
	 * @return closeFlg
	 */
	protected boolean getCloseFlg() {
        // Subclasses check this in close: when false they flush but leave the caller's stream
        // open.
        return closeFlg;
    }
}
