/*
 * Sets five access-log properties for the current web request. collect reads the session, request
 * and request type from SWAKInjector and keeps "(none)" for any field a failure leaves unread. It
 * then sets IpAddress, SessionId and RequestId, and picks one of three protected setters by
 * request type to fill ActionId and EventId. Subclasses can override those setters.
 */
package jp.co.ixdenix.swak.web.accesslog;

import com.google.common.collect.Sets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.ixdenix.swak.core.accesslog.AccessLogProp;
import jp.co.ixdenix.swak.core.accesslog.AccessLogPropCollector;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.action.ActionProvider;
import jp.co.ixdenix.swak.web.resource.WebRequestType;

/**
 * Web アプリケーションでのアクセスログプロパティの収集を提供する。<br>
 */
public class AccessLogWebPropCollector implements AccessLogPropCollector {
	/**
	 * このコレクタが設定するアクセスログプロパティ: IpAddress, SessionId, RequestId, ActionId, EventId
	 */
	private static final Iterable<AccessLogProp> props = Sets.newHashSet(
			AccessLogProp.IpAddress,
			AccessLogProp.SessionId,
			AccessLogProp.RequestId,
			AccessLogProp.ActionId,
			AccessLogProp.EventId);

	/**
	 * @return {@link #props}
	 */
	public Iterable<AccessLogProp> props() {
		return props;
	}

	/**
	 * IpAddress, SessionId, RequestId を {@link HttpServletRequest} / {@link HttpSession} から取得する。<br>
	 * ActionId, EventId はリクエストのタイプに従って収集する。<br>
	 */
	public void collect() {
		String ipAddress = "(none)";
		String sessionId = "(none)";
		String requestId = "(none)";
		HttpServletRequest request = null;
		HttpSession session = null;
		WebRequestType webRequestType = null;
		try {
			// Lookups run in this order, so a failure on the session lookup also leaves the
			// request and request type null and leads to setPropOther. A failure in getId or
			// getRemoteAddr still keeps the request type fetched before it.
			session = SWAKInjector.getInstance(HttpSession.class);
        	request = SWAKInjector.getInstance(HttpServletRequest.class);
        	webRequestType = SWAKInjector.getInstance(WebRequestType.class);
        	// HTTP リクエストが存在しない場合は例外となり、既定値 "(none)" のままとなる
        	sessionId = session.getId();
        	ipAddress = request.getRemoteAddr();
        	// The request object's hash code in hex, e.g. a hash code of 255 gives "ff".
        	requestId = Integer.toHexString(request.hashCode());
        } catch (Exception e) {
        }
		AccessLogProp.IpAddress.set(ipAddress);
		AccessLogProp.SessionId.set(sessionId);
		AccessLogProp.RequestId.set(requestId);
		// リクエストタイプの判定をしてプロパティ値を収集する
		if(webRequestType != null && WebRequestType.WebRequestTypes.ONLINE.equals(webRequestType.getType())){
			setPropOnline();
		}else if(webRequestType != null && WebRequestType.WebRequestTypes.REST.equals(webRequestType.getType())){
			setPropRest();
		}else{
			setPropOther();
		}
	}

	/**
	 * オンラインリクエスト（イベントハンドラへのリクエスト）の場合のプロパティ値収集。
	 */
	protected void setPropOnline(){
		// アクセス種別の取得
		ActionProvider actionProvider = SWAKInjector.getInstance(ActionProvider.class);
		// This lookup sits outside collect's try block, so an exception here propagates to the
		// caller. A request with no resolved action class gets "(none)" for both values.
		if(actionProvider.getActionClass() != null){
			AccessLogProp.ActionId.set(actionProvider.getActionClass().getName());
			AccessLogProp.EventId.set(actionProvider.getEventName());
		}else{
			AccessLogProp.ActionId.set("(none)");
			AccessLogProp.EventId.set("(none)");
		}
	}

	/**
	 * REST リクエストの場合のプロパティ値収集
	 */
	protected void setPropRest(){
		AccessLogProp.ActionId.set("(none)");
		AccessLogProp.EventId.set("(none)");
	}

	/**
	 * REST / オンライン以外のリクエストの場合のプロパティ値収集
	 */
	protected void setPropOther(){
		AccessLogProp.ActionId.set("(none)");
		AccessLogProp.EventId.set("(none)");
	}
}
