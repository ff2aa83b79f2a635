/*
 * Key class named by Item's @IdClass, holding the single id; the no-argument constructor and the
 * setter allow creation by reflection, and getEntityClass ties the key back to Item.
 */
package jp.co.ixdenix.swak.db;

import javax.persistence.Transient;

import jp.co.ixdenix.swak.db.typesafe.AbstractExDBPrimaryKey;

/** Primary key of {@link Item}. */
public class ItemPK extends AbstractExDBPrimaryKey<Item, ItemPK> {
    private static final long serialVersionUID = 1L;
    private Integer id;

    public ItemPK() {
    }

    public ItemPK(Integer id) {
        this.id = id;
    }

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }

    @Override
    @Transient
    public Class<Item> getEntityClass() { return Item.class; }
}
