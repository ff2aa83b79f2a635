/*
 * Removes every comma from a String, so "1,234,567" becomes "1234567"; null and empty input pass
 * through.
 */
package jp.co.ixdenix.swak.conversion.converter.customize;

import com.google.common.base.Strings;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.conversion.converter.AbstractConverter;

/**
 * カンマ排除コンバーター
 *
 */
@Singleton
public class RemoveCommaConverter extends AbstractConverter<String, String> {

    @Override
    public String convert(String from, Class<String> toType) {
        if (Strings.isNullOrEmpty(from))
            return from;

        // With no comma present, the original instance is returned without calling replace.
        if (from.indexOf(',') > -1) {
            return from.replace(",", "");
        } else {
            return from;
        }
    }

}
