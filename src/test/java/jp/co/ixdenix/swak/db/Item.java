/*
 * Test entity for the Item table: an integer id, a unique name, a quantity and a @Version counter
 * for optimistic locking. The three-argument constructor leaves version null; getPrimaryKey wraps
 * the id in a new ItemPK, and getMetaClass names QItem for typesafe queries.
 */
package jp.co.ixdenix.swak.db;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Transient;
import javax.persistence.Version;

import jp.co.ixdenix.swak.db.typesafe.AbstractExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBTable;

/** Test entity: table Item (id, name unique, qty, version). */
@Entity
@IdClass(ItemPK.class)
public class Item extends AbstractExDBEntity<Item, ItemPK> {
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String name;
    private Integer qty;
    private Long version;

    public Item() {
    }

    public Item(Integer id, String name, Integer qty) {
        this.id = id;
        this.name = name;
        this.qty = qty;
    }

    @Id
    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }

    @Column(unique = true)
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public Integer getQty() { return qty; }
    public void setQty(Integer qty) { this.qty = qty; }

    /**
     * Starts at 0 on persist and moves up with each committed update; the lock tests rely on a
     * stale copy's older value being rejected.
     */
    @Version
    public Long getVersion() { return version; }
    public void setVersion(Long version) { this.version = version; }

    @Override
    @Transient
    public ItemPK getPrimaryKey() { return new ItemPK(id); }

    @Override
    @Transient
    public Class<? extends ExDBTable<Item>> getMetaClass() { return QItem.class; }
}
