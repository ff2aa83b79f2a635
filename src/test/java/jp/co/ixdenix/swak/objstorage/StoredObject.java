/*
 * JPA entity for one stored object: objId is the key and contents holds the stored bytes as a
 * large object. Mapping is read from the getters. getPrimaryKey and getMetaClass link the entity
 * to StoredObjectPK and QStoredObject. Both are @Transient, so JPA maps neither as a column.
 */
package jp.co.ixdenix.swak.objstorage;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Lob;
import javax.persistence.Transient;

import jp.co.ixdenix.swak.db.typesafe.AbstractExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBTable;

/** Test entity: table StoredObject (objId, contents). */
@Entity
@IdClass(StoredObjectPK.class)
public class StoredObject extends AbstractExDBEntity<StoredObject, StoredObjectPK> {
    private static final long serialVersionUID = 1L;
    private String objId;
    private byte[] contents;

    /**
     * JPA creates instances through this no-argument constructor.
     */
    public StoredObject() {
    }

    public StoredObject(String objId, byte[] contents) {
        this.objId = objId;
        this.contents = contents;
    }

    @Id
    public String getObjId() { return objId; }
    public void setObjId(String objId) { this.objId = objId; }

    @Lob
    public byte[] getContents() { return contents; }
    public void setContents(byte[] contents) { this.contents = contents; }

    @Override
    @Transient
    public StoredObjectPK getPrimaryKey() { return new StoredObjectPK(objId); }

    @Override
    @Transient
    public Class<? extends ExDBTable<StoredObject>> getMetaClass() { return QStoredObject.class; }
}
