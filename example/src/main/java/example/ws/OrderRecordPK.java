/*
 * Primary key of OrderRecord, holding just the id. Under @IdClass its field name must match the
 * entity's @Id field, and getEntityClass ties the key back to OrderRecord.
 */
package example.ws;

import javax.persistence.Transient;

import jp.co.ixdenix.swak.db.typesafe.AbstractExDBPrimaryKey;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * {@link OrderRecord} の主キー.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class OrderRecordPK extends AbstractExDBPrimaryKey<OrderRecord, OrderRecordPK> {

    private static final long serialVersionUID = 1L;

    private String id;

    @Override
    @Transient
    public Class<OrderRecord> getEntityClass() {
        return OrderRecord.class;
    }
}
