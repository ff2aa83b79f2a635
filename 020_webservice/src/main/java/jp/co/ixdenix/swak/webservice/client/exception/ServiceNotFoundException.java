/*
 * Thrown by ClientFactory when a remote call answers HTTP 404.
 */
package jp.co.ixdenix.swak.webservice.client.exception;

/**
 * サービスが見つからない例外.<br>
 * 
 *
 */
public class ServiceNotFoundException extends WebServiceException {

    private static final long serialVersionUID = 6325246217328971035L;

}
