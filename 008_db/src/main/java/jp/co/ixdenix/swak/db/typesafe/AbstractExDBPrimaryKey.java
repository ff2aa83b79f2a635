/*
 * Base class for primary keys that can report whether every persistent property holds a value.
 */
package jp.co.ixdenix.swak.db.typesafe;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import javax.persistence.Transient;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Entityのプライマリキーを表す抽象クラス。<br>
 *
 * @param <E>
 *            このインスタンスに対するEntity
 * @param <PK>
 *            PK自身のクラス
 */
public abstract class AbstractExDBPrimaryKey<E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK> >
	extends AbstractPersistenceUnit<PK>
	implements ExDBPrimaryKey<E, PK> {

	/** serialVersionUID */
	private static final long serialVersionUID = 230946023774193016L;


	@Override
	@Transient
	public boolean isAllFieldsPresent() {
		for (PropertyDescriptor prop : getPersistProps()) {

			try {
				// Each property is read through its bean getter, and the first null ends the loop
				// with false; a key with no persistent properties counts as complete.
				if (PropertyUtils.getProperty( this, prop.getName() ) == null) {
					return false;
				}
			} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
				//ここに来るはずがないロジックなので実行時例外とする。
				throw new RuntimeException( e );
			}

		}
		return true;
	}
}
