package jp.co.ixdenix.swak.conversion.converter.type;

import jp.co.ixdenix.swak.conversion.converter.AbstractConverter;
import jp.co.ixdenix.swak.conversion.converter.ConversionException;

/**
 * <pre>
 * ClassとClassの間で型の変換を行う
 * </pre>
 *
 * @param <F> 変換前の型
 * @param <T> 変換先の型
 */
public abstract class TypeConverter<F, T> extends AbstractConverter<F, T>{

	/**
	 * TypeConverterManagerにTypeConverterを登録する
	 */
	protected TypeConverter(){
		// Each instance registers itself on construction. A later instance for the same from/to
		// pair replaces the earlier one.
		TypeConverterManager.registerTypeConverter(this);
	}

	/**{@inheritDoc}**/
	@Override
	public T convert(F from, Class<T> toType) throws ConversionException {
		try {
			return this.convertType(from, toType);
		} catch (ConversionException e) {
			throw e;
		} catch(Exception e){
			// Any other failure is wrapped with a label such as "{ String_Integer }".
			throw new ConversionException(e, String.format("{ %s_%s }", this.getFromType().getSimpleName(), this.getToType().getSimpleName()));
		}
	}

	/**
	 * 型の変換
	 * @param from 変換前の型
	 * @param toType 変換先の型
	 * @return 変換後の型
	 */
	protected abstract T convertType(F from, Class<T> toType) throws Exception;


}
