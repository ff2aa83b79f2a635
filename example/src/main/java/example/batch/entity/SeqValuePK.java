/*
 * Composite primary key for SeqValue; its seqId and seqKey properties mirror the entity's two @Id
 * getters.
 */
package example.batch.entity;

import javax.persistence.Transient;

import jp.co.ixdenix.swak.db.typesafe.AbstractExDBPrimaryKey;

/** {@link SeqValue} の主キー。 */
public class SeqValuePK extends AbstractExDBPrimaryKey<SeqValue, SeqValuePK> {
    private static final long serialVersionUID = 1L;
    private String seqId;
    private String seqKey;

    /**
     * JPA needs this no-argument constructor.
     */
    public SeqValuePK() {
    }

    /**
     * Argument order is seqId, then seqKey, which is the order ExampleSequencePersistenceManager
     * uses.
     */
    public SeqValuePK(String seqId, String seqKey) {
        this.seqId = seqId;
        this.seqKey = seqKey;
    }

    public String getSeqId() { return seqId; }
    public void setSeqId(String seqId) { this.seqId = seqId; }

    public String getSeqKey() { return seqKey; }
    public void setSeqKey(String seqKey) { this.seqKey = seqKey; }

    @Override
    @Transient
    public Class<SeqValue> getEntityClass() { return SeqValue.class; }
}
