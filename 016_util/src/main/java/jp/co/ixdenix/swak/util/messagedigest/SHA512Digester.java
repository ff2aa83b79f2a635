/*
 * Supplies the algorithm name "SHA-512" to BaseDigester, which creates and reuses the
 * MessageDigest.
 */
package jp.co.ixdenix.swak.util.messagedigest;

/**
 * SHA-512 によるメッセージダイジェスト計算.
 */
public class SHA512Digester extends BaseDigester {

    private static final String ALGORITHM = "SHA-512";

    @Override
    protected String getAlgorithm() {

        return ALGORITHM;
    }
}
