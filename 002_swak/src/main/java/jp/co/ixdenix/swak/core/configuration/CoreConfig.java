/*
 * Holds core settings, loaded once into the static instance from swak-core-config.xml by
 * XMLResourceUtil when the class is initialised. Product mode, defaulting to BOTH, and the
 * batch.mode system property together decide isBatchProduct. That flag filters the web- and
 * batch-specific getters and adders, which return null or ignore input for the other side. Module
 * class names are stored as strings and instantiated on access. Access-log collectors are
 * instantiated at once and handed to the static AccessLogPropCollectorManager instead of being
 * kept here.
 */
package jp.co.ixdenix.swak.core.configuration;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.inject.Module;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.ixdenix.swak.core.accesslog.AccessLogExcluder;
import jp.co.ixdenix.swak.core.accesslog.AccessLogPropCollector;
import jp.co.ixdenix.swak.core.accesslog.AccessLogPropCollectorManager;
import jp.co.ixdenix.swak.core.accesslog.DefaultAccessLogExcluder;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.DefaultLocaleProvider;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.betwixt.strategy.ObjectStringConverter;
import org.apache.commons.betwixt.strategy.TypeBindingStrategy;
import org.slf4j.Logger;

/**
 * Core共通のコンフィグを構成するクラス.
 */
public class CoreConfig {

	/** ロガー */
	private static final Logger logger = LoggerFactory.getLogger(CoreConfig.class);

	/** 設定ファイル名 */
	private static final String configFileName = "swak-core-config.xml";

	/** 設定パラメータインスタンス */
	public static final CoreConfig instance =
			XMLResourceUtil.getXMLResource(ConfigFile.getConfigFileStream(configFileName),
					CoreConfig.class, true);

	/** アプリケーションのMessageバンドルベースネーム. */
	private String applicationMessages_;

	/** 追加のMessageバンドルベースネーム. */
	@Getter
	private List<String> additionalMessages = Lists.newArrayList();

	/** アプリケーションのResourceバンドルベースネーム. */
	private String applicationResources_;

	/** 追加のResourceバンドルベースネーム. */
	@Getter
	private List<String> additionalResources = Lists.newArrayList();

	/** デバッグモードフラグ. */
	private boolean debugMode_ = false; // デフォルトはオフ

	/** 製品モード. 未定義の場合は{@code BOTH} */
	private ProductMode productMode;

	/** アプリケーション全体のModule実装クラス、web, batch両方の場合 */
	private List<String> modules = new LinkedList<>();

	/** LocaleProvider実装クラス */
	private String localeProvider = DefaultLocaleProvider.class.getName();

	/** 単体テストの詳細ログの表示フラグ */
	private boolean enableUnitTestVerboseLogging = true;

	/**
	 * BetwixtのTypeBindingStrategy実装クラス.
	 */
	@Getter
	@Setter
	private Class<TypeBindingStrategy> typeBindingStrategy = null;

	/**
	 * BetwixtのObjectStringConverter実装クラス.
	 */
	@Getter
	@Setter
	private Class<ObjectStringConverter> objectStringConverter = null;

	/**
	 * AccessLogExcluder実装クラス. 未指定の場合は何も除外しない{@link DefaultAccessLogExcluder}
	 */
	@Getter
	@Setter
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Class<AccessLogExcluder> accessLogExcluder = (Class) DefaultAccessLogExcluder.class;

	/**
	 * コンストラクタ.
	 */
	@Deprecated
	public CoreConfig() {
		// Every field keeps its declared default until a setter or adder changes it.
		super();
	}

	/**
	 * インスタンスを取得する.
	 *
	 * @return インスタンス
	 */
	public static CoreConfig getInstance() {
		// Returns the shared instance loaded at class initialisation; it is mutable, so setter
		// calls affect every caller.
		return CoreConfig.instance;
	}

	public String getApplicationMessages() {
		// Null when no application message bundle was set; no default is applied.
		return applicationMessages_;
	}

	/**
	 * Messageバンドルベースネームを設定する.
	 *
	 * @param pApplicationMessages 設定するMessageバンドルベースネーム
	 */
	@Deprecated
	public void setApplicationMessages(final String pApplicationMessages) {
		logger.trace("◇ setApplicationMessages({})", pApplicationMessages);
		applicationMessages_ = pApplicationMessages;
	}

	public void addAdditionalMessage(final String msg) {
		// Appends without checking for null or duplicates; the Lombok getter returns this same
		// list, so callers can change it too.
		additionalMessages.add(msg);
	}

	public String getApplicationResources() {
		return applicationResources_;
	}

	/**
	 * Resourceバンドルベースネームを設定する.
	 *
	 * @param pApplicationResources Resourceバンドルベースネーム
	 */
	@Deprecated
	public void setApplicationResources(final String pApplicationResources) {
		logger.trace("◇ setApplicationResources({})", pApplicationResources);
		applicationResources_ = pApplicationResources;
	}

	public void addAdditionalResource(final String res) {
		additionalResources.add(res);
	}

	/**
	 * デバッグモードのON/OFFを設定する.
	 *
	 * @param pDebugMode デバッグモードのON/OFF
	 */
	public void setDebugMode(final boolean pDebugMode) {
		logger.trace("◇ setDebugMode({})", pDebugMode);
		// Off unless set, per the field default.
		debugMode_ = pDebugMode;
	}

	/**
	 * デバッグモードのON/OFFを取得する.
	 *
	 * @return デバッグモードのON/OFF
	 */
	public boolean isDebugMode() {
		return debugMode_;
	}

	/**
	 * 製品モードを設定する。
	 *
	 * @param pProductMode 設定する製品モード
	 */
	@Deprecated
	public void setProductMode(final ProductMode pProductMode) {
		logger.trace("◇ setProductMode({})", pProductMode);
		productMode = pProductMode;
	}

	/**
	 * 製品モードを取得する.
	 *
	 * @return 製品モード
	 */
	public ProductMode getProductMode() {
		// A mode that was never set reads as BOTH, so callers never get null.
		return Optional.fromNullable(productMode).or(ProductMode.BOTH);
	}

	/**
	 * Module設定の取得.
	 *
	 * @return Module
	 */
	public List<Module> getModules() {
		// Lists.transform gives a lazy view: each read loads the class by name and creates a new
		// Module through its no-argument constructor, so repeated reads return different
		// instances, and a bad name fails only when that element is read, wrapped in
		// RuntimeException.
		return Collections.unmodifiableList(Lists.transform(modules, new Function<String, Module>() {

			@Override
			public Module apply(String moduleClassName) {
				try {
					return (Module) Class.forName(moduleClassName).newInstance();
				} catch (InstantiationException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
		}));
	}

	/**
	 * 動作モードによりWeb用のモジュール設定を取得する。
	 * 
	 * @return Web動作の場合はModule設定、そうでなければnull
	 */
	@Deprecated
	public List<Module> getWebModules() {
		// Returns null, not an empty list, in batch mode, so callers must check.
		return isBatchProduct() ? null : getModules();
	}

	/**
	 * 動作モードによりBatch用のモジュール設定を取得する。
	 * 
	 * @return バッチ動作の場合はModule設定、そうでなければnull
	 */
	@Deprecated
	public List<Module> getBatchModules() {
		return isBatchProduct() ? getModules() : null;
	}

	/**
	 * Module設定の追加.
	 *
	 * @param pModuleClassName 追加するModuleクラス名
	 */
	@Deprecated
	public void addModule(final String pModuleClassName) {
		// Only the class name is stored; nothing is loaded or checked here.
		modules.add(pModuleClassName);
	}

	/**
	 * Web用Module設定の追加.
	 *
	 * @param pModuleClassName 追加するModuleクラス名
	 */
	@Deprecated
	public void addWebModule(final String pModuleClassName) {
		// The mode is read at call time, so a name skipped here is not added later if the mode
		// changes; productMode and batch.mode must be settled before the adders run.
		if (isBatchProduct()) {
			return;
		}
		addModule(pModuleClassName);
	}

	/**
	 * Batch用Module設定の追加.
	 *
	 * @param pModuleClassName 追加するModuleクラス名
	 */
	@Deprecated
	public void addBatchModule(final String pModuleClassName) {
		if (isBatchProduct()) {
			addModule(pModuleClassName);
		}
	}

	public boolean isBatchProduct() {
		// BATCH mode always counts as batch; otherwise batch.mode decides, parsed by
		// Boolean.valueOf so only "true" in any letter case counts and an absent property gives
		// false. Example: mode WEB with -Dbatch.mode=TRUE is batch, mode BOTH with no property is
		// not.
		if (getProductMode().equals(ProductMode.BATCH)) {
			return true;
		} else {
			return Optional.fromNullable(System.getProperty("batch.mode"))
					.transform(new Function<String, Boolean>() {
						@Override
						public Boolean apply(String batchMode) {
							return Boolean.valueOf(batchMode);
						}
					}).or(Boolean.FALSE);
		}
	}

	/**
	 * AccessLog設定の取得.
	 *
	 * @return AccessLog設定
	 */
	public Collection<AccessLogPropCollector> getAccessLogPropCollectors() {
		// Collectors live in a static manager, not in this object, so they are shared with every
		// other user of the manager.
		return AccessLogPropCollectorManager.getCollectors();
	}

	/**
	 * AccessLog設定の取得 for web.
	 *
	 * @return AccessLog設定 or null
	 */
	@Deprecated
	public Collection<AccessLogPropCollector> getWebAccessLogPropCollectors() {
		return isBatchProduct() ? null : getAccessLogPropCollectors();
	}

	/**
	 * AccessLog設定の取得 for batch.
	 *
	 * @return AccessLog設定 or null
	 */
	@Deprecated
	public Collection<AccessLogPropCollector> getBatchAccessLogPropCollectors() {
		return isBatchProduct() ? getAccessLogPropCollectors() : null;
	}

	/**
	 * AccessLog定義の追加.
	 *
	 * @param pCollectorClassName 追加するAccessLogPropCollectorクラス名
	 */
	@Deprecated
	public void addAccessLogPropCollector(final String pCollectorClassName) {
		try {
			// The collector is created right away through its no-argument constructor and
			// registered; a missing or abstract class fails here.
			AccessLogPropCollectorManager.addCollector(
					(AccessLogPropCollector) Class.forName(pCollectorClassName)
							.newInstance());
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Web用AccessLog定義の追加.
	 *
	 * @param pCollectorClassName 追加するAccessLogPropCollectorクラス名
	 */
	@Deprecated
	public void addWebAccessLogPropCollector(final String pCollectorClassName) {
		if (isBatchProduct()) {
			return;
		}
		addAccessLogPropCollector(pCollectorClassName);
	}

	/**
	 * Batch用AccessLog定義の追加.
	 *
	 * @param pCollectorClassName 追加するAccessLogPropCollectorクラス名
	 */
	@Deprecated
	public void addBatchAccessLogPropCollector(final String pCollectorClassName) {
		if (isBatchProduct()) {
			addAccessLogPropCollector(pCollectorClassName);
		}
	}

	/**
	 * LocaleProvider設定の取得.
	 * 
	 * @return LocaleProvider設定, default DefaultLocaleProvider
	 */
	public String getLocaleProvider() {
		// Defaults to the DefaultLocaleProvider class name; only the name is kept.
		return localeProvider;
	}

	/** LocaleProvider設定. */
	public void setLocaleProvider(String localeProviderName) {
		this.localeProvider = localeProviderName;
	}

	/**
	 * LocaleProvider設定の取得 for web.
	 * 
	 * @return Webモードの場合はLocaleProvider設定、そうでなければnull
	 */
	@Deprecated
	public String getWebLocaleProvider() {
		// Web and batch variants share the single localeProvider field; the mode only decides
		// which accessor sees or changes it.
		return isBatchProduct() ? null : localeProvider;
	}

	/**
	 * LocaleProvider設定 for web.
	 */
	public void setWebLocaleProvider(String localeProviderName) {
		// Ignored in batch mode; otherwise it overwrites the same field the batch setter writes.
		if (isBatchProduct()) {
			return;
		} else {
			this.localeProvider = localeProviderName;
		}
	}

	/**
	 * LocaleProvider設定の取得 for batch.
	 * 
	 * @return Batchモードの場合はLocaleProvider設定、そうでなければnull
	 */
	@Deprecated
	public String getBatchLocaleProvider() {
		if (isBatchProduct()) {
			return localeProvider;
		} else {
			return null;
		}
	}

	/**
	 * LocaleProvider設定 for batch.
	 */
	public void setBatchLocaleProvider(String localeProviderName) {
		// Ignored unless isBatchProduct is true at the time of the call.
		if (isBatchProduct()) {
			this.localeProvider = localeProviderName;
		}
	}

	public boolean isEnableUnitTestVerboseLogging() {
		// True unless set otherwise.
		return this.enableUnitTestVerboseLogging;
	}

	public void setEnableUnitTestVerboseLogging(boolean enableUnitTestVerboseLogging) {
		this.enableUnitTestVerboseLogging = enableUnitTestVerboseLogging;
	}
}
