/*
 * Runs the batch server's accept loop on its own thread. Each incoming socket is wrapped in a
 * BatchConnection and handed to Processor; an error from handing it over is written back to the
 * client before the socket is closed. startup starts the thread, and shutdown closes the server
 * socket, which ends the loop.
 */
package jp.co.ixdenix.swak.batch.service;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import jp.co.ixdenix.swak.batch.engine.BatchConnection;
import jp.co.ixdenix.swak.batch.engine.BatchDef;
import jp.co.ixdenix.swak.batch.engine.BatchParam;

import org.slf4j.Logger;

/** バッチサーバーのためのソケットをリスニングするスレッド。 */
@Singleton
public class Listener extends Thread {

    /** ログ出力クラス。 */
    @Inject
    private static Logger logger;

    /** ソケット。 */
    private ServerSocket serverSocket;

    /**
     * コンストラクタ。
     *
     * @param port ポート番号
     * @throws IOException 入出力例外
     */
    @Inject
    protected Listener(@Named("batchServerPort") final int port) throws IOException {
        super("Listener");
        // The port is bound when the object is created, so a port already in use fails at
        // injection rather than at startup.
        serverSocket = new ServerSocket(port);
    }

    /** スレッドを開始し、要求を処理する。 */
    @Override
    public void run() {
        while (true) {
            try {
                final BatchConnection con = new BatchConnection(serverSocket.accept(), Listener::isRequestClass);
                try {
                    Processor.submit(con);
                } catch (final Throwable t) {
                    try {
                        con.write(t);
                    } finally {
                        con.close();
                    }
                }
            } catch (final SocketException e) {
                // Closing the socket in shutdown makes accept throw SocketException, which leaves
                // the loop; other I/O errors are logged and accepting continues.
                logger.info("バッチサーバーがソケットのリスニングを停止しました。");
                break;
            } catch (final IOException e) {
                logger.error("バッチサーバーがソケットをリスニングしている最中にエラーが発生しました。", e);
            }
        }
    }

    /** バッチサーバーの起動を開始する。 */
    public void startup() throws IOException {
        start();
    }

    /** バッチサーバーの停止を開始する。 */
    public void shutdown() throws IOException {
        serverSocket.close();
    }

    /**
     * 要求として読み込むクラスか？ バッチ機能定義とバッチパラメータ、
     * Java の基本的な値とコレクション、SWAK のクラスに限る。
     */
    private static boolean isRequestClass(final Class<?> type) {
        final String name = type.getName();
        // Accepts by package prefix or by type: java.lang.String passes and java.io.File does not,
        // while a class in any package passes if it implements BatchParam or BatchDef.
        return name.startsWith("java.lang.") || name.startsWith("java.util.") || name.startsWith("java.math.")
            || name.startsWith("java.time.") || name.startsWith("jp.co.ixdenix.swak.")
            || BatchDef.class.isAssignableFrom(type) || BatchParam.class.isAssignableFrom(type);
    }
}
