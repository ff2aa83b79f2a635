package jp.co.ixdenix.swak.conversion.converter.customize;

import java.lang.annotation.Annotation;
import java.text.Format;

/**
 * パターン指定出力コンバータ
 *
 * @param <F> 変換元クラス
 * @param <A> annotationタイプ
 */
public abstract class FormatConverter<F, A extends Annotation> extends ParameterizedConverter<F, String, A> {

    @Override
    public String convert(F from, Class<String> toType) {
        // Null yields null without calling getFormat, so subclasses never format null.
        return from == null ? null : getFormat().format(from);
    }

    /**
     * フォーマット
     * @return Format
     */
    protected abstract Format getFormat();

}
