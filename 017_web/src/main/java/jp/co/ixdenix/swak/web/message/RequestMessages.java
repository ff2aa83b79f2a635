/*
 * Holds business messages shared during one request; Guice keeps a single instance per request
 * scope.
 */
package jp.co.ixdenix.swak.web.message;

import com.google.inject.servlet.RequestScoped;

import jp.co.ixdenix.swak.bizinfr.message.Messages;

/**
 * リクエストで共通して利用する業務用メッセージ
 *
 */
@RequestScoped
public class RequestMessages extends Messages {

	private static final long serialVersionUID = 7295669754330685412L;

}
