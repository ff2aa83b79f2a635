/*
 * Fills the access-log properties IP address, session ID and request ID from the current HTTP
 * request and session, which collect() looks up through SWAKInjector on each call; props() reports
 * that same set of three properties.
 */
package jp.co.ixdenix.swak.webservice.accesslog;

import com.google.common.collect.Sets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.ixdenix.swak.core.accesslog.AccessLogProp;
import jp.co.ixdenix.swak.core.accesslog.AccessLogPropCollector;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * プロパティ収集クラス.<br>
 *
 */
public class AccessLogWebServicePropCollector implements AccessLogPropCollector {

    /**
     * Guava hash set, so the iteration order of the three properties is not defined; props()
     * returns this same instance every time.
     */
    private static final Iterable<AccessLogProp> props =
            Sets.newHashSet(AccessLogProp.IpAddress, AccessLogProp.RequestId,
                    AccessLogProp.SessionId);

    /* (非 Javadoc)
     * @see jp.co.ixdenix.swak.core.accesslog.AccessLogPropCollector#props()
     */
    @Override
    public Iterable<AccessLogProp> props() {
        return props;
    }

    /* (非 Javadoc)
     * @see jp.co.ixdenix.swak.core.accesslog.AccessLogPropCollector#collect()
     */
    @Override
    public void collect() {
        String ipAddress = "(none)";
        String sessionId = "(none)";
        String requestId = "(none)";

        HttpServletRequest request = SWAKInjector.getInstance(HttpServletRequest.class);
        HttpSession session = SWAKInjector.getInstance(HttpSession.class);

        ipAddress = request.getRemoteAddr();
        sessionId = session.getId();
        // Hexadecimal form of the request object's hashCode, so 255 becomes "ff"; an int hash need
        // not be unique across requests.
        requestId = Integer.toHexString(request.hashCode());

        AccessLogProp.IpAddress.set(ipAddress);
        AccessLogProp.SessionId.set(sessionId);
        AccessLogProp.RequestId.set(requestId);
    }
}
