/*
 * Normalizes a string according to the mode of the DataConvert annotation this converter reads
 * through convertorAnnotation. The mode is either full-width to half-width conversion, trimming,
 * or passing the string through.
 */
package jp.co.ixdenix.swak.conversion.converter.customize;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.conversion.annotations.DataConvert;
import jp.co.ixdenix.swak.util.string.ConvertUtil;
import jp.co.ixdenix.swak.util.string.IDataConvert;
import jp.co.ixdenix.swak.util.string.StringUtil;

/**
 * 文字列変換コンバーター
 * <p>
 * {@link DataConvert#value()} が "convert" の場合は全角 ⇒ 半角変換（intConvKbn: 英数字・記号、intKanaKbn: カナ）、
 * "trim" の場合は前後の空白（全角空白を含む）を除去します。それ以外は変換しません。
 * </p>
 */
public class DataConvertConverter extends ParameterizedConverter<String, String, DataConvert> {

    @Override
    public String convert(String from, Class<String> toType) {
        // Null or empty input is returned unchanged before any mode is checked.
        if (Strings.isNullOrEmpty(from))
            return from;

        if (IDataConvert.sCONVERT_KEY_DATA.equals(convertorAnnotation.value())) {
            return ConvertUtil.toHanAll(from, convertorAnnotation.intConvKbn(), convertorAnnotation.intKanaKbn());
        }
        if (IDataConvert.sCONVERT_KEY_TRIM.equals(convertorAnnotation.value())) {
            return StringUtil.lrTrim(from);
        }
        // Any other value() leaves the text as it was.
        return from;
    }

}
