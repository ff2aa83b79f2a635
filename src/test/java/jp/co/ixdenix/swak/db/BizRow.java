/*
 * Test entity that gives each Biz value class, plus a Boolean, its own persistent property mapped
 * through a named Hibernate user type, so one row can carry every kind through a save and reload.
 * The mapping annotations sit on the getters, so JPA uses property access. The @IdClass names the
 * nested PK, which getPrimaryKey builds from the id, and getMetaClass points at the nested Meta
 * table description.
 */
package jp.co.ixdenix.swak.db;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Transient;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.BizDateMD;
import jp.co.ixdenix.swak.date.BizDateY;
import jp.co.ixdenix.swak.date.BizDateYM;
import jp.co.ixdenix.swak.db.typesafe.AbstractExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.AbstractExDBPrimaryKey;
import jp.co.ixdenix.swak.db.typesafe.ExDBTable;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.BizNumber;
import jp.co.ixdenix.swak.number.BizRate;

import org.hibernate.annotations.Columns;
import org.hibernate.annotations.Type;

/** Test entity with one column of each Biz user type. */
@Entity
@IdClass(BizRow.PK.class)
public class BizRow extends AbstractExDBEntity<BizRow, BizRow.PK> {
    private static final long serialVersionUID = 1L;
    private static final String T = "jp.co.ixdenix.swak.db.hibernate.usertype.";
    private Integer id;
    private BizDate day;
    private BizDateY year;
    private BizDateYM yearMonth;
    private BizDateMD monthDay;
    private Boolean flag;
    private BizNumber number;
    private BizRate rate;
    private BizCurrency amount;

    @Id
    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }

    @Type(type = T + "BizDateType")
    public BizDate getDay() { return day; }
    public void setDay(BizDate day) { this.day = day; }

    @Type(type = T + "BizDateYType")
    public BizDateY getYear() { return year; }
    public void setYear(BizDateY year) { this.year = year; }

    @Type(type = T + "BizDateYMType")
    public BizDateYM getYearMonth() { return yearMonth; }
    public void setYearMonth(BizDateYM yearMonth) { this.yearMonth = yearMonth; }

    @Type(type = T + "BizDateMDType")
    public BizDateMD getMonthDay() { return monthDay; }
    public void setMonthDay(BizDateMD monthDay) { this.monthDay = monthDay; }

    @Type(type = T + "BooleanType")
    public Boolean getFlag() { return flag; }
    public void setFlag(Boolean flag) { this.flag = flag; }

    @Type(type = T + "BizNumberType")
    public BizNumber getNumber() { return number; }
    public void setNumber(BizNumber number) { this.number = number; }

    /**
     * Precision 12 with scale 6 allows up to six digits after the decimal point and six before it.
     */
    @Type(type = T + "BizRateType")
    @Column(precision = 12, scale = 6)
    public BizRate getRate() { return rate; }
    public void setRate(BizRate rate) { this.rate = rate; }

    /**
     * The currency value spans two columns, amount and amountType, which BizUserTypeTest reads
     * back as a BigDecimal and as the currency type name.
     */
    @Type(type = T + "BizCurrencyType")
    @Columns(columns = { @Column(name = "amount"), @Column(name = "amountType") })
    public BizCurrency getAmount() { return amount; }
    public void setAmount(BizCurrency amount) { this.amount = amount; }

    @Override
    @Transient
    public PK getPrimaryKey() { PK pk = new PK(); pk.setId(id); return pk; }

    @Override
    @Transient
    public Class<? extends ExDBTable<BizRow>> getMetaClass() { return Meta.class; }

    /** Primary key. */
    public static class PK extends AbstractExDBPrimaryKey<BizRow, PK> {
        private static final long serialVersionUID = 1L;
        private Integer id;
        public Integer getId() { return id; }
        public void setId(Integer id) { this.id = id; }
        @Override
        @Transient
        public Class<BizRow> getEntityClass() { return BizRow.class; }
    }

    /** Meta. */
    public static class Meta extends ExDBTable<BizRow> {
        /**
         * Hands the entity class to ExDBTable; unlike QItem, this meta declares no field objects.
         */
        public Meta() { super(BizRow.class); }
    }
}
