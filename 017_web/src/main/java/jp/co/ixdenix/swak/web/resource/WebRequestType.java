/*
 * Holds, for each request, the kind of request being handled; it reads OTHER until setType stores
 * another value.
 */
package jp.co.ixdenix.swak.web.resource;

import com.google.inject.servlet.RequestScoped;

/**
 * リクエストの種別を保持するクラスです。<br>
 * 種別を設定しないリクエストは {@link WebRequestTypes#OTHER} となります。
 */
@RequestScoped
public class WebRequestType {

	/**
	 * リクエスト種別
	 */
	public enum WebRequestTypes {
		/** オンライン（イベントハンドラへのリクエスト） */
		ONLINE,
		/** REST */
		REST,
		/** REST / オンライン以外 */
		OTHER
	}

	private WebRequestTypes type = WebRequestTypes.OTHER;

	public WebRequestTypes getType() {
		return type;
	}

	/**
	 * A null argument is stored as is, and getType then returns null.
	 */
	public void setType(final WebRequestTypes type) {
		this.type = type;
	}
}
