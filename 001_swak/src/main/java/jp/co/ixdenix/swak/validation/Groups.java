/*
 * Holds a static registry of validation group classes keyed by the lowerCamel form of their simple
 * names. Groups are registered one by one or from a whole package while the registry is open.
 * `freeze()` then adds `default` for `javax.validation.groups.Default` and closes registration.
 * `get` resolves names to classes, and it throws until `freeze()` has been called.
 */
package jp.co.ixdenix.swak.validation;

import com.google.common.base.CaseFormat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.validation.groups.Default;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;

import org.slf4j.Logger;

public class Groups {

	private static boolean frozen = false;
	private static final String DEFAULT_GROUP_NAME = "default";

	private static final Class<?>[] EMPTY_GROUPS = new Class<?>[0];

	/**
	 * Maps group names to classes. It is written only before freezing and read only after.
	 */
	private static final Map<String, Class<?>> groupClassMap = new ConcurrentHashMap<>();

	private static final Logger logger = LoggerFactory.getLogger(Groups.class);

	private Groups() {
		// 外部からの生成は不許可
	}

	/**
	 * Groupを一括登録<br/>
	 *
	 * @param packageName
	 *            ターゲットのハッケージ名
	 * @throws IllegalStateException
	 *             {@link Groups#groupClassMap}を凍結済み
	 * @throws IllegalStateException
	 *             {@link ClassUtils#loadClassesFromPackage(String)}がエラー
	 */
	public static void addFromPackage(String packageName) throws IllegalStateException {
		if (frozen) {
			throw new IllegalStateException("Groups is frozen.");
		}

		List<Class<?>> classes = null;
		try {
			// Any loading failure is rethrown as `IllegalStateException`, with the cause kept.
			classes = ClassUtils.loadClassesFromPackage(packageName);
		} catch (Exception e) {
			throw new IllegalStateException("error while loading classes from package.", e);
		}

		// Classes are added one at a time, so a duplicate name part-way through leaves the earlier
		// classes registered.
		for (Class<?> clazz : classes) {
			add(clazz);
		}
	}

	/**
	 * group名はGroupClass名をのlowerCamel形式に変換した文字列</br>
	 * e.g. class Create{...} → groupName = create
	 *
	 * @param groupClass
	 *            登録対象のClass
	 * @throws NullPointerException
	 *             引数がnull
	 * @throws IllegalStateException
	 *             {@link Groups#groupClassMap}を凍結済み または、重複登録
	 */
	public static void add(Class<?> groupClass) throws IllegalStateException {
		if (frozen) {
			throw new IllegalStateException("Groups is frozen.");
		}

		if (groupClass == null) {
			throw new NullPointerException("group class is null.");
		}

		logger.trace("◇ add({})", groupClass.getName());

		// Example: `CreateUser` becomes `createUser`. A class simply named `Default` becomes
		// `default`, which the next check rejects as reserved.
		String groupName = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, groupClass.getSimpleName());
		if (DEFAULT_GROUP_NAME.equals(groupName) || groupClassMap.containsKey(groupName)) {
			throw new IllegalStateException("a duplicate group name.(" + groupName + ")");
		}
		groupClassMap.put(groupName, groupClass);
	}

	public static void freeze() {
		if (frozen) {
			return;
		}

		// The reserved name is registered only here, so it cannot clash with `add`, which refuses
		// it.
		groupClassMap.put(DEFAULT_GROUP_NAME, Default.class);
		frozen = true;
	}

	public static Class<?>[] get(String... groups) throws IllegalStateException {
		if (!frozen) {
			throw new IllegalStateException("Groups is not frozen.");

		}

		// Null or empty input returns the shared empty array.
		if (groups == null || groups.length == 0) {
			return EMPTY_GROUPS;
		}

		// The result keeps the order of the names passed in.
		Class<?>[] groupClasses = new Class<?>[groups.length];

		int index = 0;
		for (String group : groups) {
			// One unknown name fails the whole call.
			if (!groupClassMap.containsKey(group)) {
				throw new IllegalStateException("group name '" + group + "' is not existed.");
			}

			groupClasses[index++] = groupClassMap.get(group);
		}

		return groupClasses;
	}
}
