package jp.co.ixdenix.swak.conversion.converter.customize;

import java.lang.annotation.Annotation;

/**
 * 変換付加情報 付き変換 I/F です。
 * <p>
 * 変換付加情報を {@link Converter} に渡し変換を行うための I/F です。<br/>
 * 付加情報とはアノテーションとして利用を想定していますが、それ以外の場合は自分自身で flexible に値を渡す方法の用意、
 * もしくは直接 getter/setter を使用して変換付加情報を渡すこととします。
 *
 * </p>
 * @param <T> 変換付加情報の型
 *
 */
public interface Parameterized<T extends Annotation> {

    /**
     * 変換付加情報の初期化
     * <p>
     * ここに格納された変換付加情報をを元に {@link Converter} の変換処理を行います。<br/>
     * 基本通常は変換付加情報は表明的(明確な)なために、単一オブジェクトとして扱うことしかサポートしません。<br/>
     * getter/setter を直接いじり変換をしてもいいでしょうし、仕組みの用意などを行い 実装してもよいでしょう。
     * </p>
     * @param parameters 変換付加情報
     */
    public void initParameters(T parameters);

}
