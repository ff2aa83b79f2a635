/*
 * Fills the access log's SyoriUserId property with the username from the injector's Credentials.
 * props declares this as the only property the collector handles.
 */
package jp.co.ixdenix.swak.auth.accesslog;

import com.google.common.collect.Sets;

import jp.co.ixdenix.swak.auth.Credentials;
import jp.co.ixdenix.swak.core.accesslog.AccessLogProp;
import jp.co.ixdenix.swak.core.accesslog.AccessLogPropCollector;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * アクセスログプロパティコレクター
 *
 */
public class AccessLogAuthPropCollector implements AccessLogPropCollector {

    /** 認証に関するアクセスログプロパティ */
    @SuppressWarnings("unchecked")
    private static final Iterable<AccessLogProp> props = Sets.newHashSet(
            AccessLogProp.SyoriUserId);

    @Override
    public Iterable<AccessLogProp> props() {
        return props;
    }

    @Override
    public void collect() {
        Credentials credentials = null;
        try {
            credentials = SWAKInjector.getInstance(Credentials.class);
        } catch (Exception e) {
            // nop
        }
        // Any exception from the Credentials lookup is ignored, and the value then becomes
        // "nobody". A Credentials object that is found passes its username as is, even when it is
        // null.
        AccessLogProp.SyoriUserId.set(credentials == null ? "nobody" : credentials.getUsername());
    }
}
