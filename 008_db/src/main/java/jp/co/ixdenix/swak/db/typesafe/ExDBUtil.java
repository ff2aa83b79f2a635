/*
 * Static helpers that copy the bind values collected on table metadata into a caller-supplied
 * binder, and that read columns from Object-array result rows.
 */
package jp.co.ixdenix.swak.db.typesafe;

import java.util.Map;

/**
 * ExDB関連のユーティリティ
 * 
 * 
 */
public class ExDBUtil {

	/**
	 * コンストラクタ
	 */
	private ExDBUtil() {
		// Utilsクラスのため非公開
	}

	/**
	 * エイリアスのバインド値を設定する
	 * 
	 * @param pBinder
	 *            バインダー
	 * @param pAliases
	 *            エイリアス
	 */
	public static void bindParameter(IExDBAliasBinder pBinder,
			ExDBMeta<?>... pAliases) {

		for (ExDBMeta<?> alias : pAliases) {
			for (Map.Entry<String, Object> entry : alias.getParams().entrySet()) {
				// The converter is looked up by the same key as the value; ExDBTable.addBind fills
				// both maps under one key.
				Class<?> type = alias.getTypes().get(entry.getKey());
				pBinder.setParameter(entry.getKey(), entry.getValue(), type);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T getColumn(Object pRecord, int pIndex) {
		// pRecord must be an Object[]; the cast to T is unchecked, so a wrong type only surfaces
		// where the result is used.
		return (T) getColumn((Object[]) pRecord, pIndex);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getColumn(Object[] pRecords, int pIndex) {
		return (T) pRecords[pIndex];
	}

	/**
	 * エイリアスのバインダー
	 * 
	 */
	public interface IExDBAliasBinder {

		public void setParameter(String pName, Object pValue,
				Class<?> pConverter);

	}
}
