package jp.co.ixdenix.swak.core.lang;

/**
 * スレッドスコープ終了時に呼ばれるメソッドを拡張したインターフェースです。
 * <p>
 * Java 標準の {@link java.io.Closeable} ではチェック例外がスローされるため、
 * スレッドスコープ終了時に呼ばせるためには {@link RuntimeException} でラップするか try-catch で囲む必要があります。
 * <p>
 * このインターフェースでは close 時に例外をスローしないので、try-catch が必要となることがありません。
 * <p>
 * なるべくこのインターフェースを使って ThreadScope で管理するオブジェクト finalize 時の処理を実装するようにしてください。
 */
public interface Closeable extends java.io.Closeable {
    /** {@inheritDoc} */
    @Override
    void close();
}
