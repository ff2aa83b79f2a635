/*
 * Contract for a source of batch definitions, read by Configuration during startup.
 */
package jp.co.ixdenix.swak.batch.config;

import java.util.List;

import jp.co.ixdenix.swak.batch.engine.BatchDef;

/**
 * バッチ定義情報をロードするクラスのためのインターフェース。<br>
 *
 */
public interface BatchDefLoader {
	public List<? extends BatchDef> load();
}
