/*
 * Base Guice module whose helpers bind an existing object, either unqualified or, with a non-empty
 * name, qualified by @Named; a null or empty name gives the unqualified form.
 */
package jp.co.ixdenix.swak.core.inject;

import com.google.common.base.Strings;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import jp.co.ixdenix.swak.core.exception.ExNullArgumentException;

/**
 * 各モジュールの基底クラス.
 */
public abstract class AbstractSWAKModule extends AbstractModule {

	/** コンストラクタ. */
	protected AbstractSWAKModule() {
		super();
	}

	/** インスタンスをバインド. */
	protected <T> void bindInstance(T pObject) {
		bindInstance(null, pObject);
	}

	/** インスタンスをバインド. */
	@SuppressWarnings("unchecked")
	protected <T> void bindInstance(String pName, T pObject) {
		if (pObject == null) {
			throw new ExNullArgumentException("pObject");
		}

		// The binding key is the object's concrete runtime class, so a lookup by an interface or
		// supertype will not find this binding.
		final Class<T> cls = (Class<T>) pObject.getClass();

		if (Strings.isNullOrEmpty(pName)) {
			bind(cls).toInstance(pObject);
		} else {
			bind(cls).annotatedWith(Names.named(pName)).toInstance(pObject);
		}
	}

}
