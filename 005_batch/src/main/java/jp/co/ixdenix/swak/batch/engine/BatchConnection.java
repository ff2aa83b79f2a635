/*
 * Wraps one socket as a channel of Java-serialized objects: write serializes and flushes one
 * object, read returns the next one, and each stream is opened only on first use. The peer must
 * read and write in the same order, as the client does when it writes four objects and then reads
 * the reply. An optional predicate limits which classes read may resolve. After close, isActive is
 * false and both read and write throw IOException.
 */
package jp.co.ixdenix.swak.batch.engine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.util.function.Predicate;

/**
 * バッチ通信ごとの情報を保持する。本クラスではソケットを開いて
 * 入出力ストリームを作成する以外には何もしない。
 * 多重接続の場合は {@link #isActive() isActive() }メソッドで
 * ソケットのオープン状態を確認した上で通信をする。
 *
 */
public class BatchConnection implements Closeable {

  private Socket socket = null;       //ソケット
  private ObjectInputStream in  = null;
  private ObjectOutputStream out = null;
  /** 読み込みを許すクラスの判定。{@literal null} の場合はすべてのクラスを読み込む。 */
  private final Predicate<Class<?>> readable;

  /**
   * このクラスのインスタンスを得ます。
   * 
   * @param socket サーバに接続されたソケット
   */
  public BatchConnection(Socket socket) {
    this(socket, null);
  }

  /**
   * 読み込むクラスを制限したインスタンスを得ます。
   *
   * @param socket サーバに接続されたソケット
   * @param readable 読み込みを許すクラスの判定(配列は要素のクラスで判定する)
   */
  public BatchConnection(Socket socket, Predicate<Class<?>> readable) {
    this.socket = socket;
    this.readable = readable;
  }

  /**
   * オブジェクトストリームから情報を取得します。
   * @return 読み込んだオブジェクト
   * @throws IOException IO例外が発生
   */
  public Object read() throws IOException {
    if (!isActive()) {
      throw new IOException("Socket is alredy closed.");
    }

    // Created lazily because the ObjectInputStream constructor blocks until it reads the peer's
    // stream header, so a side that writes first does not wait on that header.
    if (in == null) {
      in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream())) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          Class<?> type = super.resolveClass(desc);
          Class<?> element = type;
          // Arrays are unwrapped to their element type, so String[][] is checked as String, while
          // primitive elements such as those of int[] pass without consulting the predicate.
          while (element.isArray()) {
            element = element.getComponentType();
          }
          if (readable != null && !element.isPrimitive() && !readable.test(element)) {
            throw new InvalidClassException(desc.getName(), "not readable on this connection");
          }
          return type;
        }
      };
    }

    try {
      return in.readObject();
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * オブジェクトストリームに情報を登録します。
   * @param obj 登録するオブジェクト
   * @throws IOException IO例外が発生
   */
  public void write(Object obj) throws IOException {
    if (!isActive()) {
      throw new IOException("Socket is alredy closed.");
    }

    if (out == null) {
      out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    out.writeObject(obj);
    // The stream is buffered, so without this flush the peer could wait indefinitely for data
    // still held on this side.
    out.flush();
  }

  @Override
  public void close() throws IOException {
    if (socket != null) {
      socket.close();
      // Clearing the socket makes a second close a no-op and marks the connection inactive.
      socket = null;
      in = null;
      out = null;
    }
  }

  /**
   * 対象となるソケットがアクティブかを調べます。
   * @return {@code socket} がアクティブな場合は {@literal true}
   */
  public boolean isActive() {
    return socket != null;
  }
}
