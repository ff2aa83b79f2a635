package jp.co.ixdenix.swak.conversion.converter;

/**
 * 型の変換を行うための I/F です。
 * <p>
 * 任意の型を別の形式へ変換する際に、{@link #getFromType()} からどの型からの変換か判定し、
 * {@link #getToType()} の型へ変換を行います。<br/>
 * </p>
 *
 * @param <F> 変換前のオブジェクトのクラス
 * @param <T> 変換後のオブジェクトのクラス
 */
public interface Converter<F, T> {

    /**
     * 変換前の型を取得します。
     * <p>
     * 変換前の型 {@code fromClass} と式{@code source} の、実態の型 {@code sourceType} を比較し、
     * {@code fromClass.isAssinableFrom(sourceType) == true} の場合、本コンバータを使用して変換を行います。<br/>
     * null の場合、変換処理そのものをチェインさせ、その継承先で衣装を判定することとします。
     * </p>
     * @return 変換前の型。null の場合、全ての型は変換前のオブジェクトであることとします。
     */
    public Class<F> getFromType();

    /**
     * 変換先の型を取得します。
     * <p>
     * 変換先の型 {@code toClass} は、式{@code source} を変換し、代入可能にするための型です。<br/>
     * 通常は {@code convert(source, T.class)} の、{@code T.class} の型 を取得するためだけに存在します。
     * 少々泥臭い感じですが、意味合いはそれだけです。
     * </p>
     * @return 変換後の型
     */
    public Class<T> getToType();

    /**
     * 変換処理を行います。
     * <p>
     * source と式{@code source} を変換し、変換後の型 {@code toClass} へ代入可能な型に変換します。<br/>
     * </p>
     * @param source 変換を行う式
     * @param toClass 代入する先の型
     * @return 変換後の式
     */
    public T convert(F source, Class<T> toClass) throws ConversionException;

    /**
     * 変換処理を行います。
     * <p>
     * source と式{@code source} を変換し、変換後の型へ代入可能な型に変換します。<br/>
     * </p>
     *
     * @param source 変換を行う式
     * @return 変換後の式
     */
    public T convert(F source) throws ConversionException;

}
