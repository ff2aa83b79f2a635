/*
 * Builds the registry of batch definitions at startup and looks them up by id. init first touches
 * SystemConfig so its static instance loads. It then registers every @Command class found in the
 * command package, then adds the definitions from the injected BatchDefLoader. Every entry passes
 * through putBatchDef, which rejects a repeated id, so a loader entry reusing a built-in id such
 * as abort makes init fail. Lookups then read the static concurrent map shared by all callers.
 */
package jp.co.ixdenix.swak.batch.config;

import com.google.common.base.Strings;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixdenix.swak.batch.annotation.Command;
import jp.co.ixdenix.swak.batch.engine.BatchDef;
import jp.co.ixdenix.swak.batch.exception.IllegalBatchIdException;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;

import org.slf4j.Logger;

/**
 * <p>
 * バッチのコンフィグクラス。
 * バッチ設定をロードし、設定情報を保持する。<br/>
 * 1コンフィグセクションで定義された設定情報は、{@link BatchDef}オブジェクトが保持する。<br/>
 * </p>
 *
 */
public class Configuration {
	private static final Logger log = LoggerFactory.getLogger(Configuration.class);

	/** 設定情報を保持するマップ */
	private static final Map<String, BatchDef> batchConfigMap = new ConcurrentHashMap<String, BatchDef>();

	/**
	 * Private constructor: all state and methods are static.
	 */
	private Configuration() {
	}

	/**
	 * 初期化処理
	 */
	public static void init() {

		// コンフィグレーションの初期化
		SystemConfig.instance.getPort();

		// 組み込みコマンドの定義をロード
		initBuiltinCommand();

		// バッチ定義ローダーからコンフィグセクションを読み込み
		Configuration.loadBatchDefs();
	}

	/**
	 * バッチ定義情報を取得する。<br>
	 *
	 * @param batchId
	 *            対象となるバッチ定義ID
	 * @return バッチ定義情報
	 * @throws IllegalBatchIdException
	 *             存在しないバッチIDの場合
	 */
	public static BatchDef getBatchDef(String batchId) throws IllegalBatchIdException {
		// An unknown id raises IllegalBatchIdException instead of returning null.
		if (!batchConfigMap.containsKey(batchId)) {
			throw new IllegalBatchIdException(batchId);
		}
		return batchConfigMap.get(batchId);
	}

	/**
	 * 組み込みコマンドの定義をロードする。<p />
	 *
	 * ロードと同時にバッチID重複チェックも行う。<br>
	 *
	 */
	private static void initBuiltinCommand() {
		// クラスのロード
		List<Class<?>> classes = null;
		try {
			// Any class-loading failure is rethrown unchecked, which aborts init before any loader
			// definitions are read.
			classes = ClassUtils.loadClassesFromPackage("jp.co.ixdenix.swak.batch.command");
		} catch (Exception e) {
			throw new RuntimeException("予期しないエラー", e);
		}

		for (Class<?> clazz : classes) {
			if (clazz.isAnnotationPresent(Command.class)) {
				DefaultBatchDef config = new DefaultBatchDef();
				Command cmd = clazz.getAnnotation(Command.class);

				String cmdName = cmd.name();
				if (Strings.isNullOrEmpty(cmdName)) {
					// Without an explicit name the id is the lowercased simple class name, for
					// example JobState becomes jobstate.
					config.setBatchId(clazz.getSimpleName().toLowerCase());
				} else {
					config.setBatchId(cmdName);
				}

				config.setClazz(clazz.getName());

				String method = cmd.method();
				// An empty method name is not set, leaving the definition's method null.
				if (!Strings.isNullOrEmpty(method)) {
					config.setMethodName(method);
				}

				config.setMultiplex(cmd.multiplex());

				// Object.class is the annotation default meaning no parameter bean, so nothing is
				// recorded for it.
				if (cmd.paramBeanClass() != Object.class) {
					config.setParamBeanClass(cmd.paramBeanClass().getName());
				}

				// 格納
				putBatchDef(config);
			}
		}
	}

	private static void loadBatchDefs() {
		// 自作ローダー
		BatchDefLoader loader = SWAKInjector.getInstance(BatchDefLoader.class);

		// バッチ定義の読み込み
		List<? extends BatchDef> batchConfigList = loader.load();
		// A null list from the loader adds nothing and is not an error.
		if (batchConfigList != null) {
			for (BatchDef batchConfig : batchConfigList) {
				putBatchDef(batchConfig);
			}
		}
	}

	/**
	 * バッチ定義情報を保持するマップにバッチ定義情報のインスタンスを追加する。<br>
	 * 同一バッチID重複を検知した場合は例外を発生させる。<br>
	 *
	 * @param batchDef
	 *            追加するバッチ定義情報
	 */
	private static void putBatchDef(BatchDef batchDef) {
		// 重複チェック
		if (batchConfigMap.containsKey(batchDef.getBatchId())) {
			// Throwing stops registration part way; definitions already added stay in the map.
			throw new RuntimeException("duplicate batch id.");
		}

		// ログに情報出力
		log.trace("batchId = {}", batchDef.getBatchId());
		log.trace("├         bizLogic = {}", batchDef.getClassName());
		log.trace("├           method = {}", batchDef.getMethodName());
		log.trace("├        paramBean = {}", batchDef.getParamBeanClass());
		log.trace("├ defaultParamBean = {}", batchDef.getDefaultParamBeanClass());
		log.trace("└        multiplex = {}", batchDef.isMultiplex());

		// マップに格納
		batchConfigMap.put(batchDef.getBatchId(), batchDef);
	}
}
