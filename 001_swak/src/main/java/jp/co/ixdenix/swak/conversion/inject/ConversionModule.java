/*
 * Wires the conversion layer into the injector and sets up its default type converters.
 * `configure` binds `MessageInterpolator` to `ResourceBundleMessageInterpolator` and
 * `BeanAccessor` to `BeanAccessorImpl`. `initialize` then builds one instance of each built-in
 * converter. It builds the plain-type converters first and the `Biz*` ones after.
 */
package jp.co.ixdenix.swak.conversion.inject;

import jp.co.ixdenix.swak.conversion.accessor.BeanAccessor;
import jp.co.ixdenix.swak.conversion.accessor.internal.BeanAccessorImpl;
import jp.co.ixdenix.swak.conversion.converter.type.Object2StringConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2BigDecimalConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2BigIntegerConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2BizCurrencyConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2BizDateConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2BizDateMDConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2BizDateYConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2BizDateYMConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2BizNumberConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2BizRateConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2BooleanConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2ByteConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2CharacterConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2ClassificationConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2DoubleConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2FloatConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2IntegerConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2LongConverter;
import jp.co.ixdenix.swak.conversion.converter.type.String2ShortConverter;
import jp.co.ixdenix.swak.conversion.messageinterpolation.MessageInterpolator;
import jp.co.ixdenix.swak.conversion.messageinterpolation.ResourceBundleMessageInterpolator;
import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.core.inject.ServiceInitializer;

/**
 * Acts both as the binding module and as the `ServiceInitializer` that triggers converter setup.
 * So the same class supplies the bindings and the startup step.
 */
public class ConversionModule extends AbstractSWAKModule implements ServiceInitializer {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configure() {
		// デフォルトのメッセージ解釈モジュール : ResourceBundle実装
		bind(MessageInterpolator.class).to(ResourceBundleMessageInterpolator.class);

		// BeanAccessor
		bind(BeanAccessor.class).to(BeanAccessorImpl.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize() {
		// Setup lives in the static helper, so it needs no injected state.
		installTypeConverters(); // デフォルトの変換器を初期化
	}

	/**
	 * デフォルトの変換器のインストール
	 */
	private static void installTypeConverters() {
		// Each converter is built and its reference dropped at once. Whatever its constructor does
		// is therefore the only effect of this call.
		new Object2StringConverter();
		new String2BigDecimalConverter();
		new String2BigIntegerConverter();
		new String2BooleanConverter();
		new String2ByteConverter();
		new String2CharacterConverter();
		new String2DoubleConverter();
		new String2FloatConverter();
		new String2IntegerConverter();
		new String2LongConverter();
		new String2ShortConverter();
		new String2ClassificationConverter();

		// The `Biz*` converters are constructed after all the plain-type ones. This order is kept
		// in case a constructor's effect depends on what came before.
		new String2BizDateConverter();
		new String2BizDateYConverter();
		new String2BizDateYMConverter();
		new String2BizDateMDConverter();
		new String2BizCurrencyConverter();
		new String2BizNumberConverter();
		new String2BizRateConverter();
	}
}
