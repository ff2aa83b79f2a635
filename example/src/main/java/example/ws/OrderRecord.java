package example.ws;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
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
    @GeneratedValue
    private Long id;

    private String item;

    public OrderRecord(String item) {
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
