/*
 * Turns the launcher's command-line arguments into connection settings, an error exit code and the
 * batch request. The constructor makes one pass over the arguments and fills the fields.
 * Afterwards the getters only read them. Port text is checked by parsePort, and any bad input ends
 * in ArgumentsException.
 */
package jp.co.ixdenix.swak.batch.starter;

import jp.co.ixdenix.swak.batch.exception.ArgumentsException;

/**
 * バッチ起動オプション管理クラス.
 */
public class ArgumentsManager {

  private static final String HOST = "-host=";

  private static final String PORT = "-port=";

  private static final String ERRCODE = "-errCode=";

  /** サーバーのホスト名 */
  private String host = "127.0.0.1"; // default: localhost

  /** ポート番号 */
  private int port = 8099;

  /** エラーコード */
  private int errCode = -1;

  /** バッチ機能ID */
  private String batch = null;

  /** バッチパラメータ */
  private String params = null;

  /**
   * ホスト名を取得します。
   * @return ホスト名
   */
  public String getHost() {
    return host;
  }

  /**
   * ポート番号を取得します。
   * @return ポート番号
   */
  public int getPort() {
    return port;
  }

  /**
   * エラーコードを取得します。
   * @return エラーコード
   */
  public int getErrCode() {
    return errCode;
  }

  /**
   * バッチ機能IDを取得します。
   * @return バッチ機能ID
   */
  public String getBatch() {
    return batch;
  }

  /**
   * バッチパラメータを取得します。
   * @return バッチパラメータ
   */
  public String getParams() {
    return params;
  }

  /**
   * バッチ起動オプション Usage
   */
  public static void printUsage() {
    System.out.println("java jp.co.ixdenix.swak.batch.starter.BatchStarter [" + HOST + "hostname] [" + PORT + "port] <batch> [<param1=xxx,param2=yyy,...>]");
  }

  /**
   * コンストラクタ.
   * @param args 起動時のオプションパラメータ
   * @throws ArgumentsException 引数不正例外
   */
  public ArgumentsManager(String[] args) throws ArgumentsException {

    for (String arg : args) {
      // Option prefixes are tested before the positional case, so an argument such as "-host=x"
      // never becomes the batch ID. If an option appears twice, the later value wins.
      if (arg.startsWith(HOST)) {
        host = arg.substring(HOST.length());
        continue;
      } else if (arg.startsWith(PORT)) {
        port = parsePort(arg.substring(PORT.length()));
        continue;
      } else if (arg.startsWith(ERRCODE)) {
        try {
          errCode = Integer.parseInt(arg.substring(ERRCODE.length()));
        } catch (NumberFormatException e) {
          throw new ArgumentsException("エラーコードの指定に誤りがあります。errCode=" + arg.substring(ERRCODE.length()));
        }
        continue;
      }
      // BatchID と Parameters
      if (batch == null) {
        batch = arg;
      } else if (params == null) {
        params = arg;
      } else {
        throw new ArgumentsException("バッチパラメータの指定に誤りがあります。");
      }
    }

    // Only the batch ID is required. Empty args, or args that are all options, fail here.
    if (batch == null) {
      throw new ArgumentsException("バッチ機能ID が指定されていません。");
    }
  }

  /**
   * ポート番号の解析を行います。
   * @param port ポート番号文字列
   * @return ポート番号
   * @throws ArgumentsException 引数不正例外
   */
  private static int parsePort(String port) throws ArgumentsException {
    int p = 0;
    try {
      p = Integer.parseInt(port);
    } catch (NumberFormatException e) {
      throw new ArgumentsException("ポート番号の指定に誤りがあります。port=" + port);
    }
    // Both bounds are exclusive, so 1025 through 65535 are accepted. For example, "1024" and
    // "65536" are rejected and "1025" passes.
    if (p <= 1024 || p >= 65536) {
      throw new ArgumentsException("無効なポート番号(" + p + ")です。1024 < ポート番号 < 65536 でなければいけません。");
    }
    return p;
  }
}
