/*
 * Holds trace settings: an enabled flag and lists of excluded packages, excluded classes and
 * included classes. The static instance is built at class initialisation from
 * swak-trace-config.xml, falling back to a default-constructed config when loading throws
 * CoreRuntimeException. The constructor seeds the exclude lists with built-in defaults, and the
 * class-adding methods keep a name only if that class can be loaded. Lombok's @Data supplies the
 * accessors, equals, hashCode and toString.
 */
package jp.co.ixdenix.swak.core.configuration;

import com.google.common.base.Supplier;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.exception.CoreRuntimeException;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;
import lombok.Data;

import org.slf4j.Logger;

/**
 * トレース処理のコンフィグを構成するクラス.
 */
@Singleton
@Data
public class TraceConfig {

	private static final String configFileName = "swak-trace-config.xml";

	/**
	 * Package names the constructor seeds into excludePackages.
	 */
	private static final String[] defaultExcludePackages = {
			"java", "javax", "com.google.inject", "com.google.common", "jp.co.ixdenix.swak.util.security" };

	/**
	 * Class names seeded through addExcludeClass, so any that cannot be loaded are dropped.
	 */
	private static final String[] defaultExcludeClasses = {
			"java.io.Serializable", "javax.inject.Provider",
			"com.google.common.base.Function",
			"com.google.common.base.Predicate",
			"com.google.common.base.Supplier" };

	static final Logger log = LoggerFactory.getLogger(TraceConfig.class);

	/**
	 * An anonymous Supplier is created and called at once so the checked IOException from close
	 * can be handled inside a field initialiser.
	 */
	public static final TraceConfig instance = new Supplier<TraceConfig>() {
		@Override
		public TraceConfig get() {
			try {
				InputStream in = ConfigFile.getConfigFileStream(configFileName);
				try {
					return XMLResourceUtil.getXMLResource(in, TraceConfig.class);
				} finally {
					// The stream is closed even when parsing fails.
					in.close();
				}
			} catch (CoreRuntimeException e) {
				log.warn(e.getMessage());
				// A configuration failure only logs a warning, and tracing then runs with the
				// constructor defaults.
				return new TraceConfig();
			} catch (IOException e) {
				// Rethrown unchecked, which makes class initialisation fail.
				throw new RuntimeException(e);
			}
		};
	}.get();

	private boolean traceEnabled = true;

	private List<String> excludePackages = Lists.newLinkedList();

	private List<String> excludeClasses = Lists.newLinkedList();

	private List<String> includeClasses = Lists.newLinkedList();

	/**
	 * コンストラクタ.
	 */
	public TraceConfig() {

		// Starts enabled, the same as the field default.
		setTraceEnabled(true);

		for (String excludePackage : defaultExcludePackages) {
			addExcludePackage(excludePackage);
		}

		for (String excludeClass : defaultExcludeClasses) {
			try {
				// addExcludeClass already handles missing classes; this catch also keeps any other
				// runtime failure from breaking construction.
				addExcludeClass(excludeClass);
			} catch (RuntimeException e) {
				// ignore
			}
		}
	}

	/**
	 * 除外パッケージ追加.
	 *
	 * @param pkg パッケージ名
	 */
	@Deprecated
	public void addExcludePackage(String pkg) {
		excludePackages.add(pkg);
	}

	/**
	 * 除外クラス追加.
	 *
	 * @param cls クラス名
	 */
	@Deprecated
	public void addExcludeClass(String cls) {
		try {
			// Class.forName loads and initialises the class, and the name is kept only when that
			// succeeds, so a mistyped name is logged and skipped.
			Class.forName(cls);
			excludeClasses.add(cls);
		} catch (NoClassDefFoundError e) {
			// NoClassDefFoundError is an Error, not an exception, and is caught too, for classes
			// whose dependencies cannot be loaded.
			log.info("NoClassDefFound: {}", cls);
		} catch (ClassNotFoundException e) {
			log.info("ClassNotFound: {}", cls);
		}
	}

	/**
	 * 監視対象クラス追加.
	 *
	 * @param cls クラス名
	 */
	@Deprecated
	public void addIncludeClass(String cls) {
		try {
			Class.forName(cls);
			// Same rule as addExcludeClass: only names of loadable classes are kept.
			includeClasses.add(cls);
		} catch (NoClassDefFoundError e) {
			log.info("NoClassDefFound: {}", cls);
		} catch (ClassNotFoundException e) {
			log.info("ClassNotFound: {}", cls);
		}
	}
}
