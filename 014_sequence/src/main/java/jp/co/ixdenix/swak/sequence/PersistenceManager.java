package jp.co.ixdenix.swak.sequence;

/**
 * 永続化管理
 *
 */
public interface PersistenceManager extends Contextual {

    /**
     * シーケンス情報をロードします
     * @param id シーケンスID
     * @return シーケンス
     */
    Sequence loadSequence(String id);

    /**
     * シーケンス値情報をロードします
     * @param seq シーケンス
     * @param keys シーケンスキー
     * @return シーケンス値
     */
    SequenceValue loadSequenceValue(Sequence seq, String keys);

    /**
     * 指定のシーケンスの現在値をロックして、指定の数値分増加させます。
     * @param seqVal 対象とするシーケンス
     *
     * @param actualPlusValue 実増加値
     * @param cachePlusValue キャッシュ分含めた増加値
     * @return 増加処理前の既存値
     */
    long getAndLockUpdateSequenceValue(SequenceValue seqVal, long actualPlusValue, long cachePlusValue);

}
