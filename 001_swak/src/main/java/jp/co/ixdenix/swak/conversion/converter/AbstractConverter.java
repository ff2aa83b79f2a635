package jp.co.ixdenix.swak.conversion.converter;

import com.google.common.reflect.TypeToken;

/**
 * {@link Converter} の基底クラスです。
 * <p>
 * 変換前・変換後の型は、継承階層全体から型引数を解決してコンストラクタで求めます
 * （例: String2BigDecimalConverter extends String2Number&lt;BigDecimal&gt; は String → BigDecimal）。
 * 型引数がパラメータ化型の場合はその raw 型（FromToPair&lt;Date&gt; → FromToPair）、配列型はそのまま（byte[]）です。
 * </p>
 *
 * @param <F> 変換前の型
 * @param <T> 変換後の型
 */
public abstract class AbstractConverter<F, T> implements Converter<F, T> {

    /** 変換前の型 */
    private final Class<F> fromType;

    /** 変換後の型 */
    private final Class<T> toType;

    /**
     * サブクラスの型引数から変換前・変換後の型を決定します。
     */
    @SuppressWarnings("unchecked")
    protected AbstractConverter() {
        TypeToken<?> type = TypeToken.of(getClass());
        this.fromType = (Class<F>) type.resolveType(AbstractConverter.class.getTypeParameters()[0]).getRawType();
        this.toType = (Class<T>) type.resolveType(AbstractConverter.class.getTypeParameters()[1]).getRawType();
    }

    /** {@inheritDoc} */
    @Override
    public Class<F> getFromType() {
        return fromType;
    }

    /** {@inheritDoc} */
    @Override
    public Class<T> getToType() {
        return toType;
    }

    /** {@inheritDoc} */
    @Override
    public T convert(F source) throws ConversionException {
        return convert(source, getToType());
    }
}
