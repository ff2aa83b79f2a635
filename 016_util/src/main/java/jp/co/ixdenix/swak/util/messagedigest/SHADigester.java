/*
 * Supplies "SHA", the standard alias of SHA-1; Guice binds Digester to this class by default.
 */
package jp.co.ixdenix.swak.util.messagedigest;

/**
 * SHA-1 によるメッセージダイジェスト計算.
 */
public class SHADigester extends BaseDigester {

    private static final String ALGORITHM = "SHA";

    @Override
    protected String getAlgorithm() {

        return ALGORITHM;
    }
}
