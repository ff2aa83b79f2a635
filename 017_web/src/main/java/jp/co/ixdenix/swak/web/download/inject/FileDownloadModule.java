/*
 * Binds FileDownloadInterceptor to methods of classes selected by ClassNameEndWithMatcher with
 * "Action", but only when the method's return type satisfies FileDownloadMatcher, so other action
 * methods are not intercepted. Both the class matcher and the interceptor come from protected
 * methods, so a subclass can replace either one before configure binds them.
 */
package jp.co.ixdenix.swak.web.download.inject;

import com.google.inject.matcher.Matcher;
import com.google.inject.matcher.Matchers;

import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.core.inject.matcher.ClassNameEndWithMatcher;
import jp.co.ixdenix.swak.web.download.inject.matcher.FileDownloadMatcher;
import jp.co.ixdenix.swak.web.download.interceptors.FileDownloadInterceptor;

import org.aopalliance.intercept.MethodInterceptor;

/**
 * ファイルダウンロード用のInterceptorを有効にするModuleクラス.<br>
 * アプリ側でファイルダウンロードを使用する場合は、このModuleをBindすること.
 */
public class FileDownloadModule extends AbstractSWAKModule {

	/** {@inheritDoc} */
	@Override
	protected void configure() {
		// Actionクラス全体を対象としたInterceptorを設定したので
		// 戻り値がFileDownloadMatcherにマッチする処理で無い場合は処理しないようにする
		bindInterceptor(getAopTargetClassMatcher(), Matchers.returns(FileDownloadMatcher.INSTANCE),
			getFileDownloadInterceptor());
	}

	/**
	 * Interceptorを適用する対象のクラスに対するMatcherを取得する.
	 * @return Matcher
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Matcher<? super Class<?>> getAopTargetClassMatcher() {
		// The raw cast fits ClassNameEndWithMatcher into the Matcher<? super Class<?>> type that
		// bindInterceptor expects.
		return (Matcher) new ClassNameEndWithMatcher("Action");
	}

	/**
	 * ファイルダウンロードを処理するFileDownloadInterceptorを取得する.
	 * @return FileDownloadInterceptor
	 */
	protected MethodInterceptor getFileDownloadInterceptor() {
		// Returning the shared INSTANCE means every binding made through this method uses the same
		// interceptor object.
		return FileDownloadInterceptor.INSTANCE;
	}
}
