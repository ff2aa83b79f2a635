/*
 * Supplies the hooks SwakDbPersistenceManager needs to translate between the framework's Sequence
 * and SequenceValue and the SeqDef and SeqValue entities. These hooks build primary keys, copy a
 * definition row into a Sequence, and read or write a SeqValue's current value.
 */
package example.batch;

import example.batch.entity.SeqDef;
import example.batch.entity.SeqDefPK;
import example.batch.entity.SeqValue;
import example.batch.entity.SeqValuePK;

import jp.co.ixdenix.swak.sequence.Sequence;
import jp.co.ixdenix.swak.sequence.SequenceValue;
import jp.co.ixdenix.swak.sequence.persistence.jpa.SwakDbPersistenceManager;

/**
 * 連番定義・現在値をテーブル SeqDef / SeqValue に保存する永続化管理。
 */
public class ExampleSequencePersistenceManager
        extends SwakDbPersistenceManager<SeqDef, SeqDefPK, SeqValue, SeqValuePK> {

    @Override
    protected SeqDefPK constructSequencePk(String sequenceId) {
        // A sequence definition is keyed by its id alone.
        return new SeqDefPK(sequenceId);
    }

    @Override
    protected SeqValuePK constructSequenceValuePk(Sequence seq, String sequenceKeys) {
        // A current value is keyed by sequence id plus key string, so sequence S used with keys
        // "A" and "B" gets two separate rows.
        return new SeqValuePK(seq.getId(), sequenceKeys);
    }

    @Override
    protected SeqValue constructSequenceValueEntity(SequenceValue seqVal) {
        SeqValue entity = new SeqValue();
        entity.setSeqId(seqVal.getSequence().getId());
        entity.setSeqKey(seqVal.getKeys());
        entity.setCurrentValue(seqVal.getCurrentValue());
        return entity;
    }

    @Override
    protected Sequence constructSequence(SeqDef def) {
        // Column names differ from the Sequence properties: incrementBy goes to increment,
        // maxNumber to maxValue, zeroPadding to padding and padLength to length.
        Sequence seq = new Sequence();
        seq.setId(def.getSeqId());
        seq.setIncrement(def.getIncrementBy());
        seq.setStartWith(def.getStartWith());
        seq.setMaxValue(def.getMaxNumber());
        seq.setCacheSize(def.getCacheSize());
        seq.setPadding(def.isZeroPadding());
        seq.setLength(def.getPadLength());
        return seq;
    }

    @Override
    protected long getSequenceCurrentValue(SeqValue entity) {
        return entity.getCurrentValue();
    }

    @Override
    protected void setSequenceCurrentValue(SeqValue entity, long currentValue) {
        entity.setCurrentValue(currentValue);
    }
}
