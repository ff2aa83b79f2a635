package jp.co.ixdenix.swak.conversion.converter.customize;

import com.google.common.base.Strings;

import java.lang.annotation.Annotation;
import java.text.Format;
import java.text.ParseException;

import jp.co.ixdenix.swak.conversion.converter.ConversionException;

/**
 * Parse 系コンバータ
 *
 * @param <T>
 * @param <A>
 */
public abstract class ParseConverter<T, A extends Annotation> extends ParameterizedConverter<String, T, A> {

    @SuppressWarnings("unchecked")
    @Override
    public T convert(String from, Class<T> toType) throws ConversionException {
        try {
            // Null or empty input yields null without parsing. parseObject may stop early, so
            // trailing text is rejected only by the format itself (StrictDateFormat does).
            return (T) (Strings.isNullOrEmpty(from) ? null : getFormat().parseObject(from));
        } catch (ParseException e) {
            // 変換エラー
            throwConversionException(e);
        }
        // Reached only if throwConversionException returns normally, which the base version never
        // does.
        return null;
    }

    protected void throwConversionException(ParseException e) throws ConversionException {
        throw new ConversionException(this.convertorAnnotation, getMessage(e));
    }

    /**
     * フォーマットを取得
     * @return Format
     */
    protected abstract Format getFormat();

    /**
     * Supplies the message key for the exception raised on a parse failure.
     */
    protected abstract String getMessage(ParseException e);

}
