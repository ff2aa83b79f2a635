/*
 * Holds the shared configuration and the file description. Concrete readers consult them for
 * columns, header settings and the entity type, and this class derives entity creation and buffer
 * size from them.
 */
package jp.co.ixdenix.swak.file.manager.reader;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.ColumnDesc;
import jp.co.ixdenix.swak.file.description.HeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;

/**
 * FileEntityReaderの基底クラス。
 *
 * @param <E>
 * @param <H>
 * @param <C>
 */
public abstract class BaseFileEntityReader<E, H extends HeadDesc, C extends ColumnDesc>
		extends AbstractFileEntityReader<E> {

	// ===================================================================

	/** 共通設定 */
	private Configuration configuration = null;

	/** ファイル定義 */
	private FileDescription<E, H, C> fileDescription = null;

	// ===================================================================

	protected BaseFileEntityReader(Configuration config, FileDescription<E, H, C> fileDesc) {
		configuration = config;
		fileDescription = fileDesc;
	}

	protected FileDescription<E, H, C> getFileDescription() {
		return fileDescription;
	}
	protected Configuration getConfiguration() {
		return configuration;
	}

	@Override
	protected E createEntity() {
		try {
			// Uses the entity class's public no-argument constructor. Any failure, checked or not,
			// is rethrown as IllegalStateException with the cause kept.
			return fileDescription.getEntityClass().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("error while creating a instance.", e);
		}
	}

	/**
	 * バッファのサイズを取得する。
	 *
	 * @return バッファのサイズ
	 */
	protected int getBufferSize() {
		// Used as the size of the BufferedReader that text readers build.
		return configuration.getBufferSize();
	}
}
