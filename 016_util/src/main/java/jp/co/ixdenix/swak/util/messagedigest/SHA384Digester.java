/*
 * Supplies the algorithm name "SHA-384" to BaseDigester, which creates and reuses the
 * MessageDigest.
 */
package jp.co.ixdenix.swak.util.messagedigest;

/**
 * SHA-384 によるメッセージダイジェスト計算.
 */
public class SHA384Digester extends BaseDigester {

    private static final String ALGORITHM = "SHA-384";

    @Override
    protected String getAlgorithm() {

        return ALGORITHM;
    }
}
