package jp.co.ixdenix.swak.batch.client;

/**
 * バッチクライアント・サービス通信用に必要な定数を宣言し、初期化する。
 *
 */
public interface Constants {
  /** サービスのホスト名 */
  String HOST = "127.0.0.1";

  /** サービスのポート番号 */
  int PORT = 8099;

  /** Status code for successfully completed batch. */
  short SUCCESS = 0;

  /** 正常処理コード */
  int SUCCESS_CODE = 0;

  /** エラー処理コード */
  int ERROR_CODE = -1;
}
