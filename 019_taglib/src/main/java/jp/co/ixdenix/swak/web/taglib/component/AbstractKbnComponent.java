/*
 * Turns an item's value into display text through a classification class and a pattern.
 * getKbnClass loads the class once per instance from the configured classification package and the
 * data dictionary's kbnId. getPatternId picks the pattern once from the field definition.
 * getKbnValue takes the value from the request parameter or from the bean. getKbnContent combines
 * value and pattern into the text that getOutputValue returns. termTag does not reset these cached
 * fields.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Strings;

import java.lang.reflect.InvocationTargetException;

import jp.co.ixdenix.swak.bizinfr.configuration.BizInfrConfig;
import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.core.classification.DisplayItem;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;

/**
 * 区分値コンポーネントの抽象クラス。
 *
 * @param <C> Classification
 */
public abstract class AbstractKbnComponent<C extends Classification<C>> extends AbstractItemComponent {

	/** 区分値クラス */
	private Class<C> kbnClass = null;

	/** パターンID */
	private String patternId = null;

	/**
	 * インスタンスを生成する。
	 */
	public AbstractKbnComponent() {
	}

	/**
	 * 対象となる区分値クラスを取得する。
	 *
	 * @return 区分値クラス
	 */
	@SuppressWarnings("unchecked")
	protected Class<C> getKbnClass() {
		// The class name is the configured package and the kbnId joined by a dot, e.g. package
		// "a.b" and kbnId "Foo" give "a.b.Foo".
		if (kbnClass == null) {
			try {
				kbnClass =
					(Class<C>) ClassUtils.loadClass(String.format("%s.%s", //
							BizInfrConfig.instance.getClassificationPackage(), getDataDic().getKbnId()));
			} catch (final ClassNotFoundException e) {
				// A missing class is rethrown unchecked, so rendering stops with the
				// ClassNotFoundException as the cause.
				throw new RuntimeException(e);
			}
		}
		return kbnClass;
	}

	/**
	 * パターンIDを取得する。
	 * <p>
	 * KbnPatternが設定されていない場合は、区分に定義されているデフォルトのパターンIDを取得する。
	 * <p>
	 * KbnPatternに$はじまりのパターンIDが設定されている場合は、親インスタンスの値からパターンIDを取得する。
	 * <p>
	 * KbnPatternに通常のパターンIDが設定されている場合は、それをパターンIDとする。
	 *
	 * @return パターンID
	 */
	protected String getPatternId() {
		// Resolved once, in three cases. An empty kbnPattern uses the class's PATTERN_DEFAULT. A
		// "$" reference uses the referenced value's text, or PATTERN_DEFAULT when that value is
		// null or empty. Any other text is used as the pattern itself.
		if (patternId == null) {
			if (Strings.isNullOrEmpty(getFieldDef().getKbnPattern())) {// パターン指定なし
				try {
					// PATTERN_DEFAULT is read as a static field (null receiver), so a class
					// without it fails here with a RuntimeException.
					patternId = getKbnClass().getField("PATTERN_DEFAULT").get(null).toString();
				} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
					throw new RuntimeException(e);
				}
			} else if (getFieldDef().getKbnPattern().startsWith("$")) {// フィールドPatternが変数
				Object otherValue = getOtherValue(getFieldDef().getKbnPattern());
				if (otherValue == null || Strings.isNullOrEmpty(otherValue.toString())) {// パターン指定なし
					try {
						patternId = getKbnClass().getField("PATTERN_DEFAULT").get(null).toString();
					} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
						throw new RuntimeException(e);
					}
				} else {
					patternId = otherValue.toString();
				}
			} else {// フィールドPatternがパターンID
				patternId = getFieldDef().getKbnPattern();
			}
		}

		return patternId;
	}

	/**
	 * この区分項目富で利用可能な区分値とラベルの一覧を取得する。
	 *
	 * @return 区分値とラベルの一覧
	 */
	protected DisplayItem<C>[] getDisplayItems() {
		return Classification.getDisplayItems(getKbnClass(), getPatternId());
	}

	/**
	 * 区分値を取得する。
	 * <p>
	 * コンバージョンエラー項目の場合は、nullを取得する。
	 *
	 * @return 区分値
	 */
	@SuppressWarnings("unchecked")
	protected C getKbnValue() {
		// With request parameter rendering, the parameter text is turned into a constant by the
		// class's static valueOf(String), and an empty parameter gives null.
		if (isRenderRequestPramValue()) {
			try {
				return Strings.isNullOrEmpty(getParamValue().toString()) ? null
					: (C) getKbnClass().getMethod("valueOf", String.class).invoke(null, getParamValue());
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException
					| SecurityException e) {
				throw new RuntimeException(e);
			}
		} else {
			// On a conversion error this returns null, so the rejected input is never cast;
			// otherwise the bean value is cast to C unchecked.
			return isErrorItem() && getErrorInfo().isConversionError() ? null : (C) getValue();
		}
	}

	/**
	 * 区分値のコンテント値を取得する。
	 *
	 * @return 区分値のコンテント値
	 * @see Classification#getContent(String)
	 */
	protected String getKbnContent() {
		// The content is looked up with the same pattern that getDisplayItems uses.
		return getKbnValue() == null ? null : getKbnValue().getContent(getPatternId());
	}

	@Override
	public String getOutputValue() {
		return getKbnContent();
	}
}
