package jp.co.ixdenix.swak.conversion.converter.customize;

import java.lang.annotation.Annotation;

import jp.co.ixdenix.swak.conversion.converter.AbstractConverter;

/**
 * {@link Parameterized} 実装 {@link Converter} です。
 * <p>
 * 変換の基礎的なものは、{@link ParseConverter} で抽象化し、詳細実装クラスを用意することとします。<br/>
 * {@link DateParseConverter} であれば日付書式によるものを使用するなど、
 * 特別な変換時以外は <strong>ParameterizedConverter を直接使用しないこと</strong>
 * </p>
 *
 * @param <A> 変換付加情報の型
 *
 */
public abstract class ParameterizedConverter<F, T, A extends Annotation> extends AbstractConverter<F,T> implements
        Parameterized<A> {

    /** 変換アノテーション */
    protected A convertorAnnotation = null;

    /**
     * Must be called before convert. Subclasses read this field there and fail while it is still
     * null.
     */
    @Override
    public void initParameters(A convertorAnnotation) {
        this.convertorAnnotation = convertorAnnotation;
    }

}
