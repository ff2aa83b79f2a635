/*
 * Query metadata for StoredObject: it binds the entity name and class to an alias and exposes
 * objId as a string field.
 */
package jp.co.ixdenix.swak.objstorage;

import jp.co.ixdenix.swak.db.typesafe.ExDBFieldString;
import jp.co.ixdenix.swak.db.typesafe.ExDBTable;

/** Meta of {@link StoredObject}. */
public class QStoredObject extends ExDBTable<StoredObject> {
    public final ExDBFieldString<StoredObject, String> objId = new ExDBFieldString<>("objId", this);

    public QStoredObject() {
        // Without an argument the alias is empty.
        this("");
    }

    public QStoredObject(String alias) {
        super("StoredObject", StoredObject.class, alias);
    }
}
