/*
 * Maps the order table for the entity manager, with an id and an item column. The item constructor
 * assigns a random UUID as the id, while the no-argument constructor leaves the fields empty for
 * loading. getPrimaryKey wraps the current id in a new OrderRecordPK, and getMetaClass points
 * typed queries at QOrderRecord.
 */
package example.ws;

import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Transient;

import jp.co.ixdenix.swak.db.typesafe.AbstractExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBTable;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 注文テーブル.
 */
@Entity
@IdClass(OrderRecordPK.class)
@Getter
@Setter
@NoArgsConstructor
public class OrderRecord extends AbstractExDBEntity<OrderRecord, OrderRecordPK> {

    private static final long serialVersionUID = 1L;

    @Id
    private String id;

    private String item;

    /**
     * 新しい注文番号で作成します.
     *
     * @param item 品名
     */
    public OrderRecord(String item) {
        this.id = UUID.randomUUID().toString();
        this.item = item;
    }

    @Override
    @Transient
    public OrderRecordPK getPrimaryKey() {
        return new OrderRecordPK(id);
    }

    @Override
    @Transient
    public Class<? extends ExDBTable<OrderRecord>> getMetaClass() {
        return QOrderRecord.class;
    }
}
