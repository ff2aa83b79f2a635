/*
 * Metadata for typed queries on OrderRecord. The column names "id" and "item" match the entity's
 * fields, the table is named OrderRecord, and the no-argument constructor uses an empty alias.
 */
package example.ws;

import jp.co.ixdenix.swak.db.typesafe.ExDBFieldString;
import jp.co.ixdenix.swak.db.typesafe.ExDBTable;

/**
 * {@link OrderRecord} のメタクラス.
 */
public class QOrderRecord extends ExDBTable<OrderRecord> {

    public final ExDBFieldString<OrderRecord, String> id = new ExDBFieldString<>("id", this);
    public final ExDBFieldString<OrderRecord, String> item = new ExDBFieldString<>("item", this);

    public QOrderRecord() {
        this("");
    }

    public QOrderRecord(String alias) {
        super("OrderRecord", OrderRecord.class, alias);
    }
}
