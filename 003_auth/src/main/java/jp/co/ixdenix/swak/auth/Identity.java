/*
 * Holds one session's login state: the JAAS Subject, the chosen Principal, and the Credentials
 * taken from the injector. login, quietLogin and tryLogin all lead to authenticate, which replaces
 * the Subject and builds a LoginContext over it. It then runs preAuthenticate, the JAAS login and
 * postAuthenticate, in that order. Roles are stored as Role members of a RoleGroup named
 * ROLES_GROUP inside the Subject; hasRole, checkRole and checkRoles read them. The JAAS config
 * name and the security switch are static, so they apply to every Identity at once.
 */
package jp.co.ixdenix.swak.auth;

import com.google.inject.ConfigurationException;
import com.google.inject.servlet.SessionScoped;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import jp.co.ixdenix.swak.core.accesslog.AccessLog;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

/**
 * 認証情報を保持するSWAKコンポーネント
 *
 */
@SessionScoped
public class Identity implements Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = 20121107L;

    /** ROLES_GROUP */
    public static final String ROLES_GROUP = "swak-roles";

    /** logger */
    private static final Logger logger = LoggerFactory
            .getLogger(Identity.class);

    /** Name of the jaas config */
    private static String jaasConfigName = null;

    /**
     * Is security enabled?
     */
    private static boolean securityEnabled = true;

    /**
     * The user's credentials
     */
    private Credentials credentials;

    /**
     * Set only by postAuthenticate, and cleared by authenticate and unAuthenticate; a non-null
     * value is what isLoggedIn means.
     */
    private Principal principal;

    private Subject subject;

    /**
     * Roles passed to addRole while nobody is logged in. preAuthenticate empties this list, so
     * only roles added during the JAAS login itself reach the subject in postAuthenticate.
     */
    private List<String> preAuthenticationRoles = new ArrayList<String>();

    /**
     * True only while authenticate(LoginContext) runs; tryLogin checks it, so a role check made
     * during login does not start a nested login.
     */
    private boolean authenticating = false;

    /**
     * コンストラクタ
     */
    public Identity() {
        super();
        subject = new Subject();
        if (credentials == null) {
            credentials = SWAKInjector.getInstance(Credentials.class);
        }
    }

    public static boolean isSecurityEnabled() {
        return securityEnabled;
    }

    public static void setSecurityEnabled(final boolean value) {
        Identity.securityEnabled = value;
    }

    /**
     * JAASコンフィグ名称を取得します。
     *
     * @return JAASコンフィグ名称
     */
    public static String getJaasConfigName() {
        return jaasConfigName;
    }

    /**
     * JAASコンフィグ名称を設定します。
     *
     * @param jaasConfigNm JAASコンフィグ名称
     */
    public static void setJaasConfigName(final String jaasConfigNm) {
        Identity.jaasConfigName = jaasConfigNm;
    }

    public static Identity instance() {
        return SWAKInjector.getInstance(Identity.class);
    }

    public boolean isLoggedIn() {
        return getPrincipal() != null;
    }

    public boolean tryLogin() {
        // Skipped when already logged in, when a login is in progress, or when no credentials are
        // set; the return value is the login state afterwards.
        if (!authenticating && getPrincipal() == null && credentials.isSet()) {
            quietLogin();
        }
        return isLoggedIn();
    }

    public Principal getPrincipal() {
        return principal;
    }

    public Subject getSubject() {
        return subject;
    }

    public boolean login() {
        try {
            if (isLoggedIn()) {
                return true;
            } else {
                authenticate();
                if (isLoggedIn()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Login successful for: " + getCredentials().getUsername());
                    }
                    return true;
                } else {
                    // A login that ends without a principal is handled like a JAAS failure, so
                    // both paths invalidate the credentials and return false.
                    throw new LoginException();
                }
            }
        } catch (LoginException ex) {
            credentials.invalidate();
            if (logger.isDebugEnabled()) {
                logger.debug("Login failed for: " + getCredentials().getUsername(), ex);
            }
        }

        return false;
    }

    public void quietLogin() {
        try {
            if (!isLoggedIn() && credentials.isSet()) {
                authenticate();
            }
        } catch (LoginException ex) {
            credentials.invalidate();
        }
    }

    /**
     *
     * @throws LoginException LoginException
     */
    public synchronized void authenticate() throws LoginException {
        // Does nothing when already logged in, or when the credentials report isInvalid(), which
        // the failure paths of login and quietLogin request through invalidate().
        if (!isLoggedIn() && !credentials.isInvalid()) {
            principal = null;
            // The fresh Subject must be in place before getLoginContext runs, because the
            // LoginContext is built over getSubject() and the login fills that object with
            // principals.
            subject = new Subject();
            authenticate(getLoginContext());
        }
    }

    protected void authenticate(final LoginContext loginContext) throws LoginException {
        try {
            authenticating = true;
            preAuthenticate();
            loginContext.login();
            postAuthenticate();
        } finally {
            // Runs on success and failure alike, so the password is dropped after every attempt
            // and the reentrancy flag is always reset.
            credentials.setPassword(null);
            authenticating = false;
        }
    }

    protected void preAuthenticate() {
        preAuthenticationRoles.clear();
    }

    protected void postAuthenticate() {

        // Grab the first principal
        for (Principal p : getSubject().getPrincipals()) {
            // The first principal that is not a RoleGroup becomes the user principal; when there
            // are several, the Subject set's iteration order decides which one.
            if (!(p instanceof RoleGroup) && principal == null) {
                principal = p;
                break;
            }
        }

        // Now deal with Roles/Groups
        if (!preAuthenticationRoles.isEmpty()) {
            // Queued roles are applied only if a principal was found. Otherwise they stay queued
            // until the next preAuthenticate clears them.
            if (isLoggedIn()) { // In case Log failed
                for (java.lang.String role : preAuthenticationRoles) {
                    this.addRole(role);
                }
                preAuthenticationRoles.clear();
            }
        }

        // Without a principal, the username update and the Authenticator hook are skipped, and
        // login then reports failure.
        if (principal == null) {
            return;
        }

        // principal name is the username
        credentials.setUsername(principal.getName());
        // Don't save password, it is no longer needed
        credentials.setPassword(null);

        // postAuthenticateイベントを上げる
        try {
            // The Authenticator bound by SWAKAuthModule gets its postAuthenticate call last; if
            // none is bound, Guice's ConfigurationException is ignored.
            Authenticator auth = SWAKInjector.getInstance(Authenticator.class);
            auth.postAuthenticate();
        } catch (ConfigurationException e) {
            // nop
        }

    }

    public void unAuthenticate() {
        principal = null;
        subject = new Subject();
        credentials.clear();
    }

    protected LoginContext getLoginContext() throws LoginException {
        // A set config name is resolved through the JVM-wide JAAS Configuration. Otherwise the
        // swak-default entry is read from Configuration.instance().
        if (getJaasConfigName() != null) {
            return new LoginContext(getJaasConfigName(), getSubject(),
                    credentials.createCallbackHandler());
        } else {
            return new LoginContext(
                    Configuration.DEFAULT_JAAS_CONFIG_NAME,
                    getSubject(),
                    credentials.createCallbackHandler(),
                    Configuration.instance());
        }
    }

    public void logout() {
        if (isLoggedIn()) {
            unAuthenticate();

            // The session is invalidated only after the login state is cleared, and only when
            // someone was logged in.
            Session.getInstance().invalidate();
        }
    }

    public boolean hasRole(final String role) {
        // With security disabled every role check passes, so checkRole and checkRoles never throw.
        if (!securityEnabled) {
            return true;
        } else {
            tryLogin();
            for (RoleGroup sg : getSubject().getPrincipals(RoleGroup.class)) {
                if (ROLES_GROUP.equals(sg.getName())) {
                    // Only the first group named ROLES_GROUP is consulted; if there is no such
                    // group, the user has no roles.
                    return sg.isMember(new Role(role));
                }
            }
            return false;
        }
    }

    /**
     * Add a role to the subject
     */
    public boolean addRole(final String role) {
        if (role == null || "".equals(role)) {
            return false;
        } else {
            if (!isLoggedIn()) {
                //if we're not yet logged in then we'll just remember the role
                //and try to add it later
                preAuthenticationRoles.add(role);
                // Returns false even though the role was queued for the next login.
                return false;
            } else {
                for (RoleGroup sg : getSubject().getPrincipals(RoleGroup.class)) {
                    if (ROLES_GROUP.equals(sg.getName())) {
                        return sg.addMember(new Role(role));
                    }
                }
                // Create roles group if it doesn't exist
                RoleGroup roleGroup = new RoleGroup(ROLES_GROUP);
                roleGroup.addMember(new Role(role));
                getSubject().getPrincipals().add(roleGroup);
                return true;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void removeRole(final String role) {
        for (RoleGroup sg : getSubject().getPrincipals(RoleGroup.class)) {
            if (ROLES_GROUP.equals(sg.getName())) {
                Enumeration<? extends Principal> e = sg.members();
                while (e.hasMoreElements()) {
                    Principal member = (Principal) e.nextElement();
                    // Matches by name and removes only the first match in each ROLES_GROUP group;
                    // an unknown role changes nothing.
                    if (member.getName().equals(role)) {
                        sg.removeMember(member);
                        break;
                    }
                }
            }
        }
    }

    public void checkRole(final String role) {
        tryLogin();
        // A failed check throws NotLoggedInException when there is no principal; otherwise it
        // writes an access-log entry and throws AuthorizationException.
        if (!hasRole(role)) {
            if (!isLoggedIn()) {
                throw new NotLoggedInException();
            } else {
                AccessLog.AuthViolation.log();
                throw new AuthorizationException(String.format("Authorization check failed for role [%s]", role));
            }
        }
    }

    public void checkRoles(final String[] roles) {
        if (roles == null || roles.length == 0) {
            throw new IllegalStateException("the roles is empty.");
        }
        tryLogin();
        // The roles are alternatives: holding any one of them passes the check.
        for (String role : roles) {
            if (hasRole(role)) {
                return;
            }
        }
        if (!isLoggedIn()) {
            throw new NotLoggedInException();
        } else {
            final StringBuilder sb = new StringBuilder();
            for (String role : roles) {
                sb.append(role).append(", ");
            }
            // Drops the trailing comma and space: {admin, user} gives "admin, user, " and then
            // "admin, user". The non-empty check above guarantees there are at least two
            // characters to remove.
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
            AccessLog.AuthViolation.log();
            throw new AuthorizationException(String.format("Authorization check failed for role [%s]",
                    sb.toString()));
        }
    }

    public Credentials getCredentials() {
        return credentials;
    }
}
