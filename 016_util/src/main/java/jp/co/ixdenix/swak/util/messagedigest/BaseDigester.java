/*
 * Computes a message digest of a string, byte array or stream and returns it as text from
 * visualize, hex by default. Subclasses only name the algorithm; the constructor makes one
 * MessageDigest from it that all three digest methods share, and each resets it after use so no
 * input carries into the next call.
 */
package jp.co.ixdenix.swak.util.messagedigest;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.ixdenix.swak.util.string.StringUtil;

/**
 * メッセージダイジェスト計算 の抽象親クラス.
 */
public abstract class BaseDigester implements Digester {

    /**
     * Strings are encoded as UTF-8 before hashing, so the same text gives the same digest whatever
     * the platform default charset is.
     */
    protected final static Charset UTF8 = Charset.forName("UTF-8");

    private final MessageDigest md;

    public BaseDigester() {
        try {
            this.md = MessageDigest.getInstance(getAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            throw new MessageDigestException(e);
        }
    }

    @Override
    public String digest(final String src) {

        if (src == null) { return null; }
        return digest(src.getBytes(UTF8));
    }

    @Override
    public String digest(final byte[] src) {

        byte[] bs = this.md.digest(src);
        this.md.reset();
        return visualize(bs);
    }

    @Override
    public String digest(final InputStream in) {

        byte[] buffer = new byte[1024];
        int len = -1;

        try {
            while ((len = in.read(buffer)) != -1) {
                this.md.update(buffer, 0, len);
            }
        } catch (IOException e) {
            // Reset before rethrowing so partly read data is not mixed into a later digest.
            this.md.reset();
            throw new MessageDigestException(e);
        }

        byte[] bs = this.md.digest();
        this.md.reset();

        return visualize(bs);
    }

    /** アルゴリズムを返す. */
    protected abstract String getAlgorithm();

    protected String visualize(final byte[] bs) {

        return StringUtil.toHexString(bs);
    }
}
