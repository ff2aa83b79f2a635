package jp.co.ixdenix.swak.sequence;

/**
 * シーケンス管理の抽象実装クラス
 *
 */
public abstract class AbstractSequenceManager implements SequenceManager, Contextual{

    @Override
    public final void init(){
        this.getPersistenceManager().init();
    }

    @Override
    public final void clear(){
        this.getPersistenceManager().clear();
    }

    @Override
    public final long[] getNextValues(String sequenceId, String[] sequenceKeys, int count, Long perfix) {
        // The count is checked before init so that an invalid request never opens a persistence
        // context.
        assertGtEqOne(count);
        // clear runs in finally, so the context opened by init is released even when numbering
        // throws.
        try {
            this.init();
            return this.getNextValues(sequenceId, this.buildKeys(sequenceKeys), count, perfix);
        } finally {
            this.clear();
        }
    }

    @Override
    public final String[] getNextValuesAsString(String sequenceId, String[] sequenceKeys, int count, String perfix) {
        // A null numeric prefix is passed here, so the string prefix is applied only after
        // padding, in convertSequence.
        long[] nextValues = this.getNextValues(sequenceId, sequenceKeys, count, null);
        // convertSequence relies on the Sequence that the call above cached under this sequenceId.
        return this.convertSequence(sequenceId, nextValues, perfix);
    }

    /**
     * 永続化管理を取得します。
     * @return 永続化管理
     */
    protected abstract PersistenceManager getPersistenceManager();

    /**
     * 指定のシーケンスキーについて連番を取得します。
     * @param sequenceId シーケンスID
     * @param sequenceKeys 採番キー
     * @param count 採番個数
     * @param perfix プレフィックス
     * @return 連番列
     */
    protected abstract long[] getNextValues(String sequenceId, String sequenceKeys, int count, Long perfix);

    /**
     * 採番キーからseqkey列を構築する
     * @param keys 採番キー
     * @return seq_key列
     */
    protected abstract String buildKeys(String[] keys);

    /**
     * 数値のシーケンス列を文字列に変換します
     * @param sequenceId シーケンスID
     * @param nextValues 数値のシーケンス列
     * @param perfix プレフィックス
     * @return 文字列のシーケンス列
     */
    protected abstract String[] convertSequence(String sequenceId, long[] nextValues, String perfix);

    private static void assertGtEqOne(int count) {
        if (count < 1) {
                throw new IllegalArgumentException("１以上の数値が必要です。");
        }
    }
}
