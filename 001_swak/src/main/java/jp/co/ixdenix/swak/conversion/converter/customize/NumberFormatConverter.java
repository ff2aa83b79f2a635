/*
 * Formats a Number as a String with a DecimalFormat built from the NumberFormat pattern; a null
 * number yields null.
 */
package jp.co.ixdenix.swak.conversion.converter.customize;

import java.text.DecimalFormat;
import java.text.Format;

import jp.co.ixdenix.swak.conversion.annotations.NumberFormat;

/**
 * 数値フォーマットコンバーター
 */
public class NumberFormatConverter extends FormatConverter<Number, NumberFormat> {

    @Override
    protected Format getFormat() {
        return new DecimalFormat(convertorAnnotation.value());
    }

}
