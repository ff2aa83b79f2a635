/*
 * Supplies the algorithm name "SHA-256" to BaseDigester, which creates and reuses the
 * MessageDigest.
 */
package jp.co.ixdenix.swak.util.messagedigest;

/**
 * SHA-256 によるメッセージダイジェスト計算.
 */
public class SHA256Digester extends BaseDigester {

    private static final String ALGORITHM = "SHA-256";

    @Override
    protected String getAlgorithm() {

        return ALGORITHM;
    }
}
