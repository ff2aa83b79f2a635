package jp.co.ixdenix.swak.sequence;

import com.google.inject.ImplementedBy;

/**
 * 複数の文字列キーを構築します。
 *
 */
@ImplementedBy(CommaKeysBuilder.class)
public interface KeysBuilder {

    /**
     * 指定の複数キーから、DB保存用の単一キーを構築します。
     * @param keys キーの配列
     * @return DB保存用の単一キー
     */
    String build(String[] keys);

}
