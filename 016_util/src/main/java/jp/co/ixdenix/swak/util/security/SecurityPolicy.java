/*
 * Validates a new password against the rules in SecurityPolicyConfig, hashes passwords for history
 * comparison, and exposes the lockout and validity-period settings. checkPassword checks length
 * first, then in one pass counts character classes, distinct characters and the longest run of one
 * repeated character, then compares each count with its configured value, throwing
 * InvalidPasswordException for the first failing rule. With a user id it also rejects passwords
 * that contain the id or appear in the history the subclass supplies, compared in the form
 * encryptPassword produces.
 */
package jp.co.ixdenix.swak.util.security;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixdenix.swak.util.string.StringUtil;

public abstract class SecurityPolicy {

    /**
     * Declared before PASSWORD_VALID_PERIOD so it is already set when parsePasswordValidPeriod
     * runs during static initialization.
     */
    protected final static SecurityPolicyConfig config = SecurityPolicyConfig.instance;

    /**
     * Computed once at class initialization; an invalid setting makes that initialization fail.
     */
    private final static int PASSWORD_VALID_PERIOD = parsePasswordValidPeriod();

    /**
     * Space plus the ASCII punctuation characters; only these count toward the symbol requirement,
     * and other characters outside digits and ASCII letters count toward no class.
     */
    private static final String SYMBOL = " !\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";

    public void checkPassword(final String pPassword, final String userId) {

        // A null password is treated as empty, so it fails a positive minimum length instead of
        // throwing.
        String password = pPassword == null ? "" : pPassword;

        int checkValue = config.getPasswordMinsize();
        // Each rule below is active only when its configured value is above 0, so the default 0
        // disables it; the checks run in a fixed order and the first failure is thrown.
        if (checkValue > 0 && password.length() < checkValue) {
            throw new InvalidPasswordException(config.getPasswordMinsizeMessage())
                    .addArgument("passwordMinsize", checkValue);
        }

        checkValue = config.getPasswordMaxsize();
        if (checkValue > 0 && password.length() > checkValue) {
            throw new InvalidPasswordException(config.getPasswordMaxsizeMessage())
                    .addArgument("passwordMaxsize", checkValue);
        }

        // Distinct characters seen, compared with the Syurui setting.
        Set<Character> set = Sets.newHashSet();
        int numberCount = 0;
        int alphaCount = 0;
        int alphaCapitalCount = 0;
        int alphaSmallCount = 0;
        int symbolCount = 0;
        // duplication counts repeats of the previous character in the current run, that is, run
        // length minus one; maxDuplication keeps the largest seen.
        int maxDuplication = 0;
        int duplication = 0;
        char duplicationChar = 0;

        char c = 0;

        for (int i = 0; i < password.length(); i++) {
            c = password.charAt(i);
            set.add(c);

            if (c >= '0' && c <= '9') {
                numberCount++;
            } else if (c >= 'a' && c <= 'z') {
                alphaSmallCount++;
            } else if (c >= 'A' && c <= 'Z') {
                alphaCapitalCount++;
            } else if (SYMBOL.indexOf(c) >= 0) {
                symbolCount++;
            }

            // For "aaab" the second and third 'a' raise duplication to 2, then 'b' stores 2 in
            // maxDuplication and restarts the count at 0.
            if (duplicationChar == c) {
                duplication++;

            } else {
                if (duplication > maxDuplication) {
                    maxDuplication = duplication;

                }
                duplication = 0;
            }

            duplicationChar = c;
            // The current run is flushed on the last character too, so a run ending the password,
            // as in "pass", still gives maxDuplication 1.
            if (i + 1 == password.length()) {
                if (duplication > maxDuplication) {
                    maxDuplication = duplication;
                }
                duplication = 0;
            }
        }

        alphaCount = alphaCapitalCount + alphaSmallCount;

        checkValue = config.getPasswordRequiredNumeric();
        if (checkValue > 0 && numberCount < checkValue) {
            throw new InvalidPasswordException(config.getPasswordRequiredNumericMessage())
                    .addArgument("passwordRequiredNumeric", checkValue);
        }

        checkValue = config.getPasswordRequiredAlpha();
        if (checkValue > 0 && alphaCount < checkValue) {
            throw new InvalidPasswordException(config.getPasswordRequiredAlphaMessage())
                    .addArgument("passwordRequiredAlpha", checkValue);
        }

        checkValue = config.getPasswordRequiredAlphacapital();
        if (checkValue > 0 && alphaCapitalCount < checkValue) {
            throw new InvalidPasswordException(config.getPasswordRequiredAlphacapitalMessage())
                    .addArgument("passwordRequiredAlphacapital", checkValue);
        }

        checkValue = config.getPasswordRequiredAlphasmall();
        if (checkValue > 0 && alphaSmallCount < checkValue) {
            throw new InvalidPasswordException(config.getPasswordRequiredAlphasmallMessage())
                    .addArgument("passwordRequiredAlphasmall", checkValue);
        }

        checkValue = config.getPasswordRequiredSymbol();
        if (checkValue > 0 && symbolCount < checkValue) {
            throw new InvalidPasswordException(config.getPasswordRequiredSymbolMessage())
                    .addArgument("passwordRequiredSymbol", checkValue);
        }

        checkValue = config.getPasswordRequiredSyurui();
        if (checkValue > 0 && set.size() < checkValue) {
            throw new InvalidPasswordException(config.getPasswordRequiredSyuruiMessage())
                    .addArgument("passwordRequiredSyurui", checkValue);
        }

        // Turns repeats into run length, so 2 for "aaab" becomes 3 while 0 stays 0; with a limit
        // of 3, "aaab" is rejected and "aab" (run 2) passes.
        maxDuplication = (maxDuplication == 0) ? 0 : maxDuplication + 1;

        checkValue = config.getPasswordRenzokuDouitu();
        if (checkValue > 0 && maxDuplication >= checkValue) {
            throw new InvalidPasswordException(config.getPasswordRenzokuDouituMessage())
                    .addArgument("passwordRenzokuDouitu", checkValue);
        }

        // Without a user id, the user-id and history checks are skipped.
        if (Strings.isNullOrEmpty(userId)) {
            return;
        }

        if (config.isPasswordUserIdForbid()) {
            // Case-insensitive containment: user id "Bob" rejects "xxBOB1".
            String lcp = password.toLowerCase();
            String lcu = userId.toLowerCase();

            if (lcp.contains(lcu)) {
                throw new InvalidPasswordException(config.getPasswordUserIdForbidMessage());
            }
        }

        if (config.getPasswordMaxrireki() > 0) {
            // Only the first getPasswordMaxrireki entries are searched and a null history passes;
            // an entry matches only when it is stored in the form encryptPassword returns for this
            // user id.
            Iterable<String> passwordRireki = getPasswordRireki(userId);
            if (passwordRireki != null
                    && Iterables.contains(
                            Iterables.limit(passwordRireki, config.getPasswordMaxrireki()),
                            encryptPassword(userId, password))) {
                throw new InvalidPasswordException(config.getPasswordRirekiDuplicationMessage())
                        .addArgument("passwordMaxrireki", config.getPasswordMaxrireki());
            }
        }
    }

    /**
     * Returns the password unchanged when digesting is off; otherwise XORs the shorter UTF-8 byte
     * array of id and password into the start of the longer one and returns the hex digest of that
     * longer array.
     */
    public String encryptPassword(final String uid, final String password) {

        if (!config.isPasswordMessagedigest()) { return password; }

        MessageDigest md = null;
        try {
            // The algorithm is looked up on every call, so a bad name fails here as
            // SecurityPolicyConfigException rather than at startup.
            md = MessageDigest.getInstance(config.getPasswordMessagedigestAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityPolicyConfigException("invalid message-digest algorithm.", e);
        }

        byte[] uiBytes = uid.getBytes(Charsets.UTF_8);
        byte[] pwBytes = password.getBytes(Charsets.UTF_8);

        // Swapping makes pwBytes the longer array so the loop stays in bounds; e.g. id "abc" with
        // password "xy" XORs "xy" into the first two bytes of "abc". getBytes returns new arrays,
        // so the strings are untouched.
        if (uiBytes.length > pwBytes.length) {
            byte[] tmp = uiBytes;
            uiBytes = pwBytes;
            pwBytes = tmp;
        }

        for (int i = 0; i < uiBytes.length; i++) {
            pwBytes[i] = (byte) (pwBytes[i] ^ uiBytes[i]);
        }

        return StringUtil.toHexString(
                md.digest(pwBytes));
    }

    public int getLockoutCount() {

        return config.getLockoutCount();
    }

    /**
     * A number of days, or 0 when no period is configured.
     */
    public int getPasswordValidPeriod() {

        return PASSWORD_VALID_PERIOD;
    }

    /**
     * Supplies the user's stored password history; checkPassword treats null as no history.
     */
    protected abstract List<String> getPasswordRireki(final String userId);

    /**
     * Sums every number-unit pair in passwordYuukoukikan, counting a year as 365 days and a month
     * as 30, ignoring case and allowing optional space: "1 years 2 months" gives 365 + 60 = 425.
     * Only the plural unit words match, and unmatched text is ignored.
     */
    private static int parsePasswordValidPeriod() {

        String yuukoukikan = config.getPasswordYuukoukikan();
        if (Strings.isNullOrEmpty(yuukoukikan)) { return 0; }

        int days = 0;

        Pattern ptn = Pattern.compile("(\\d+)\\s*(years|months|days)", Pattern.CASE_INSENSITIVE);

        Matcher matcher = ptn.matcher(yuukoukikan);

        while (matcher.find()) {
            if ("years".equalsIgnoreCase(matcher.group(2))) {
                days += Integer.parseInt(matcher.group(1)) * 365;
            } else if ("months".equalsIgnoreCase(matcher.group(2))) {
                days += Integer.parseInt(matcher.group(1)) * 30;
            } else {
                days += Integer.parseInt(matcher.group(1));
            }
        }

        // A non-empty setting with no matches, or only zeros, is rejected.
        if (days == 0) { throw new SecurityPolicyConfigException("invalid passwordYuukoukikan."); }
        return days;
    }
}
