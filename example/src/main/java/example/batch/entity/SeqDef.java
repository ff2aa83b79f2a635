/*
 * JPA entity for one sequence definition, keyed through SeqDefPK by seqId;
 * ExampleSequencePersistenceManager copies its values into a Sequence.
 */
package example.batch.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Transient;

import jp.co.ixdenix.swak.db.typesafe.AbstractExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBTable;

/** 連番定義（テーブル SeqDef）。1行が1つの連番種別。 */
@Entity
@IdClass(SeqDefPK.class)
public class SeqDef extends AbstractExDBEntity<SeqDef, SeqDefPK> {
    private static final long serialVersionUID = 1L;
    private String seqId;
    /**
     * Primitive columns default to 0 or false on a new instance.
     */
    private int incrementBy;
    private long startWith;
    private long maxNumber;
    private int cacheSize;
    private boolean zeroPadding;
    private int padLength;

    @Id
    public String getSeqId() { return seqId; }
    public void setSeqId(String seqId) { this.seqId = seqId; }

    public int getIncrementBy() { return incrementBy; }
    public void setIncrementBy(int incrementBy) { this.incrementBy = incrementBy; }

    public long getStartWith() { return startWith; }
    public void setStartWith(long startWith) { this.startWith = startWith; }

    public long getMaxNumber() { return maxNumber; }
    public void setMaxNumber(long maxNumber) { this.maxNumber = maxNumber; }

    public int getCacheSize() { return cacheSize; }
    public void setCacheSize(int cacheSize) { this.cacheSize = cacheSize; }

    public boolean isZeroPadding() { return zeroPadding; }
    public void setZeroPadding(boolean zeroPadding) { this.zeroPadding = zeroPadding; }

    public int getPadLength() { return padLength; }
    public void setPadLength(int padLength) { this.padLength = padLength; }

    @Override
    @Transient
    public SeqDefPK getPrimaryKey() { return new SeqDefPK(seqId); }

    /**
     * Links the entity to QSeqDef for typed queries, and is likewise excluded from the mapping.
     */
    @Override
    @Transient
    public Class<? extends ExDBTable<SeqDef>> getMetaClass() { return QSeqDef.class; }
}
