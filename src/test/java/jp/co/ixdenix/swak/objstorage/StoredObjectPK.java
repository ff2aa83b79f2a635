/*
 * Key class named by the entity's @IdClass. Its objId property must match the entity's @Id
 * property by name and type.
 */
package jp.co.ixdenix.swak.objstorage;

import javax.persistence.Transient;

import jp.co.ixdenix.swak.db.typesafe.AbstractExDBPrimaryKey;

/** Primary key of {@link StoredObject}. */
public class StoredObjectPK extends AbstractExDBPrimaryKey<StoredObject, StoredObjectPK> {
    private static final long serialVersionUID = 1L;
    private String objId;

    /**
     * Needed so JPA can create the key reflectively.
     */
    public StoredObjectPK() {
    }

    public StoredObjectPK(String objId) {
        this.objId = objId;
    }

    public String getObjId() { return objId; }
    public void setObjId(String objId) { this.objId = objId; }

    @Override
    @Transient
    public Class<StoredObject> getEntityClass() { return StoredObject.class; }
}
