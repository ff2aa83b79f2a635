package jp.co.ixdenix.swak.db.util;

/**
 * WHERE句を構築する.
 * 
 */
public class WhereBuilder {

	/** 条件句 */
	private StringBuilder conditions = new StringBuilder();

	/**
	 * 指定した条件で条件句を設定する.
	 * 
	 * @param condition
	 *            条件
	 * @return {@link WhereBuilder}
	 */
	public WhereBuilder set(String condition) {
		// Replaces every condition added before.
		conditions = new StringBuilder(condition);
		return this;
	}

	/**
	 * 指定したANDで条件を追加する.
	 * 
	 * @param condition
	 *            追加条件
	 * @return {@link WhereBuilder}
	 */
	public WhereBuilder and(String condition) {
		// A connector is added only when text precedes it, and no parentheses are added. For
		// example, and("a").or("b").and("c") gives "a OR b AND c", which is grouped by SQL
		// precedence.
		if (conditions.length() > 0) {
			append(" AND ");
		}
		append(condition);
		return this;
	}

	/**
	 * 指定したORで条件を追加する.
	 * 
	 * @param condition
	 *            追加する条件
	 * @return {@link WhereBuilder}
	 */
	public WhereBuilder or(String condition) {
		if (conditions.length() > 0) {
			append(" OR ");
		}
		append(condition);
		return this;
	}

	/**
	 * 指定した条件を追加する.
	 * 
	 * @param condition
	 *            条件
	 * @return {@link WhereBuilder}
	 */
	public WhereBuilder append(String condition) {
		conditions.append(condition);
		return this;
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// An empty builder renders as "", so the result can always be appended after the FROM
		// clause.
		if (conditions.length() > 0) {
			return " WHERE " + conditions;
		} else {
			return "";
		}
	}
}
