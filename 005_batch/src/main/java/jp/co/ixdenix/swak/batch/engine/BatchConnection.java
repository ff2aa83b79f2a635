package jp.co.ixdenix.swak.batch.engine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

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

  /**
   * このクラスのインスタンスを得ます。
   * 
   * @param socket サーバに接続されたソケット
   */
  public BatchConnection(Socket socket) {
    this.socket = socket;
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

    if (in == null) {
      in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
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
    out.flush();
  }

  @Override
  public void close() throws IOException {
    if (socket != null) {
      socket.close();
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
