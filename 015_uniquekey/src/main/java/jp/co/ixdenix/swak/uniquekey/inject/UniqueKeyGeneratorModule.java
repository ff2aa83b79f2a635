/*
 * Guice module that binds the application ID manager and provides a singleton UniqueKeyGenerator
 * plus a named String key. Subclasses pick the generator in getUniqueKeyGenerator and may replace
 * the manager class, which defaults to Empty. A generator that implements Identifier receives the
 * manager's ID when it is created; for AbstractAppIdentifierManager subclasses, that call issues
 * the ID and schedules its refresh.
 */
package jp.co.ixdenix.swak.uniquekey.inject;

import com.google.inject.Provides;
import com.google.inject.Singleton;

import javax.inject.Named;

import jp.co.ixdenix.swak.core.accesslog.AccessLog;
import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.uniquekey.AppIdentifierManager;
import jp.co.ixdenix.swak.uniquekey.Identifier;
import jp.co.ixdenix.swak.uniquekey.UniqueKeyGenerator;

/**
 * {@link UniqueKeyGenerator}を提供する{@link com.google.inject.Module Module}の基底クラスです。
 */
public abstract class UniqueKeyGeneratorModule extends AbstractSWAKModule {

	/**
	 * アプリケーションのIDマネージャを設定します。
	 */
	@Override
	protected void configure() {
		bind(AppIdentifierManager.class).to(getAppIdentifierManagerClass());
	}

	/**
	 * ユニークキージェネレータを提供します。
	 */
	@Provides @Singleton
	public UniqueKeyGenerator createUniqueKeyGenerator() {
		// Access logging is paused while the generator is built, and the finally block resumes it
		// even if creation or the ID lookup throws.
		AccessLog.pause();
		try {
			UniqueKeyGenerator uniqueKeyGenerator = getUniqueKeyGenerator();
			if (uniqueKeyGenerator instanceof Identifier) {
				((Identifier)uniqueKeyGenerator).setId(getIdentifier());
			}
			return uniqueKeyGenerator;
		} finally {
			AccessLog.resume();
		}
	}

	/**
	 * ユニークキージェネレータを取得します。
	 *
	 * @return ユニークキージェネレータ
	 */
	protected abstract UniqueKeyGenerator getUniqueKeyGenerator();

	/**
	 * アプリケーションのIDを管理するためのクラスを返します。
	 *
	 * @return アプリケーションのID管理クラス
	 */
	protected Class<? extends AppIdentifierManager> getAppIdentifierManagerClass() {
		return AppIdentifierManager.Empty.class;
	}

	private static String getIdentifier() {
		// Resolves the manager bound in configure through SWAKInjector.
		return SWAKInjector.getInstance(AppIdentifierManager.class).getIdentifier();
	}

	/**
	 * デフォルトのユニークキーを提供します。
	 *
	 * @return ユニークキー
	 */
	@Provides
	@Named(UniqueKeyGenerator.UNIQUE_KEY)
	public String uniqueKeyProvider() {
		// This provider is unscoped, so each injection of the named String gets a fresh key from
		// the singleton generator.
		return SWAKInjector.getInstance(UniqueKeyGenerator.class).generateUniqueKey();
	}

}
