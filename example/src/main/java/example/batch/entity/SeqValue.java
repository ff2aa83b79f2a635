/*
 * JPA entity for the current value of one sequence under one key string, with a composite key of
 * seqId and seqKey through SeqValuePK.
 */
package example.batch.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Transient;

import jp.co.ixdenix.swak.db.typesafe.AbstractExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBTable;

/** 連番の現在値（テーブル SeqValue）。連番種別と採番キーごとに1行。 */
@Entity
@IdClass(SeqValuePK.class)
public class SeqValue extends AbstractExDBEntity<SeqValue, SeqValuePK> {
    private static final long serialVersionUID = 1L;
    private String seqId;
    private String seqKey;
    private long currentValue;

    @Id
    public String getSeqId() { return seqId; }
    public void setSeqId(String seqId) { this.seqId = seqId; }

    @Id
    public String getSeqKey() { return seqKey; }
    public void setSeqKey(String seqKey) { this.seqKey = seqKey; }

    public long getCurrentValue() { return currentValue; }
    public void setCurrentValue(long currentValue) { this.currentValue = currentValue; }

    @Override
    @Transient
    public SeqValuePK getPrimaryKey() { return new SeqValuePK(seqId, seqKey); }

    @Override
    @Transient
    public Class<? extends ExDBTable<SeqValue>> getMetaClass() { return QSeqValue.class; }
}
