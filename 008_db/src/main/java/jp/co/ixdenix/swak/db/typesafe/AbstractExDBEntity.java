/*
 * Base class for entities that take their display names from the table name and the application
 * resources. getTableId supplies the resource keys that getViewName and getFieldViewName look up.
 * toString prints the entity through its primary key's persistent properties. Two static helpers
 * let subclasses turn a stored amount and a currency code string into BizCurrency and CurrencyType
 * values.
 */
package jp.co.ixdenix.swak.db.typesafe;

import com.google.common.base.Function;
import com.google.common.base.Optional;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;

import javax.persistence.Table;
import javax.persistence.Transient;

import jp.co.ixdenix.swak.core.exception.configuration.MissingResourceException;
import jp.co.ixdenix.swak.core.resource.ResourceUtil;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.currencytype.BizCurrencyTypes;
import jp.co.ixdenix.swak.number.currencytype.CurrencyType;
import jp.co.ixdenix.swak.util.bean.BeanUtil;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;

/**
 * エンティティを表す。<br>
 *
 * @param <E>
 *            クラス自身
 * @param <PK>
 *            プライマリキー
 */
public abstract class AbstractExDBEntity<E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK> >
	extends AbstractPersistenceUnit<E>
	implements ExDBEntity<E, PK> {

	/** serialVersionUID */
	private static final long serialVersionUID = 5162049115598763685L;


	/**
	 * 通貨クラス取得のためのtransformerを返す。
	 *
	 * @param value
	 *            値
	 * @return 通貨クラス取得のためのtransformer
	 */
	protected static Function<CurrencyType, BizCurrency> bizCurrencyTransformer(BigDecimal value) {
		return new BizCurrencyTransformer( value );
	}

	/**
	 * 通貨クラス取得のためのtransformer。
	 */
	private static class BizCurrencyTransformer implements Function<CurrencyType, BizCurrency> {

		private final BigDecimal value;


		BizCurrencyTransformer(BigDecimal value) {
			this.value = value;
		}


		public BizCurrency apply(CurrencyType currencyType) {
			// A null amount yields BizCurrency.optional for the currency type, so a null value
			// never reaches absoluteValueOf.
			return (value == null) ?
					BizCurrency.optional( currencyType ) :
					BizCurrency.absoluteValueOf( value, currencyType );
		}
	}


	/**
	 * CurrencyTypeクラスを取得する。
	 *
	 * @param type
	 *            CurrencyTypeを示す文字列。nullでも可。
	 * @return CurrencyType
	 *         <ul>
	 *         <li> 引数がnullの場合　　　　　　　　　＞　　null
	 *         <li> CurrencyTypeEnumに定義があった場合　＞　そのtypeのCurrencyTypeクラス。
	 *         <li> CurrencyTypeEnumに定義がない場合　　＞　エラー
	 *         </ul>
	 */
	protected static CurrencyType toCurrencyType(String type) {
		// A null code stays null because the function runs only on a present value; an unknown
		// code makes Enum.valueOf throw IllegalArgumentException.
		return Optional.fromNullable( type ).transform( new Function<String, CurrencyType>() {

			public CurrencyType apply(String currencyTypeString) {
				return BizCurrencyTypes.CurrencyTypeEnum.valueOf( currencyTypeString ).getType();
			}
		}).orNull();
	}


	@Transient
	public String getTableId() {
		// Uses the @Table name when the annotation gives one, otherwise the simple class name,
		// e.g. a class Order without @Table gives "Order".
		return Optional.fromNullable( ClassUtils.getAnnotation( this.getClass(), Table.class ) ).transform( new Function<Table, String>() {

			public String apply(Table tableAnnotation) {
				// An @Table whose name is empty also falls back to the simple class name.
				return tableAnnotation.name().isEmpty() ? AbstractExDBEntity.this.getClass().getSimpleName() : tableAnnotation.name();
			}
		}).or( this.getClass().getSimpleName() );
	}


	@Transient
	public String getViewName() {
		try {
			// The table id itself is the resource key; if no entry exists, the id is shown as it
			// is, so ORDERS without a resource entry gives ORDERS.
			return ResourceUtil.getApplicationResources().getString( getTableId() );
		} catch (MissingResourceException e) {
			return getTableId();
		}
	}


	@Transient
	public String getFieldViewName(PropertyDescriptor prop) {
		return getFieldViewName( prop.getName() );
	}


	@Transient
	public String getFieldViewName(String fieldId) {
		// Keys take the form tableId.fieldId, for example ORDERS.amount; unlike getViewName, a
		// missing key is not caught here.
		return ResourceUtil.getApplicationResources().getString( getTableId() + "." + fieldId );
	}


	@Override
	public String toString() {
		// Passes the primary key's persistent properties together with getExcludeProps to
		// BeanUtil.toString.
		return BeanUtil.toString( this, getPrimaryKey().getPersistProps(), getExcludeProps(), true );
	}
}
