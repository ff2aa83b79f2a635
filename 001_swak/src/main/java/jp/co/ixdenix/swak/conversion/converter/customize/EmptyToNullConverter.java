/*
 * Maps an empty String to null and returns every other value, including null and whitespace-only
 * strings, unchanged.
 */
package jp.co.ixdenix.swak.conversion.converter.customize;

import com.google.common.base.Strings;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.conversion.converter.AbstractConverter;

/**
 * {空文字列} を null に変換するコンバーターです。
 * <p>
 * 変換元が null の場合変換を行いません。
 * </p>
 *
 */
@Singleton
public class EmptyToNullConverter extends AbstractConverter<String, String> {

    @Override
    public String convert(String from, Class<String> toType) {
        return Strings.emptyToNull(from);
    }

}
