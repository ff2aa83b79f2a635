/*
 * Holds one table's name, optional alias and entity class, and derives the SQL fragments used to
 * refer to it: the table expression, the select-all projection, and the alias text returned by
 * toString. It also collects bind values. addBind stores each value and its converter class in two
 * maps under one generated key, and ExDBUtil.bindParameter later reads both maps to hand them to a
 * binder. A per-instance counter keeps the keys distinct, and a list records fields that were
 * grouped.
 */
package jp.co.ixdenix.swak.db.typesafe;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Table;

/**
 * エンティティにS2人結合を行うためのマッピング情報.
 * 
 */
@SuppressWarnings("serial")
public abstract class ExDBTable<E extends ExDBEntity<E, ?>> implements
		ExDBMeta<E> {

	/** テーブル名 */
	private final String table_;

	/** テーブルエイリアス名(エイリアス無しの場合は、空文字とする) */
	private final String alias_;

	/** toStringで出力する値 */
	private final String aliasString_;

	/**
	 * Select-all projection: " * " without an alias, and " u.* " with alias u.
	 */
	private final String aliasNativeAll_;

	/** テーブルエイリアス句 */
	private final String aliasExpression_;

	/** エンティティクラス */
	private final Class<E> entityClass_;

	/** バインド変数カウンタ. */
	private long bindCount_ = 0;

	/** バインド変数マップ. */
	private Map<String, Object> params_ = new HashMap<String, Object>();

	/** バインド変換タイプマップ */
	private Map<String, Class<?>> typeConverters_ = new HashMap<String, Class<?>>();

	/** グループフィールド */
	private List<ExDBField<E, ?>> groupedFields = new ArrayList<ExDBField<E, ?>>();

	/**
	 * コンストラクタ.テーブル名をエンティティ名から取得。エイリアスは無し
	 * 
	 * @param pEntityClass
	 *            エンティティクラス
	 */
	public ExDBTable(Class<E> pEntityClass) {
		// getTableName must be static because it is evaluated as an argument to this(), before the
		// instance exists.
		this(getTableName(pEntityClass), pEntityClass);
	}

	private static <E extends ExDBEntity<E, ?>> String getTableName(
			Class<E> pEntityClass) {
		if (pEntityClass.isAnnotationPresent(Table.class)
				&& !Strings.isNullOrEmpty(pEntityClass
						.getAnnotation(Table.class).name())) {
			return pEntityClass.getAnnotation(Table.class).name();
		} else {
			return pEntityClass.getSimpleName();
		}
	}

	/**
	 * コンストラクタ.エイリアス無し
	 * 
	 * @param pTable
	 *            テーブル名
	 * @param pEntityClass
	 *            エンティティクラス
	 */
	public ExDBTable(String pTable, Class<E> pEntityClass) {
		this(pTable, pEntityClass, "");
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param pTable
	 *            テーブル名
	 * @param pEntityClass
	 *            エンティティクラス
	 * @param pAlias
	 *            エイリアス名
	 */
	public ExDBTable(String pTable, Class<E> pEntityClass, String pAlias) {
		// pAlias must be non-null, because trim runs before the emptiness check; a blank alias
		// such as "  " counts as no alias.
		if (Strings.isNullOrEmpty(pAlias.trim())) {
			// エイリアス無し
			table_ = pTable.trim();
			entityClass_ = pEntityClass;
			alias_ = "";
			aliasString_ = "";
			aliasExpression_ = " " + table_ + " ";
			aliasNativeAll_ = " * ";
		} else {
			// エイリアス有り
			table_ = pTable.trim();
			entityClass_ = pEntityClass;
			alias_ = pAlias.trim();
			aliasString_ = " " + alias_ + " ";
			// With table USERS and alias u, the expression is " USERS AS u ", toString gives " u "
			// and the projection is " u.* ".
			aliasExpression_ = " " + table_ + " AS" + aliasString_;
			aliasNativeAll_ = " " + alias_ + ".* ";
		}
	}

	/**
	 * テーブル名を返す.
	 * 
	 * @return テーブル名
	 */
	public String getTable() {
		return table_;
	}

	/**
	 * テーブルエイリアス名を返す.
	 * 
	 * @return エイリアス名
	 */
	@Override
	public String getAlias() {
		return alias_;
	}

	@Override
	public String getAllNative() {
		return aliasNativeAll_;
	}

	@Override
	public String getAliasExpression() {
		return aliasExpression_;
	}

	@Override
	public Class<E> getEntityClass() {
		return entityClass_;
	}

	@Override
	public String toString() {
		return aliasString_;
	}

	/**
	 * バインド変数マップを返す
	 */
	@Override
	public Map<String, Object> getParams() {
		return params_;
	}

	/**
	 * バインド変換タイプを返す.
	 */
	@Override
	public Map<String, Class<?>> getTypes() {
		return typeConverters_;
	}

	/**
	 * バインド変数を追加する.
	 * 
	 * @param pValue値
	 * @param pConverter
	 *            変換
	 * @return Prepared文中でのKey
	 */
	String addBind(Object pValue, Class<?> pConverter) {
		// The key joins table, alias and counter with underscores, e.g. USERS_u_0 and then
		// USERS_u_1; with no alias it becomes USERS__0. The value and its converter share this key
		// so they can be paired again later.
		String key = getTable() + "_" + getAlias() + "_" + bindCount_;

		bindCount_++;
		params_.put(key, pValue);
		typeConverters_.put(key, pConverter);
		return key;
	}

	void addGroupedField(ExDBField<E, ?> field) {
		groupedFields.add(field);
	}

	List<ExDBField<E, ?>> getGroupedFields() {
		return groupedFields;
	}
}
