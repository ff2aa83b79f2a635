/*
 * Keeps a second batch server process from running by holding an exclusive lock on
 * BatchServer.lock in the JVM's temp directory. preStartup takes the lock, and postShutdown
 * releases it and closes the stream. The two fields keep the lock held between those calls.
 */
package jp.co.ixdenix.swak.batch.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

/**
 * バッチサーバーの多重起動をファイルロックで監視する。
 *
 */
@Singleton
public class Monitor {

    /** ログ出力クラス。 */
    private static final Logger logger = LoggerFactory.getLogger(Monitor.class);

    /** サービスモニター開始できるかを判断するためのファイルロック用ファイルストリーム。 */
    private FileOutputStream fileOutputStream = null;

    /** サービスモニター開始できるかを判断するためのファイルロック。 */
    private FileLock fileLock = null;

    /**
     * Must run before the server starts; if the lock is taken or file handling throws IOException,
     * the JVM exits with status 1.
     */
    public void preStartup() {
        final String tempDir = System.getProperty("java.io.tmpdir");
        final File tempFile = new File(tempDir, "BatchServer.lock");
        try {
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }

            fileOutputStream = new FileOutputStream(tempFile);

            // サービスモニター開始できるかを判断する。
            fileLock = fileOutputStream.getChannel().tryLock();
            // tryLock returns null instead of blocking when another process holds the lock.
            if (fileLock == null) {
                logger.error("サービスが既に起動しています。【SYSTEM EXIT】");
                System.exit(1);
            }

            // ロックファイルはシステム終了時に削除する(ロックを得た場合のみ)
            tempFile.deleteOnExit();
        } catch (IOException e) {
            logger.error("サービスモニター用のファイルロッカーをロックしようとしている時、エラーが発生しました。【SYSTEM EXIT】", e);
            System.exit(1);
        }
    }

    public void postShutdown() {
        // リソースは不要になったら明示的に開放
        if (fileLock != null) {
            try {
                // The lock is released before the stream is closed; the null checks cover
                // preStartup never running or failing before both fields were set.
                fileLock.release();
            } catch (IOException e) {
                logger.error("サービスモニター用のファイルロッカーをリリースしている時、エラーが発生しました。", e);
            }
        }
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                logger.error("サービスモニター用のファイルストリームをクロスしている時、エラーが発生しました。", e);
            }
        }
    }
}
