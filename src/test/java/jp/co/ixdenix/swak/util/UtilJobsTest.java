/*
 * Covers util helpers one at a time. These are the injected Digester and SHA256Digester as
 * uppercase hex, reuse of a digester after a failing stream, and array equality in ObjectUtil. A
 * SecurityPolicy subclass is checked against the conv configuration, followed by message
 * templates, width and case conversion, elapsed-time text and ScheduleManager repeats. Tests share
 * only the configuration directory and the injector.
 */
package jp.co.ixdenix.swak.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.util.message.MessageBuilder;
import jp.co.ixdenix.swak.util.messagedigest.Digester;
import jp.co.ixdenix.swak.util.messagedigest.MessageDigestException;
import jp.co.ixdenix.swak.util.messagedigest.SHA256Digester;
import jp.co.ixdenix.swak.util.schedule.ScheduleManager;
import jp.co.ixdenix.swak.util.security.InvalidPasswordException;
import jp.co.ixdenix.swak.util.security.SecurityPolicy;
import jp.co.ixdenix.swak.util.string.CaseFormat;
import jp.co.ixdenix.swak.util.string.ConvertUtil;
import jp.co.ixdenix.swak.util.string.StringUtil;
import jp.co.ixdenix.swak.util.time.TimeUtil;

/**
 * Jobs of 016 util: digests, password policy, message templates, width conversion, time text and
 * scheduled tasks.
 */
public class UtilJobsTest {

    static {
        System.setProperty("swak.confdir", "src/test/resources/conv");
    }

    @Test
    public void digestsAsUpperHex() {
        // The injected default gives 40 hex digits, a 160-bit digest, while SHA256Digester gives
        // 64.
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", SWAKInjector.getInstance(Digester.class).digest("abc"));
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", new SHA256Digester().digest("abc"));
    }

    @Test
    public void digestAfterAFailedReadIsUnchanged() {
        Digester digester = new SHA256Digester();
        // The stream yields three bytes and then throws on the next read.
        InputStream failing = new SequenceInputStream(new ByteArrayInputStream("xyz".getBytes()), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        });
        try {
            digester.digest(failing);
            fail();
        } catch (MessageDigestException e) {
            // the stream broke after three bytes
        }
        // The same digester still gives the standard SHA-256 of "abc", so bytes from the failed
        // digest did not remain in its state.
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", digester.digest("abc"));
    }

    @Test
    public void comparesPrimitiveArraysByContents() {
        // Primitive arrays compare element by element, so order matters.
        assertTrue(ObjectUtil.equals(new int[] {1, 2}, new int[] {1, 2}));
        assertFalse(ObjectUtil.equals(new int[] {1, 2}, new int[] {2, 1}));
        assertEquals(ObjectUtil.hashCode(new int[] {1, 2}), ObjectUtil.hashCode(new int[] {1, 2}));
        // An array never equals a non-array, even one equal to its only element.
        assertFalse(ObjectUtil.equals(new Object[] {"a"}, "a"));
    }

    /** application policy: the last passwords of a user */
    static class Policy extends SecurityPolicy {
        @Override
        protected List<String> getPasswordRireki(String userId) {
            // The history holds one entry: "passw0rd1" encrypted for this user the way stored
            // passwords are, so the reuse check compares encrypted values.
            return Collections.singletonList(encryptPassword(userId, "passw0rd1"));
        }
    }

    private static String rejection(SecurityPolicy policy, String password) {
        try {
            policy.checkPassword(password, "u1");
            fail(password);
            return null;
        } catch (InvalidPasswordException e) {
            return e.getMessage();
        }
    }

    @Test
    public void checksPasswordsAgainstThePolicyConfig() {
        Policy policy = new Policy();
        // "secret123" has at least 8 characters and a digit and does not contain the user id, so
        // no exception is thrown.
        policy.checkPassword("secret123", "u1");
        assertEquals("パスワードは8文字以上で入力してください。", rejection(policy, "abc"));
        assertEquals("パスワードには数字を1文字以上含めてください。", rejection(policy, "abcdefgh"));
        // "myU1pass9" contains "U1", so the user id check ignores case.
        assertEquals("パスワードにユーザIDを含めることはできません。", rejection(policy, "myU1pass9"));
        assertEquals("過去3回に使用したパスワードは使用できません。", rejection(policy, "passw0rd1"));
        // The encrypted password is 64 characters long.
        assertEquals(64, policy.encryptPassword("u1", "secret123").length());
        assertEquals(90, policy.getPasswordValidPeriod());
        assertEquals(5, policy.getLockoutCount());
    }

    @Test
    public void buildsMessagesFromTemplates() {
        Map<String, Object> args = new HashMap<>();
        args.put("name", "山田");
        args.put("count", 3);
        // "{greeting}" is a configured template that is itself filled with name and count. An
        // unknown placeholder is left as written.
        assertEquals("山田さん、3件のお知らせがあります。", new MessageBuilder().buildMessage("{greeting}", args));
        assertEquals("{unknown}: 山田", new MessageBuilder().buildMessage("{unknown}: {name}", args));
    }

    @Test
    public void convertsFullWidthToHalfWidth() {
        // With 1, 0 the full-width digits, slash, space and letters become half-width. With 0, 1
        // the katakana become half-width, and ガ turns into two characters, ｶﾞ.
        assertEquals("2024/03/15 ABC", ConvertUtil.toHanAll("２０２４／０３／１５　ＡＢＣ", 1, 0));
        assertEquals("ｶﾞｯｺｳ", ConvertUtil.toHanAll("ガッコウ", 0, 1));
        // "a" counts as 1 and "あ" as 2.
        assertEquals(3, StringUtil.lenB("aあ"));
        try {
            // Three hex digits cannot form whole bytes.
            StringUtil.hexToArray("ABC");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("16進数文字列の長さが奇数です。", e.getMessage());
        }
    }

    @Test
    public void convertsAnUpperCaseWord() {
        // A word in all capitals is treated as a single word in every format.
        assertEquals("abc", CaseFormat.LOWER_CAMEL.of("ABC"));
        assertEquals("abc", CaseFormat.LOWER_UNDERSCORE.of("ABC"));
        assertEquals("Abc", CaseFormat.UPPER_CAMEL.of("ABC"));
    }

    @Test
    public void formatsElapsedTime() {
        // 3723000 ms is 1 h 2 min 3 s, shown without seconds. 125000 ms is 2 min 5 s. 59600 ms is
        // shown as "60秒", not as a minute. Below one second, milliseconds are shown.
        assertEquals("1時間2分", TimeUtil.getTimeString(3723000));
        assertEquals("2分5秒", TimeUtil.getTimeString(125000));
        assertEquals("60秒", TimeUtil.getTimeString(59600));
        assertEquals("250ミリ秒", TimeUtil.getTimeString(250));
    }

    @Test
    public void runsScheduledTasksRepeatedly() throws Exception {
        final CountDownLatch latch = new CountDownLatch(3);
        SWAKInjector.getInstance(ScheduleManager.class).submitTask(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        }, 10, 20);
        // The latch needs three runs, so the task must have repeated within 5 seconds.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }
}
