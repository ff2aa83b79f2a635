package jp.co.ixdenix.swak.sequence;

import com.google.inject.ImplementedBy;

/**
 * １つのDB保存用文字列キーから、複数の文字列キーを復元します。
 *
 */
@ImplementedBy(CommaKeysBuilder.class)
public interface KeysUnbuilder {

    /**
     * 指定のDB保存用単一キーから、キーの配列を復元します。
     * @param key DB保存用単一キー
     * @return キーの配列
     */
    String[] unbuild(String key);

}
