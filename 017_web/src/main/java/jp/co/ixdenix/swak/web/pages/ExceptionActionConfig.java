/*
 * Describes an exception-handling action whose method takes the thrown exception as its single
 * argument. Its id comes from the default generator. The method lookup is overridden to search for
 * a method callable with exceptionClass. Because lookup is deferred until getMethod,
 * exceptionClass is already set even though it is assigned after the super constructor runs.
 */
package jp.co.ixdenix.swak.web.pages;

import java.lang.reflect.Method;

import jp.co.ixdenix.swak.util.reflect.ClassUtils;

/**
 * 例外発生時に実行するExceptionHandlerメソッドの設定クラス
 *
 */
public class ExceptionActionConfig extends ActionConfig {

	private static final long serialVersionUID = 20120823L;

	private Class<? extends Throwable> exceptionClass = null;

	/**
	 * 指定された式を実行するExceptionActionConfigを作成します。<br>
	 * メソッドは例外をパラメータとして必要とします。<br>
	 * 式はjp.co.slcs.swak.sample.action.Action#beginLoad のように
	 * クラスFQCN、#、メソッド名の形式です
	 * @param executeExpresion
	 * @throws ConfigurationException
	 */
	public ExceptionActionConfig(String executeExpresion, Class<? extends Throwable> exceptionClass) {
		super(executeExpresion);
		this.exceptionClass = exceptionClass;
	}

	@Override
	protected Method evluateMethod(String methodName) throws NoSuchMethodException {
		return ClassUtils.findUsableMethod(getClazz(), methodName, new Class<?>[] { exceptionClass});
	}

}
