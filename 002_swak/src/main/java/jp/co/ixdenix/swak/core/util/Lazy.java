package jp.co.ixdenix.swak.core.util;

import com.google.common.base.Supplier;

/**
 * 遅延実行ホルダクラスです。
 * <p>
 * 初回の get メソッド呼び出し時のみ Supplier 値が実行され、
 * それ以外の場合は保持している値を返します。
 *
 * @param <T> 型
 */
public class Lazy<T> {

    /**
     * 遅延実行値取得のためのサプライヤ
     */
    private Supplier<T> supplier;

    /**
     * 値
     */
    private T value;

    /**
     * コンストラクタ
     *
     * @param pSupplier サプライヤ
     */
    public Lazy(Supplier<T> pSupplier) {
        this.supplier = pSupplier;
    }

    /**
     * 値を取得します。
     *
     * @return 値
     */
    public T get() {
        // The supplier is dropped after its first call, so it runs at most once. A null result is
        // kept as the value too.
        if (supplier != null) {
            value = supplier.get();
            supplier = null;
        }
        return value;
    }

    @Override
    public String toString() {
        // This calls get(), so printing forces evaluation.
        return String.format("Lazy@%s { value=%s }",
                Integer.toHexString(hashCode()),
                get() == null ? "null" : "'" + get().toString() + "'");
    }

}
