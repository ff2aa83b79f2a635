/*
 * Thrown by ClientFactory when a remote call cannot reach its host.
 */
package jp.co.ixdenix.swak.webservice.client.exception;

/**
 * 接続失敗例外.<br>
 *
 */
public class ConnectFailedException extends WebServiceException {

    private static final long serialVersionUID = 1392225992243364727L;
}
