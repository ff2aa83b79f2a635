/*
 * Tracks which HTTP session IDs belong to which user and which IDs have been discarded, so a
 * user's other sessions can be forced out. The default implementation is a singleton whose two
 * collections are shared by all requests and guarded by synchronizing every method. Register runs
 * after a successful login, the two discard methods mark sessions, clear forgets one session ID,
 * and touch checks the current request's session and logs it out automatically when its ID is in
 * the discarded set. The Nop variant keeps no state and always reports the session as valid.
 */
package jp.co.ixdenix.swak.web.auth;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.inject.ImplementedBy;

import java.util.Set;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.ixdenix.swak.auth.Credentials;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.util.string.StringUtil;
import jp.co.ixdenix.swak.web.filter.RequestLogFilter;

import org.slf4j.Logger;

/**
 * ユーザとセッションIDの関連付けを管理します。
 * 
 */
@ImplementedBy(UserSessionManager.Default.class)
public interface UserSessionManager {
    
    /** 重複ログイン許可状態を示す Credentials 情報キー。 */
    public static final String DPCT_LOGIN_INFOKEY = "duplicateLogin";
    
    /**
     * {@link UserSessionManager} のデフォルト実装です。
     */
    @Singleton
    class Default implements UserSessionManager {
        
        /** ロガー。 */
        private static final Logger log = LoggerFactory.getLogger(Default.class);
        
        /** ユーザとセッションIDを関連付けたマップ。 */
        private Multimap<String, String> userSessionMap = HashMultimap.create();
        
        /** 無効化されたセッションIDの一覧。 */
        private Set<String> discardedSessionSet = Sets.newHashSet();
        
        /**
         * {@inheritDoc} 重複ログインが許可されていない場合、指定ユーザIDの既存セッションIDを無効化されたセッションIDの一覧に加える。
         */
        @Override
        public synchronized void register() {
            
            Credentials credentials = SWAKInjector.getInstance(Credentials.class);
            // A missing entry stops registration with IllegalStateException before any state
            // changes; a value that is not a Boolean fails the cast.
            Boolean dcptLogin = (Boolean) credentials.getInfo(DPCT_LOGIN_INFOKEY);
            if (dcptLogin == null) {
                throw new IllegalStateException("Credentials には info['duplicateLogin'] プロパティーが必要です。");
            }
            
            // Checked before either collection is touched, so a failed registration leaves both
            // unchanged.
            HttpSession session = SWAKInjector.getInstance(HttpSession.class);
            if (session == null) {
                throw new IllegalStateException("HttpSession が無効です。");
            }
            
            log.trace("■■ @{}.register() 前 - sessions : {}, discarded : {}",
                    Integer.toHexString(hashCode()),
                    userSessionMap,
                    discardedSessionSet);
            
            // Without duplicate login, each session already registered for this user becomes
            // discarded; e.g. user u with sessions A and B logging in from C leaves the map as
            // {u=[C]} and the discarded set as {A, B}. addAll must come before removeAll, because
            // get returns a live view that removeAll empties.
            if (!dcptLogin) {
                // 重複ログイン設定時は無効化を行わない.
                discardedSessionSet.addAll(userSessionMap.get(credentials.getUsername()));
                userSessionMap.removeAll(credentials.getUsername());
            }
            
            // HashMultimap keeps one entry for a repeated (user, session ID) pair, so registering
            // the same session twice adds nothing.
            userSessionMap.put(credentials.getUsername(), session.getId());
            
            // 既存の場合、処理後に自分自身の無効化状態を解除.
            discardedSessionSet.remove(session.getId());
            
            log.trace("■■ @{}.register() 後 - sessions : {}, discarded : {}",
                    Integer.toHexString(hashCode()),
                    userSessionMap,
                    discardedSessionSet);
        }
        
        /**
         * {@inheritDoc} 呼び出したセッションIDを無効化されたセッションIDの一覧に追加する。 セッションが無効の場合は、例外を送出する。
         */
        @Override
        public synchronized void discard() {
            // Credentials supplies the user name whose link to this session is removed; the
            // session ID goes into the discarded set even if it was never registered.
            Credentials credentials = SWAKInjector.getInstance(Credentials.class);
            HttpSession session = SWAKInjector.getInstance(HttpSession.class);
            if (session == null) {
                throw new IllegalStateException("既に HttpSession は無効化されています。");
            }
            
            log.trace("■■ @{}.discard() 前 - sessions : {}, discarded : {}",
                    Integer.toHexString(hashCode()),
                    userSessionMap,
                    discardedSessionSet);
            
            discardedSessionSet.add(session.getId());
            userSessionMap.remove(credentials.getUsername(), session.getId());
            
            log.trace("■■ @{}.discard() 後 - sessions : {}, discarded : {}",
                    Integer.toHexString(hashCode()),
                    userSessionMap,
                    discardedSessionSet);
        }
        
        /**
         * 例外的に指定ユーザIDに紐づくセッションIDを、全て無効化されたセッションIDとして登録する。
         */
        @Override
        public synchronized void discard(String user) {
            log.trace("■■ @{}.discard({}) 前 - sessions : {}, discarded : {}",
                    Integer.toHexString(hashCode()),
                    StringUtil.quote(user),
                    userSessionMap,
                    discardedSessionSet);
            
            // get returns an empty view for an unknown user, so discarding a user with no sessions
            // changes nothing; it must run before removeAll empties that view.
            discardedSessionSet.addAll(userSessionMap.get(user));
            userSessionMap.removeAll(user);
            
            log.trace("■■ @{}.discard({}) 後 - sessions : {}, discarded : {}",
                    Integer.toHexString(hashCode()),
                    StringUtil.quote(user),
                    userSessionMap,
                    discardedSessionSet);
        }
        
        /**
         * この実装では、無条件で、引数から検索される指定セッションIDに対応付くすべてのユーザ情報を削除する。
         */
        @Override
        public synchronized void clear(String sessionId) {
            log.trace("■■ @{}.clear({}) 前 - sessions : {}, discarded : {}",
                    Integer.toHexString(hashCode()),
                    StringUtil.quote(sessionId),
                    userSessionMap,
                    discardedSessionSet);
            
            // Removing through the values view drops the ID under every user it is mapped to, and
            // it also leaves the discarded set, so nothing about that ID remains.
            userSessionMap.values().removeAll(Sets.newHashSet(sessionId));
            discardedSessionSet.remove(sessionId);
            
            log.trace("■■ @{}.clear({}) 後 - sessions : {}, discarded : {}",
                    Integer.toHexString(hashCode()),
                    StringUtil.quote(sessionId),
                    userSessionMap,
                    discardedSessionSet);
        }
        
        /**
         * セッションが無効化済みのセッションIDの一覧に含まれている場合は、自動ログアウトを行い、suppressError が false なら例外を送出する。
         */
        @Override
        public synchronized boolean touch(boolean suppressError) throws DiscardedUserSessionException {
            // getSession(false) does not create a session; a request without one has nothing that
            // could be discarded and counts as valid.
            HttpSession session = SWAKInjector.getInstance(HttpServletRequest.class).getSession(false);
            if (session == null) {
                return true;
            }
            
            log.trace("■■ @{}.touch({}) 前 - currentSession : {}, sessions : {}, discarded : {}",
                    Integer.toHexString(hashCode()),
                    suppressError,
                    session.getId(),
                    userSessionMap,
                    discardedSessionSet);
            
            try {
                if (discardedSessionSet.contains(session.getId())) {
                    
                    // logoutAuto runs while this instance's lock is held and ends the login
                    // without invalidating the session.
                    SWAKInjector.getInstance(LoginManager.class).logoutAuto();
                    
                    if (!suppressError) {
                        
                        // The request log is marked as a logic exception with this exception's
                        // forward name before the exception breaks off normal page flow.
                        RequestLogFilter.RequestLogProps props = SWAKInjector.getInstance(RequestLogFilter.RequestLogProps.class);
                        props.setResultCode(RequestLogFilter.RequestResultCode.LogicException);
                        props.setForwardName("Exception:DiscardedUserSessionException");
                        throw new DiscardedUserSessionException();
                    }
                    // With suppressError true the caller gets false and decides what to do.
                    return false;
                } else {
                    return true;
                }
            } finally {
                // The finally block logs the state after the check whether the method returns or
                // throws.
                log.trace("■■ @{}.touch({}) 後 - currentSession : {}, sessions : {}, discarded : {}",
                        Integer.toHexString(hashCode()),
                        suppressError,
                        session.getId(),
                        userSessionMap,
                        discardedSessionSet);
            }
        }
    }
    
    /**
     * {@link UserSessionManager} のノーオペレーション実装です。
     */
    @Singleton
    public final class Nop implements UserSessionManager {
        @Override
        public void register() {
        }
        @Override
        public void discard() {
        }
        @Override
        public void discard(String user) {
        }
        @Override
        public void clear(String sessionId) {
        }
        @Override
        public boolean touch(boolean suppressError) {
            // Always valid, so DiscardedUserSessionException never arises with this
            // implementation.
            return true;
        }
    }
    
    /**
     * ユーザのセッションを登録します。
     */
    void register();
    
    /**
     * 現在のセッションを無効化します。
     */
    void discard();
    
    /**
     * 指定ユーザのセッションを無効化します。<br>
     * 
     * @param user ユーザ
     */
    void discard(String user);
    
    /**
     * セッションID に対するすべての情報を破棄します。 この実装では、無条件で、指定セッションIDに対応付くすべてのユーザ情報を削除する。
     * 
     * @param sessionId セッションID。
     */
    void clear(String sessionId);
    
    /**
     * 現在のリクエストのセッションが無効化されたセッションでないかを検査します。
     * 
     * @param suppressError trueの場合、セッション整合性違反が存在する場合でも例外を送出しない。
     * @throws DiscardedUserSessionException セッション整合性違反が存在する場合。
     * @return セッション整合性が正しい場合は true、正しくない場合は false を返します。
     */
    boolean touch(boolean suppressError) throws DiscardedUserSessionException;
}
