/*
 * Holds the password and account policy settings that SecurityPolicy reads, as a bean filled from
 * security-policy-config.xml. The public static instance is created when the class initializes, by
 * handing the stream ConfigFile returns for that name to XMLResourceUtil, and SecurityPolicy reads
 * only that instance. Numeric limits default to 0, which SecurityPolicy treats as disabled, and
 * each message field is the text given to InvalidPasswordException for its rule, with the limit
 * attached as an argument named after the limit field.
 */
package jp.co.ixdenix.swak.util.security;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;

@Singleton
public class SecurityPolicyConfig {

    private static final String configFileName = "security-policy-config.xml";

    /**
     * Created once when the class initializes; SecurityPolicy copies this reference into its own
     * static field.
     */
    public static final SecurityPolicyConfig instance =
            XMLResourceUtil.getXMLResource(
                    ConfigFile.getConfigFileStream(configFileName), SecurityPolicyConfig.class);

    /**
     * XMLSerializer用に使用。
     */
    @Deprecated
    public SecurityPolicyConfig() {}

    /**
     * Minimum password length; the check is skipped at 0 or below.
     */
    private int passwordMinsize = 0;
    /**
     * Message for a too-short password, sent with argument passwordMinsize.
     */
    private String passwordMinsizeMessage = null;

    /**
     * Maximum length; 0 means no upper bound.
     */
    private int passwordMaxsize = 0;
    private String passwordMaxsizeMessage = null;

    /**
     * Minimum count of digits 0 to 9.
     */
    private int passwordRequiredNumeric = 0;
    private String passwordRequiredNumericMessage = null;

    /**
     * Minimum count of ASCII letters of either case, checked before the per-case minimums.
     */
    private int passwordRequiredAlpha = 0;
    private String passwordRequiredAlphaMessage = null;

    /**
     * Minimum count of letters A to Z.
     */
    private int passwordRequiredAlphacapital = 0;
    private String passwordRequiredAlphacapitalMessage = null;

    /**
     * Minimum count of letters a to z.
     */
    private int passwordRequiredAlphasmall = 0;
    private String passwordRequiredAlphasmallMessage = null;

    /**
     * Minimum count of characters from SecurityPolicy's symbol set of space and ASCII punctuation.
     */
    private int passwordRequiredSymbol = 0;
    private String passwordRequiredSymbolMessage = null;

    /**
     * Minimum number of distinct characters; "aabb" has 2.
     */
    private int passwordRequiredSyurui = 0;
    private String passwordRequiredSyuruiMessage = null;

    /**
     * A run of this many equal characters in a row is rejected, so 3 accepts "aab" but rejects
     * "aaab".
     */
    private int passwordRenzokuDouitu = 0;
    private String passwordRenzokuDouituMessage = null;

    /**
     * When true, a password containing the user id, ignoring case, is rejected; its message gets
     * no argument.
     */
    private boolean passwordUserIdForbid = false;
    private String passwordUserIdForbidMessage = null;

    /**
     * When false, encryptPassword returns the password as it is.
     */
    private boolean passwordMessagedigest = false;
    /**
     * Any MessageDigest algorithm name; an unknown one fails every encryptPassword call with
     * SecurityPolicyConfigException.
     */
    private String passwordMessagedigestAlgorithm = "MD5";

    /**
     * How many leading entries of the history list are compared; 0 disables the history check.
     */
    private int passwordMaxrireki = 0;
    private String passwordRirekiDuplicationMessage = null;

    /**
     * Returned by SecurityPolicy.getLockoutCount and not used by checkPassword.
     */
    private int lockoutCount = 0;

    /**
     * Period text such as "90 days" or "1 years 6 months", parsed once into days by
     * SecurityPolicy; null or empty gives 0.
     */
    private String passwordYuukoukikan = null;

    public int getPasswordMinsize() {

        return passwordMinsize;
    }

    /**
     * Setters serve the XML binding that fills instance; a value changed at runtime takes effect
     * on the next checkPassword or encryptPassword call.
     */
    public void setPasswordMinsize(final int pPasswordMinsize) {

        passwordMinsize = pPasswordMinsize;
    }

    public String getPasswordMinsizeMessage() {

        return passwordMinsizeMessage;

    }

    public void setPasswordMinsizeMessage(final String pPasswordMinsizeMessage) {

        passwordMinsizeMessage = pPasswordMinsizeMessage;
    }

    public int getPasswordMaxsize() {

        return passwordMaxsize;

    }

    public void setPasswordMaxsize(final int pPasswordMaxsize) {

        passwordMaxsize = pPasswordMaxsize;
    }

    public String getPasswordMaxsizeMessage() {

        return passwordMaxsizeMessage;
    }

    public void setPasswordMaxsizeMessage(final String pPasswordMaxsizeMessage) {

        passwordMaxsizeMessage = pPasswordMaxsizeMessage;
    }

    public int getPasswordRequiredNumeric() {

        return passwordRequiredNumeric;
    }

    public void setPasswordRequiredNumeric(final int pPasswordRequiredNumeric) {

        passwordRequiredNumeric = pPasswordRequiredNumeric;
    }

    public String getPasswordRequiredNumericMessage() {

        return passwordRequiredNumericMessage;
    }

    public void setPasswordRequiredNumericMessage(final String pPasswordRequiredNumericMessage) {

        passwordRequiredNumericMessage = pPasswordRequiredNumericMessage;
    }

    public int getPasswordRequiredAlpha() {

        return passwordRequiredAlpha;
    }

    public void setPasswordRequiredAlpha(final int pPasswordRequiredAlpha) {

        passwordRequiredAlpha = pPasswordRequiredAlpha;
    }

    public String getPasswordRequiredAlphaMessage() {

        return passwordRequiredAlphaMessage;
    }

    public void setPasswordRequiredAlphaMessage(final String pPasswordRequiredAlphaMessage) {

        passwordRequiredAlphaMessage = pPasswordRequiredAlphaMessage;
    }

    public int getPasswordRequiredAlphacapital() {

        return passwordRequiredAlphacapital;
    }

    public void setPasswordRequiredAlphacapital(final int pPasswordRequiredAlphacapital) {

        passwordRequiredAlphacapital = pPasswordRequiredAlphacapital;
    }

    public String getPasswordRequiredAlphacapitalMessage() {

        return passwordRequiredAlphacapitalMessage;
    }

    public void setPasswordRequiredAlphacapitalMessage(
            final String pPasswordRequiredAlphacapitalMessage) {

        passwordRequiredAlphacapitalMessage = pPasswordRequiredAlphacapitalMessage;
    }

    public int getPasswordRequiredAlphasmall() {

        return passwordRequiredAlphasmall;
    }

    public void setPasswordRequiredAlphasmall(final int pPasswordRequiredAlphasmall) {

        passwordRequiredAlphasmall = pPasswordRequiredAlphasmall;
    }

    public String getPasswordRequiredAlphasmallMessage() {

        return passwordRequiredAlphasmallMessage;
    }

    public void setPasswordRequiredAlphasmallMessage(
            final String pPasswordRequiredAlphasmallMessage) {

        passwordRequiredAlphasmallMessage = pPasswordRequiredAlphasmallMessage;
    }

    public int getPasswordRequiredSymbol() {

        return passwordRequiredSymbol;
    }

    public void setPasswordRequiredSymbol(final int pPasswordRequiredSymbol) {

        passwordRequiredSymbol = pPasswordRequiredSymbol;
    }

    public String getPasswordRequiredSymbolMessage() {

        return passwordRequiredSymbolMessage;
    }

    public void setPasswordRequiredSymbolMessage(final String pPasswordRequiredSymbolMessage) {

        passwordRequiredSymbolMessage = pPasswordRequiredSymbolMessage;
    }

    public int getPasswordRequiredSyurui() {

        return passwordRequiredSyurui;
    }

    public void setPasswordRequiredSyurui(final int pPasswordRequiredSyurui) {

        passwordRequiredSyurui = pPasswordRequiredSyurui;
    }

    public String getPasswordRequiredSyuruiMessage() {

        return passwordRequiredSyuruiMessage;
    }

    public void setPasswordRequiredSyuruiMessage(final String pPasswordRequiredSyuruiMessage) {

        passwordRequiredSyuruiMessage = pPasswordRequiredSyuruiMessage;
    }

    public int getPasswordRenzokuDouitu() {

        return passwordRenzokuDouitu;
    }

    public void setPasswordRenzokuDouitu(final int pPasswordRenzokuDouitu) {

        passwordRenzokuDouitu = pPasswordRenzokuDouitu;
    }

    public String getPasswordRenzokuDouituMessage() {

        return passwordRenzokuDouituMessage;
    }

    public void setPasswordRenzokuDouituMessage(final String pPasswordRenzokuDouituMessage) {

        passwordRenzokuDouituMessage = pPasswordRenzokuDouituMessage;
    }

    public boolean isPasswordUserIdForbid() {

        return passwordUserIdForbid;
    }

    public void setPasswordUserIdForbid(final boolean pPasswordUserIdForbid) {

        passwordUserIdForbid = pPasswordUserIdForbid;
    }

    public String getPasswordUserIdForbidMessage() {

        return passwordUserIdForbidMessage;
    }

    public void setPasswordUserIdForbidMessage(final String pPasswordUserIdForbidMessage) {

        passwordUserIdForbidMessage = pPasswordUserIdForbidMessage;
    }

    public boolean isPasswordMessagedigest() {

        return passwordMessagedigest;
    }

    public void setPasswordMessagedigest(final boolean pPasswordMessagedigest) {

        passwordMessagedigest = pPasswordMessagedigest;
    }

    public String getPasswordMessagedigestAlgorithm() {

        return passwordMessagedigestAlgorithm;
    }

    public void setPasswordMessagedigestAlgorithm(final String pPasswordMessagedigestAlgorithm) {

        passwordMessagedigestAlgorithm = pPasswordMessagedigestAlgorithm;
    }

    public int getPasswordMaxrireki() {

        return passwordMaxrireki;
    }

    public void setPasswordMaxrireki(final int pPasswordMaxrireki) {

        passwordMaxrireki = pPasswordMaxrireki;
    }

    public String getPasswordRirekiDuplicationMessage() {

        return passwordRirekiDuplicationMessage;
    }

    public void setPasswordRirekiDuplicationMessage(
            final String pPasswordRirekiDuplicationMessage) {

        passwordRirekiDuplicationMessage = pPasswordRirekiDuplicationMessage;
    }

    public int getLockoutCount() {

        return lockoutCount;
    }

    public void setLockoutCount(final int pLockoutCount) {

        lockoutCount = pLockoutCount;
    }

    public String getPasswordYuukoukikan() {

        return passwordYuukoukikan;
    }

    /**
     * Setting this after SecurityPolicy has initialized does not change getPasswordValidPeriod,
     * which was parsed once.
     */
    public void setPasswordYuukoukikan(final String pPasswordYuukoukikan) {

        passwordYuukoukikan = pPasswordYuukoukikan;
    }
}
