/*
 * Describes one page action as a class plus a method name, both taken from a "FQCN#method"
 * expression. The class is loaded when the object is built, but the Method is looked up only on
 * the first getMethod call and then cached. Subclasses change the lookup by overriding
 * evluateMethod. The timing defaults to BEFORE and only code in this package can change it.
 */
package jp.co.ixdenix.swak.web.pages;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

import jp.co.ixdenix.swak.util.reflect.ClassUtils;

/**
 * ページ設定のアクション設定クラス
 *
 */
public class ActionConfig implements Serializable {

	private static final long serialVersionUID = 20120823L;

	/** デフォルトのアクションID用のプレフィクス */
	private static final String DEFAULT_ID_PRE = "_DEFAULT_";

	/** デフォルトのアクションID用のインデックス */
	private static final AtomicLong DEFAULT_ID_INDEX = new AtomicLong(0);

	public enum Timing {
		BEFORE, AFTER;
	}

	private String id = null;
	private Class<?> clazz = null;
	/**
	 * Transient, so after deserialization this is null and getMethod looks the method up again
	 * from clazz and methodName.
	 */
	private transient Method method = null;
	private String methodName = null;
	private Timing timing = Timing.BEFORE;

	/**
	 * 指定された式を実行するActionConfigを作成します。<br>
	 * 式はjp.co.slcs.swak.sample.action.Action#beginLoad のように
	 * クラスFQCN、#、メソッド名の形式です
	 * @param executeExpresion
	 * @throws ConfigurationException
	 */
	public ActionConfig(String executeExpresion) {
		this(null, executeExpresion);
		// The delegated constructor first stores a null id, which is then replaced. The counter is
		// static and shared by every instance, so the first such call gives "_DEFAULT_1", the next
		// "_DEFAULT_2", and so on.
		id = DEFAULT_ID_PRE + DEFAULT_ID_INDEX.incrementAndGet();
	}

	/**
	 * 指定されたidをもち、式を実行するActionConfigを作成します。<br>
	 * 式はjp.co.slcs.swak.sample.action.Action#beginLoad のように
	 * クラスFQCN、#、メソッド名の形式です
	 * @param id
	 * @param executeExpresion
	 * @throws ConfigurationException
	 */
	public ActionConfig(String id, String executeExpresion) {
		this.id = id;
		evluate(executeExpresion);
	}

	private void evluate(String executeExpresion) {
		// "a.b.C#run" splits into ["a.b.C", "run"]. Any segments after a second '#' are ignored.
		// Without a '#', arr[1] throws ArrayIndexOutOfBoundsException, which is not wrapped.
		String[] arr = executeExpresion.split("#");
		try {
			clazz = ClassUtils.loadClass(arr[0]);
			methodName = arr[1];
		} catch (ClassNotFoundException e) {
			throw new ConfigurationException(e);
		} catch (SecurityException e) {
			throw new ConfigurationException(e);
		}
	}

	/**
	 * The base lookup finds only a public method with no parameters, which may be inherited;
	 * ExceptionActionConfig overrides this.
	 */
	protected Method evluateMethod(String pMethodName) throws NoSuchMethodException {
		return clazz.getMethod(pMethodName);
	}

	/**
	 * Actionのidを返します。
	 * @return Actionのid
	 */
	public String getId() {
		return id;
	}

	/**
	 * Actionインスタンスのもとになるクラスを返します。
	 * @return Actionインスタンスのもとになるクラス
	 */
	public Class<?> getClazz() {
		return clazz;
	}

	/**
	 * Actionインスタンスのもとになるメソッドを返します。
	 * @return Actionインスタンスのもとになるメソッド
	 */
	public Method getMethod() {
		// Checking again inside the lock lets only one thread resolve the method. If the lookup
		// fails, method stays null, so every later call retries and throws again.
		if (this.method == null) {
			synchronized (this) {
				if (this.method == null) {
					try {
						this.method = evluateMethod(methodName);
					} catch (NoSuchMethodException e) {
						throw new ConfigurationException(e);
					}
				}
			}
		}
		return this.method;
	}


	/**
	 * Actionの実行タイミングを返します。
	 * @return Actionの実行タイミング
	 */
	public Timing getTiming() {
		return timing;
	}

	void setTiming(Timing timing) {
		this.timing = timing;
	}

}
