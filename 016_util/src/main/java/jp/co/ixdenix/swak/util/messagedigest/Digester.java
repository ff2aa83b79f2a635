package jp.co.ixdenix.swak.util.messagedigest;

import com.google.inject.ImplementedBy;

import java.io.InputStream;

/**
 * メッセージダイジェスト計算を行う.
 */
@ImplementedBy(SHADigester.class)
public interface Digester {

    /**
     * ダイジェストを計算する.
     * 
     * @param src
     *            計算する文字列
     * @return ダイジェスト
     */
    String digest(String src);

    /**
     * ダイジェストを計算する.
     * 
     * @param src
     *            計算するバイト配列
     * @return ダイジェスト
     */
    String digest(byte[] src);

    /**
     * ダイジェストを計算する.
     * 
     * @param in
     *            計算するデータ
     * @return ダイジェスト
     */
    String digest(InputStream in);
}
