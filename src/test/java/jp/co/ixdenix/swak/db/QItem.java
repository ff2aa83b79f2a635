/*
 * Typesafe query meta of Item: each public field wraps one Item property by name, and the
 * constructor passes the entity name Item, the class and an alias, which is empty for the
 * no-argument form.
 */
package jp.co.ixdenix.swak.db;

import jp.co.ixdenix.swak.db.typesafe.ExDBFieldNumber;
import jp.co.ixdenix.swak.db.typesafe.ExDBFieldString;
import jp.co.ixdenix.swak.db.typesafe.ExDBTable;

/** Meta of {@link Item} for typesafe JPQL and native SQL. */
public class QItem extends ExDBTable<Item> {
    public final ExDBFieldNumber<Item, Integer> id = new ExDBFieldNumber<>("id", this);
    public final ExDBFieldString<Item, String> name = new ExDBFieldString<>("name", this);
    public final ExDBFieldNumber<Item, Integer> qty = new ExDBFieldNumber<>("qty", this);

    public QItem() {
        this("");
    }

    public QItem(String alias) {
        super("Item", Item.class, alias);
    }
}
