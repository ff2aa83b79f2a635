package jp.co.ixdenix.swak.util;

/**
 * 配列のユーティリティメソッドを集めたユーティリティクラスです。
 * JDKの Arrays クラスの補助的な位置づけです。
 */
public class ArrayUtil {

    private ArrayUtil() {};

    /**
     * {@link Object#hashCode()} の値に基づいて配列のハッシュコードを生成します。
     * オブジェクトの要素がnullの場合は0 、それ以外の場合は各要素のハッシュコード
     * を生成し、各ハッシュ値の排他的論理和で返します。
     * 各要素のハッシュ値を生成するために、引数の配列の要素に対し
     * {@link jp.co.ixdenix.swak.util.ObjectUtil#hashCode(Object)} を呼び出します。
     * @param array ハッシュコードを取得したい配列
     * @return ハッシュ値
     */
    public static <T> int hashCode(T[] array) {
        // A null array hashes to 0, the same as an empty array.
        if (array == null)
            return 0;
        int hashCode = 0;
        for (T element : array) {
            // XOR makes the result ignore element order, so [a, b] and [b, a] hash alike. Equal
            // elements cancel each other, so [a, a] hashes to 0. Nested arrays are hashed element
            // by element through ObjectUtil.
            hashCode ^= ObjectUtil.hashCode(element);
        }
        return hashCode;
    }

    /**
     * 2つの配列が等しいかどうかを判定します。
     * 両方の配列の各要素に対し {@link ObjectUtil#equals(Object, Object)} が一致し、
     * かつ配列の要素数が同一である場合に true を返します。
     * @param left  配列
     * @param right 配列
     * @return 2つの配列が等しい場合は true 、等しくない場合はfalse 。
     */
    public static boolean equals(Object[] left, Object[] right) {
        // Two null arrays count as equal. A null array never equals a non-null one.
        if (left == null)
            return right == null;
        if (right == null)
            return false;
        if (left.length != right.length)
            return false;
        for (int i = 0; i < left.length; i++) {
            // This goes through ObjectUtil so that nested arrays are compared by their contents
            // rather than by identity.
            if (!ObjectUtil.equals(left[i], right[i]))
                return false;
        }
        return true;
    }


    /**
     * 指定したオブジェクトが配列に含まれるかどうかを返します。
     * @param array 検索対象の配列。有効な要素数が0であるか、引数が null であった場合はfalse
     * @param target 引数の配列から検索するオブジェクト。ただし、nullを指定可能です。この場合引数の配列からnullを検索します。
     * @return 指定したオブジェクトが配列に含まれる場合はtrue
     */
    public static <T> boolean contains(T[] array, T target) {
        if (array == null) return false;

        for (T t : array) {
            // A null element matches only a null target. equals is never called on a null element.
            if (t == null) {
                if (target == null)
                    return true;
            } else {
                // equals is called on the element, not on the target, so the target may be null.
                if (t.equals(target))
                    return true;
            }
        }
        return false;
    }

    /**
     * 指定したオブジェクトがIterableに含まれるかどうかを返します。
     * @param iterable 検索対象のIterable。有効な要素数が0であるか、引数が null であった場合はfalse
     * @param target 引数のIterableから検索するオブジェクト。ただし、nullを指定可能です。この場合引数のIterableからnullを検索します。
     * @return 指定したオブジェクトがIterableに含まれる場合はtrue
     */
    public static <T> boolean contains(Iterable<T> iterable, T target) {
        if (iterable == null) return false;

        for (T t : iterable) {
            if (t == null) {
                if (target == null)
                    return true;
            } else {
                if (t.equals(target))
                    return true;
            }
        }
        return false;
    }
}
