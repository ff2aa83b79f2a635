package jp.co.ixdenix.swak.web.auth;

import javax.inject.Singleton;

/**
 * 認証チェック対象を判断します。
 *
 */
@Singleton
public class AuthCheckTarget {
    
    /**
     * 対象のURIパスがログインチェック対象かを返します。
     * 
     * @param uri URIパス
     * @return 対象の場合は true、対象外の場合は false を返します。
     */
    public boolean isTarget(String uri) {
        return !isExcludeURI(uri);
    }
    
    /**
     * 対象のURIパスがログインチェック対象外であるかを返します。
     * 
     * @param uri URIパス
     * @return 対象外の場合は true、対象の場合は false を返します。
     */
    protected boolean isExcludeURI(String uri) {
        // Only paths under "/error/" skip the login check. Subclasses may override this to exclude
        // more paths.
        return uri.startsWith("/error/");
    }
}
