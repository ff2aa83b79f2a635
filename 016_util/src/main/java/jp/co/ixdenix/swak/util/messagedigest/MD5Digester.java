/*
 * Supplies the algorithm name "MD5" to BaseDigester, which creates and reuses the MessageDigest.
 */
package jp.co.ixdenix.swak.util.messagedigest;

/**
 * MD5 によるメッセージダイジェスト計算.
 */
public class MD5Digester extends BaseDigester {

    private static final String ALGORITHM = "MD5";

    @Override
    protected String getAlgorithm() {

        return ALGORITHM;
    }
}
