package jp.co.ixdenix.swak.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * クラス Object のユーティリティメソッドを集めたクラス。
 */
public class ObjectUtil {
    private ObjectUtil() {};

    /**
     * シリアライズインターフェースを実装しているオブジェクトを複製します。
     * <p>deepCopyメソッドは内部で一度そのオブジェクトをシリアライズし、その出力されたバイナリーを更に逆シリアライズして
     * T型にキャストし返します。
     * 従って同じ型の別のインスタンスが生成されます。</p>
     * @param source T型のシリアライズ可能のオブジェクト
     * @return 渡されたオブジェクトの定義と同一の別のインスタンス
     */
    public static <T extends Serializable> T deepCopy(T source) {
        // IOException and ClassNotFoundException are both rethrown wrapped in RuntimeException, so
        // callers need not handle checked exceptions.
        try {
            ByteArrayOutputStream out =  new ByteArrayOutputStream();
            try {
                ObjectOutputStream oout = new ObjectOutputStream(out);
                try {
                    oout.writeObject(source);
                    // The bytes are read back only after writeObject has run, so the copy is a
                    // separate object graph built from them.
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray()));
                    try {
                        // This cast is unchecked. The runtime class is whatever was serialized.
                        return (T)in.readObject();
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    } finally {
                        // The nested finally blocks close the streams in reverse order of opening,
                        // even when the read fails.
                        in.close();
                    }
                } finally {
                    oout.close();
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * {@link Object#hashCode()} の値に基づいてオブジェクトのハッシュコードを生成します。
     * オブジェクトの値がnullの場合は0 、配列の場合は配列用のハッシュ値
     * ({@link jp.co.ixdenix.swak.util.ArrayUtil#hashCode(Object[])})、
     * それ以外の場合は Object クラスの{@link Object#hashCode()}の値を返します。
     * @param obj ハッシュコードを取得したいオブジェクト
     * @return ハッシュ値
     * @see Object#hashCode()
     */
    public static int hashCode(Object obj) {
        // For an array, the hash is computed from its elements, so equal contents give equal
        // hashes, matching equals below.
        return obj == null ? 0
        : obj instanceof Object[]
        ? ArrayUtil.hashCode((Object[])obj)
        : obj.getClass().isArray() ? Arrays.deepHashCode(new Object[] {obj}) : obj.hashCode();
    }
    
    /**
     * 2つのオブジェクトが等しいかどうかを判定します。
     * 最初のオブジェクトの null
     * の場合、2つ目のオブジェクトも null ならtrue 。配列の場合は
     * {@link ArrayUtil#equals(Object[], Object[])}、そうでない場合
     * {@link Object#equals(Object)} を使って判定します。
     * 
     * @param left  オブジェクト
     * @param right オブジェクト
     * @return 最初のオブジェクトの null
     * の場合、2つ目のオブジェクトも null ならtrue 。そうでない場合、{@link Object#equals(Object)} の結果
     * @see Object#equals(Object)
     */
    public static boolean equals(Object left, Object right) {
        // A null left equals only a null right. An array left is compared element by element.
        return left == null ? right == null
               : left instanceof Object[]
                 ? right instanceof Object[] && ArrayUtil.equals((Object[]) left, (Object[]) right)
                 : left.getClass().isArray()
                   ? Arrays.deepEquals(new Object[] {left}, new Object[] {right}) : left.equals(right);
    }

}
