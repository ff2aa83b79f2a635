package jp.co.ixdenix.swak.core.util;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Iterator;

/**
 * 単純な多重値を保持するコンテナクラスです。
 * <p>
 * 名前から推測できるように、潜在的に不変なオブジェクト集合と見なされます。
 * ここで潜在的にとは、計算されたフィールドを含んでいるためであり、
 * Tuple 自身は、それらに対して否定的です。
 * <p>
 * Tuple の hashCode/equals はメンバーに依存します。
 * <p>
 * 　　**** 注意 ****<br>
 * Tuple のメンバーが不変な実装を持っているかどうかは開発者によって調査されるべきであり、
 * Tuple はそれに責任を持ちません。
 *
 */
public interface Tuple extends Iterable<Object> {

    /**
     * Tuple のメンバー集合を Optional の集合として返します。
     *
     * @return Tuple のメンバー集合を Optional の集合
     */
    public abstract Iterable<Optional<?>> getMembers();

    /**
     * シングルタプルクラスです。
     *
     * @param <T1> タプルのメンバー
     */
    public class Tuple1<T1> implements Tuple {

        /**
         * 第一要素
         */
        public final T1 _1;

        /**
         * null safe hashCode
         *
         * @param pObj オブジェクト
         * @return pObj のハッシュコード値、0 (null)
         */
        protected static int hashCode(Object pObj) {
            // Null counts as 0, so a tuple holding only nulls hashes to 0.
            return pObj == null ? 0 : pObj.hashCode();
        }

        /**
         * null safe equality
         *
         * @param pO1 オブジェクト1
         * @param pO2 オブジェクト2
         * @return 等しい場合 true
         */
        protected static boolean equals(Object pO1, Object pO2) {
            // Two nulls are equal, and null never equals a non-null value.
            return pO1 == null ? pO2 == null : pO1.equals(pO2);
        }

        /**
         * Tuple を生成します。
         *
         * @param pT1 パラメータ1
         */
        protected Tuple1(T1 pT1) {
            // Constructors are protected, so callers create tuples through of(). Nested classes of
            // an interface are implicitly static, so no outer instance is needed.
            this._1 = pT1;
        }

        /**
         * 第一要素を取得します。<br>
         * 短縮名です。
         *
         * @return 第一要素
         */
        public T1 getFirst() {
            return this._1;
        }

        /**
         * Tuple1 を生成します。
         *
         * <pre>
         *   Tuple1<String> tp1 = Tuple1.of("a");
         * </pre>
         *
         * @param pT1 第一要素
         * @return Tuple1
         */
        public static <T1> Tuple1<T1> of(T1 pT1) {
            return new Tuple1<>(pT1);
        }

        /**
         * hash code
         *
         * @see java.lang.Object#hashCode()
         * @return ハッシュコード
         */
        @Override
        public int hashCode() {
            return hashCode(this._1);
        }

        /**
         * equals
         *
         * @see java.lang.Object#equals(Object)
         * @param pObj オブジェクト
         * @return 等しい場合 true
         */
        @Override
        public boolean equals(Object pObj) {
            // The hash comparison comes before the type check so most unequal objects are rejected
            // cheaply. This relies on equal tuples always having equal hashes.
            if (pObj == null) {
                return false;
            } else if (this == pObj) {
                return true;
            } else if (this.hashCode() != pObj.hashCode()) {
                return false;
            } else if (!(pObj instanceof Tuple.Tuple1<?>) || pObj.getClass() != this.getClass()) {
                return false;
            }
            // Only _1 is compared here. Each subclass adds a comparison of its own member on top
            // of this.
            return equals(this._1, ((Tuple.Tuple1<?>) pObj)._1);
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public Iterator<Object> iterator() {
            // IMPORTANT: ここで transient な集合 Iterator#transform(Iterator, Function)
            //            を利用しないこと
            return Iterables
                    .unmodifiableIterable(Iterables.transform(this.getMembers(),
                            new Function<Optional<?>, Object>() {
                                @Override
                                public Object apply(Optional<?> pOp) {
                                    // Absent members come back as null, so the iterator yields
                                    // null wherever the tuple holds null.
                                    return pOp.orNull();
                                }
                            })).iterator();
        }

        /**
         * Tuple のメンバー集合を Optional の集合として返します。
         *
         * @return Tuple のメンバー集合を Optional の集合
         */
        @Override
        public Iterable<Optional<?>> getMembers() {
            // Optional.fromNullable lets a null member sit in an ImmutableList, which itself
            // rejects null elements.
            return ImmutableList.<Optional<?>> of(Optional.fromNullable(this._1));
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public String toString() {
            // Iterates through this, which uses the overriding getMembers, so subclasses print
            // every member. Example: Tuple2.of("a", 1) prints Tuple2('a', 1).
            return getClass().getSimpleName()
                    + "("
                    + Joiner.on(", ").join(Iterables.transform(this, new Function<Object, String>() {
                        @Override
                        public String apply(Object pMember) {
                            if (pMember == null) {
                                return "null";
                            } else if (pMember instanceof String) {
                                return "'" + pMember + "'";
                            }
                            return pMember.toString();
                        }
                    })) + ")";
        }
    }

    /**
     * 2要素のタプルクラスです。
     *
     * @param <T1> 第1値の型
     * @param <T2> 第2値の型
     */
    public class Tuple2<T1, T2> extends Tuple1<T1> {

        /**
         * 第二要素
         */
        public final T2 _2;

        /**
         * Tuple2 を生成します。
         *
         * @param pT1 パラメータ1
         * @param pT2 パラメータ2
         */
        protected Tuple2(T1 pT1, T2 pT2) {
            super(pT1);
            this._2 = pT2;
        }

        /**
         * 第二要素を取得します。
         *
         * @return 第二要素
         */
        public T2 getSecond() {
            return this._2;
        }

        /**
         * Tuple2 を生成します。
         *
         * <pre>
         *   Tuple2<String, Integer> tp2 = Tuple2.of("a", 1);
         * </pre>
         *
         * @param pT1 第一要素
         * @param pT2 第二要素
         * @return Tuple2
         */
        public static <A, B> Tuple2<A, B> of(A pT1, B pT2) {
            return new Tuple2<>(pT1, pT2);
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public int hashCode() {
            // XOR of the member hashes ignores order. Tuple2.of(1, 2) and Tuple2.of(2, 1) both
            // hash to 3, and equal members cancel, so Tuple2.of(5, 5) hashes to 0. equals still
            // decides in those cases.
            return super.hashCode() ^ hashCode(this._2);
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public boolean equals(Object pObj) {
            // super.equals has already checked the hash and the Tuple1 type. The Tuple2 check then
            // guards the cast below.
            return super.equals(pObj) && (pObj instanceof Tuple.Tuple2<?, ?>)
            && equals(this._2, ((Tuple2<?, ?>) pObj)._2);
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public Iterable<Optional<?>> getMembers() {
            // Appends this member after the inherited ones, keeping the order _1, _2.
            return Iterables.concat(super.getMembers(),
                    ImmutableList.<Optional<?>> of(Optional.fromNullable(this._2)));
        }
    }

    /**
     * 3要素のタプルクラスです。
     *
     * @param <T1> 第1値の型
     * @param <T2> 第2値の型
     * @param <T3> 第3値の型
     */
    public class Tuple3<T1, T2, T3> extends Tuple2<T1, T2> {

        /**
         * 第三要素
         */
        public final T3 _3;

        /**
         * Tuple3 を生成します。
         *
         * @param pT1 パラメータ1
         * @param pT2 パラメータ2
         * @param pT3 パラメータ3
         */
        protected Tuple3(T1 pT1, T2 pT2, T3 pT3) {
            super(pT1, pT2);
            this._3 = pT3;
        }

        /**
         * 第三要素を取得します。
         *
         * @return 第三要素
         */
        public T3 getThird() {
            return this._3;
        }

        /**
         * Tuple3 を生成します。
         *
         * <pre>
         *   Tuple3<String, Integer, Date> tp3 = Tuple3.of("a", 1, new Date());
         * </pre>
         *
         * @param pT1 第一要素
         * @param pT2 第二要素
         * @param pT3 第三要素
         * @return Tuple3
         */
        public static <T1, T2, T3> Tuple3<T1, T2, T3> of(T1 pT1, T2 pT2, T3 pT3) {
            return new Tuple3<>(pT1, pT2, pT3);
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public int hashCode() {
            // Same XOR chain as Tuple2. Example: Tuple3.of(1, 2, 3) hashes to 1 ^ 2 ^ 3 = 0.
            return super.hashCode() ^ hashCode(this._3);
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public boolean equals(Object pObj) {
            // Each level of the chain checks the hash and its own type before _3 is compared.
            return super.equals(pObj) && (pObj instanceof Tuple.Tuple3<?, ?, ?>)
            && equals(this._3, ((Tuple3<?, ?, ?>) pObj)._3);
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public Iterable<Optional<?>> getMembers() {
            // Keeps the member order _1, _2, _3.
            return Iterables.concat(super.getMembers(),
                    ImmutableList.<Optional<?>> of(Optional.fromNullable(this._3)));
        }
    }

    /**
     * 4要素のタプルクラスです。
     *
     * @param <T1> 第1値の型
     * @param <T2> 第2値の型
     * @param <T3> 第3値の型
     * @param <T4> 第4値の型
     */
    public class Tuple4<T1, T2, T3, T4> extends Tuple3<T1, T2, T3> {

        /**
         * 第四要素
         */
        public final T4 _4;

        /**
         * Tuple4 を生成します。
         *
         * @param pT1 パラメータ1
         * @param pT2 パラメータ2
         * @param pT3 パラメータ3
         * @param pT4 パラメータ4
         */
        protected Tuple4(T1 pT1, T2 pT2, T3 pT3, T4 pT4) {
            super(pT1, pT2, pT3);
            this._4 = pT4;
        }

        /**
         * 第四要素を取得します。
         *
         * @return 第四要素
         */
        public T4 getFourth() {
            return this._4;
        }

        /**
         * Tuple4 を生成します。
         *
         * <pre>
         *   Tuple4<String, Integer, Date, Boolean> tp4 =
         *       Tuple4.of("a", 1, new Date(), true);
         * </pre>
         *
         * @param pT1 第一要素
         * @param pT2 第二要素
         * @param pT3 第三要素
         * @param pT4 第四要素
         * @return Tuple4
         */
        public static <T1, T2, T3, T4> Tuple4<T1, T2, T3, T4> of(T1 pT1, T2 pT2, T3 pT3, T4 pT4) {
            return new Tuple4<>(pT1, pT2, pT3, pT4);
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public int hashCode() {
            // Example: Tuple4.of(1, 2, 4, 8) hashes to 15.
            return super.hashCode() ^ hashCode(this._4);
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public boolean equals(Object pObj) {
            // The Tuple4 check must pass before the cast below.
            return super.equals(pObj) && (pObj instanceof Tuple.Tuple4<?, ?, ?, ?>)
            && equals(this._4, ((Tuple.Tuple4<?, ?, ?, ?>) pObj)._4);
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public Iterable<Optional<?>> getMembers() {
            // Keeps the member order _1 through _4.
            return Iterables.concat(super.getMembers(),
                    ImmutableList.<Optional<?>> of(Optional.fromNullable(this._4)));
        }
    }

    /**
     * 5要素のタプルクラスです。
     *
     * @param <T1> 第1値の型
     * @param <T2> 第2値の型
     * @param <T3> 第3値の型
     * @param <T4> 第4値の型
     * @param <T5> 第5値の型
     */
    public class Tuple5<T1, T2, T3, T4, T5> extends Tuple4<T1, T2, T3, T4> {

        /**
         * 第五要素
         */
        public final T5 _5;

        /**
         * Tuple5 を生成します。
         *
         * @param pT1 パラメータ1
         * @param pT2 パラメータ2
         * @param pT3 パラメータ3
         * @param pT4 パラメータ4
         * @param pT5 パラメータ5
         */
        protected Tuple5(T1 pT1, T2 pT2, T3 pT3, T4 pT4, T5 pT5) {
            super(pT1, pT2, pT3, pT4);
            this._5 = pT5;
        }

        /**
         * 第五要素を取得します。
         *
         * @return 第五要素
         */
        public T5 getFifth() {
            return this._5;
        }

        /**
         * Tuple5 を生成します。
         *
         * <pre>
         *   Tuple5<String, Integer, Date, Boolean, Character> tp5 =
         *       Tuple5.of("a", 1, new Date(), true, 'Z');
         * </pre>
         *
         * @param pT1 第一要素
         * @param pT2 第二要素
         * @param pT3 第三要素
         * @param pT4 第四要素
         * @param pT5 第五要素
         * @return Tuple5
         */
        public static <T1, T2, T3, T4, T5> Tuple5<T1, T2, T3, T4, T5> of(T1 pT1, T2 pT2, T3 pT3,
                T4 pT4, T5 pT5) {
            return new Tuple5<>(pT1, pT2, pT3, pT4, pT5);
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public int hashCode() {
            // Example: Tuple5.of(1, 2, 4, 8, 16) hashes to 31.
            return super.hashCode() ^ hashCode(this._5);
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public boolean equals(Object pObj) {
            // The Tuple5 check must pass before the cast below.
            return super.equals(pObj) && (pObj instanceof Tuple.Tuple5<?, ?, ?, ?, ?>)
            && equals(this._5, ((Tuple5<?, ?, ?, ?, ?>) pObj)._5);
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public Iterable<Optional<?>> getMembers() {
            // Keeps the member order _1 through _5. iterator() and toString() rely on this order.
            return Iterables.concat(super.getMembers(),
                    ImmutableList.<Optional<?>> of(Optional.fromNullable(this._5)));
        }
    }

}
