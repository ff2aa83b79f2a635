/*
 * Holds one Guice root injector for the application, built from the modules in the core
 * configuration when this class loads, plus a per-thread injector slot kept in ThreadLocalContext.
 * initialize() creates the root, runs each module that is a ServiceInitializer in configuration
 * order and moves the phase through loadingModules and initialize to running. destroy() runs
 * ServiceTerminator modules in reverse order, marks the phase destroyed and drops the root. The
 * static lookup methods all resolve through the current thread's injector, so callers need no
 * injector reference of their own.
 */
package jp.co.ixdenix.swak.core.inject;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.inject.Binding;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.name.Names;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.configuration.CoreConfig;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.thread.ThreadLocalContext;

import org.slf4j.Logger;

/** SWAK用 DI コンテナ. */
public class SWAKInjector {

	/**
	 * Set by initialize() and cleared by destroy(); both methods test it for null to decide
	 * whether there is work to do.
	 */
	protected static Injector rootInjector;
	/**
	 * Assigned in the static block below; every lookup method goes through its get().
	 */
	protected static ThreadLocal<Injector> injector;
	static {
		// get() returns the injector set for the current thread, or else the current root
		// injector, read at each call.
		ThreadLocalContext.put(SWAKInjector.class, new ThreadLocal<Injector>() {
			@Override
			public Injector get() {
				final Injector bound = super.get();
				return bound != null ? bound : rootInjector;
			}
		});

		injector = ThreadLocalContext.get(SWAKInjector.class);
	}

	private static final Logger logger = LoggerFactory.getLogger(SWAKInjector.class);
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * アプリケーションライフサイクルを定義.
	 */
	public static enum Phase {
		/** プリロード. */
		preload,

		/** モジュールロード中. */
		loadingModules,

		/** 初期化中. */
		initialize,

		/** アプリケーション稼働中. */
		running,

		/** 終了中. */
		terminate,

		/** 終了. */
		destroyed
	}
	/**
	 * Declared above the static block that calls initialize(). Static initializers run in text
	 * order, so moving this line below that block would reset the phase to preload after startup.
	 */
	private static Phase phase = Phase.preload;

	/**
	 * アプリケーションライフサイクルの状態取得.
	 *
	 * @return ライフサイクルの状態
	 */
	public static Phase getPhase() {
		return phase;
	}

	/**
	 * アプリケーション稼働中かを返却.
	 *
	 * @return 稼働中の場合はtrue
	 */
	public static boolean isRunningPhase() {
		return getPhase() == Phase.running;
	}

	private static synchronized void setPhase(final Phase pPhase) {
		phase = pPhase;
	}

	// システムプロパティとモジュールをログ出力し、初期化.
	static {
		if (logger.isDebugEnabled()) {
			logger.debug("▽ System.properties");
			TraceInterceptor.incrementNestingLevel();
			try {
				// Property names are right-padded to the longest name so the values line up; for
				// example, names "a" and "java.home" give a width of 9. Entries are logged sorted
				// by key text.
				final int maxLength = Collections.max(Collections2.transform(System.getProperties().keySet(), new Function<Object, Integer>() {
					@Override
					public Integer apply(final Object pInput) {
						return pInput.toString().length();
					}
				}));
				for (final Entry<Object, Object> entry : new Ordering<Entry<Object, Object>>() {
					@Override
					public int compare(final Entry<Object, Object> pO1, final Entry<Object, Object> pO2) {
						return pO1.getKey().toString().compareTo(pO2.getKey().toString());
					}
				}.sortedCopy(System.getProperties().entrySet())) {
					logger.debug("{} = {}"
							, Strings.padEnd(entry.getKey().toString(), maxLength, ' ')
							, entry.getValue().toString());
				}

			} finally {
				TraceInterceptor.decrementNestingLevel();
				logger.debug("△");
			}

			logger.debug("◇ Locale.default = {}{}", Locale.getDefault(), LINE_SEPARATOR);
		}

		// modules の ログを出力.
		if (logger.isDebugEnabled()) {
			logger.debug("▽ conf/swak-core-config.xml/coreConfig/modules");
			TraceInterceptor.incrementNestingLevel();
			try {
				// i only numbers the log lines. initialize() is called inside this bracket so its
				// own logging nests under the heading; the else branch calls it with no logging.
				int i = 0;
				for (final Module module : CoreConfig.instance.getModules()) {
					logger.debug("modules[{}] = {}", i++, module.getClass().getSimpleName());
				}
				initialize();
			} finally {
				TraceInterceptor.decrementNestingLevel();
				logger.debug("△" + LINE_SEPARATOR);
			}
		} else {
			initialize();
		}
	}

	/** (非推奨)コンストラクタ. */
	@Deprecated
	protected SWAKInjector() {
		super();
	}

	@Override
	protected void finalize() throws Throwable {
		// Has an effect only while a root injector exists, because destroy() returns at once
		// otherwise.
		destroy();
	}

	/**
	 * インジェクタ取得.
	 *
	 * <p>
	 * 現在のスレッドに紐づくインジェクタを取得します.<br>
	 * 紐づくインジェクタがない場合は、ルートインジェクタを返します.
	 *
	 * @return インジェクタ
	 */
	public static Injector getInjector() {
		// This may be null while no root injector exists.
		return injector.get();
	}

	/**
	 * インスタンス取得.
	 *
	 * @param <T> 型
	 * @param pType 型
	 * @return インスタンス
	 */
	public static <T> T getInstance(final Class<T> pType) {
		// Fails with a NullPointerException when there is neither a thread injector nor a root
		// injector.
		return injector.get().getInstance(pType);
	}

	/**
	 * インスタンス取得.
	 *
	 * @param <T> 型
	 * @param pType 型
	 * @param pName 名前
	 * @return インスタンス
	 */
	public static <T> T getInstance(final Class<T> pType, final String pName) {
		// Finds objects bound by AbstractSWAKModule.bindInstance(name, object). pType must be that
		// object's concrete class.
		return injector.get().getInstance(Key.get(pType, Names.named(pName)));
	}

	/**
	 * インジェクタを注入.
	 *
	 * @param pObject インジェクタを注入するインスタンス
	 */
	public static void injectMembers(final Object pObject) {

		// Fills the @Inject members of an object that Guice did not create, using the current
		// thread's injector.
		injector.get().injectMembers(pObject);
	}

	/** 初期化. */
	public static void initialize() {

		// A second call does nothing while a root exists; after destroy() it builds a new one.
		if (rootInjector != null) {
			return;
		}

		setPhase(Phase.loadingModules);

		/** インジェクタ生成. */
		rootInjector = Guice.createInjector(CoreConfig.instance.getModules());

		/** 設定確認用のトレースログ出力. */
		if (logger.isTraceEnabled()) {
			// The loop follows getParent() until it reaches null; for an injector made by
			// Guice.createInjector, that is only the one injector.
			synchronized (rootInjector) {
				for (Injector i = rootInjector; i != null; i = i.getParent()) {

					logger.trace("▽ Injector@{}.allBindings", Integer.toHexString(i.hashCode()));

					TraceInterceptor.incrementNestingLevel();
					try {
						final Map<Key<?>, Binding<?>> map = i.getAllBindings();
						final int maxLength = Collections.max(Collections2.transform(map.keySet(), new Function<Key<?>, Integer>() {
							@Override
							public Integer apply(final Key<?> pKey) {
								return pKey.toString().length();
							}
						}));

						for (final Key<?> key : new Ordering<Key<?>>() {
							@Override
							public int compare(final Key<?> pLeft, final Key<?> pRight) {
								return pLeft.toString().compareTo(pRight.toString());
							}
						}.sortedCopy(map.keySet())) {
							final Binding<?> binding = map.get(key);
							logger.trace("{} = {}", Strings.padEnd(key.toString(), maxLength, ' '), binding);
						}
					} finally {
						TraceInterceptor.decrementNestingLevel();
					}

					logger.trace("△");
				}
			}
		}

		/** 各インスタンスの初期化. */
		setPhase(Phase.initialize);
		// Keeps the configured modules that also implement ServiceInitializer, in list order. For
		// example, modules [A, B, C] where B and C are initializers run B and then C.
		final ImmutableList<ServiceInitializer> initializers = ImmutableList
				.copyOf(Iterables.transform(Iterables.filter(
						ImmutableList.copyOf(CoreConfig.instance.getModules())
						, new Predicate<Module>() {
							@Override
							public boolean apply(final Module pModule) {
							return (pModule instanceof ServiceInitializer);
						}
				}), new Function<Module, ServiceInitializer>() {
					@Override
					public ServiceInitializer apply(final Module pModule) {
						return ServiceInitializer.class.cast(pModule);
					}
				}));

		if (initializers.size() > 0) {
			for (final ServiceInitializer initializer : initializers) {
				logger.debug("▽ {}.initialize()", initializer.getClass().getSimpleName());
				TraceInterceptor.incrementNestingLevel();
				try {
					// An exception here stops the remaining initializers and leaves the phase at
					// initialize, because running is set only after the loop.
					initializer.initialize();
				} finally {
					TraceInterceptor.decrementNestingLevel();
					logger.debug("△");
				}
			}
		}

		setPhase(Phase.running);
	}

	/** 破棄. */
	public static void destroy() {

		if (rootInjector == null) {
			return;
		}

		setPhase(Phase.terminate);
		// The reverse of configuration order: with [A, B, C] all terminators, C terminates first
		// and A last.
		final ImmutableList<ServiceTerminator> terminators = ImmutableList
				.copyOf(Iterables.transform(Iterables.filter(
						ImmutableList.copyOf(CoreConfig.instance.getModules()).reverse()
						, new Predicate<Module>() {
							@Override
							public boolean apply(final Module pModule) {
								return (pModule instanceof ServiceTerminator);
							}
						}), new Function<Module, ServiceTerminator>() {
					@Override
					public ServiceTerminator apply(final Module pModule) {
						return ServiceTerminator.class.cast(pModule);
					}
				}));

		if (terminators.size() > 0) {
			for (final ServiceTerminator destroyer : terminators) {
				if (logger.isDebugEnabled()) {
					logger.debug("▽ {}.terminate()", destroyer.getClass().getSimpleName());
					TraceInterceptor.incrementNestingLevel();
					try {
						// An exception here leaves the phase at terminate and the root still set,
						// so a later destroy() runs every terminator again.
						destroyer.terminate();
					} finally {
						TraceInterceptor.decrementNestingLevel();
						logger.debug("△");
					}
				} else {
					destroyer.terminate();
				}
			}
		}

		setPhase(Phase.destroyed);
		// Clearing the root lets initialize() build a fresh one. Threads without their own injector
		// see the new root.
		rootInjector = null;

		System.gc();
	}
}
