/*
 * Primary key class for SeqDef, holding seqId under the same name as the entity's @Id property.
 */
package example.batch.entity;

import javax.persistence.Transient;

import jp.co.ixdenix.swak.db.typesafe.AbstractExDBPrimaryKey;

/** {@link SeqDef} の主キー。 */
public class SeqDefPK extends AbstractExDBPrimaryKey<SeqDef, SeqDefPK> {
    private static final long serialVersionUID = 1L;
    private String seqId;

    /**
     * JPA needs this no-argument constructor to create key instances.
     */
    public SeqDefPK() {
    }

    public SeqDefPK(String seqId) {
        this.seqId = seqId;
    }

    public String getSeqId() { return seqId; }
    public void setSeqId(String seqId) { this.seqId = seqId; }

    @Override
    @Transient
    public Class<SeqDef> getEntityClass() { return SeqDef.class; }
}
