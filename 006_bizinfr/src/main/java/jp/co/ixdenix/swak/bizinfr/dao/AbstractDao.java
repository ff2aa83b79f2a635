package jp.co.ixdenix.swak.bizinfr.dao;

import com.google.common.collect.Lists;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.inject.Inject;

import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.typesafe.ExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;
import jp.co.ixdenix.swak.db.typesafe.ExDBPrimaryKey;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * フレームワーク汎用 Dao
 * <p>
 * 以下の CRUD 処理を提供します。
 * </p>
 */
public abstract class AbstractDao<E extends ExDBEntity<E, ?>> {

  /**
   * 対象エンティティ
   */
  protected Class<E> entityClass = null;


  /** エンティティマネージャ */
  @Inject
  protected ExDBEntityManager em;

  /**
   * コンストラクタ
   * 
   * @param pEntityClass 対象エンティティ
   */
  protected AbstractDao(Class<E> pEntityClass) {
    // Used only by selectAll; the other operations take their type from the arguments.
    entityClass = pEntityClass;
  }

  /**
   * 単件 select 処理を行う。<br />
   * 
   * @param pCondition 単件 select 条件
   * @return 取得レコード（エンティティ）
   */
  public E selectOne(E pCondition) {
    // With a complete primary key, the row is fetched by key and then checked against the
    // condition's other properties. Otherwise the whole condition goes to findBy.
    if (pCondition.getPrimaryKey().isAllFieldsPresent()) {
      // 主キーが全て設定されている場合、主キーで取得
      E entity = selectPk(pCondition.getPrimaryKey());
      if (entity == null) {
        return null;
      }
      // version 以外のプロパティーのうち null 以外は一致確認
      for (PropertyDescriptor prop : entity.getPersistProps()) {
        try {
          Object condition = PropertyUtils.getProperty(pCondition, prop.getName());
          // A null condition property acts as a wildcard, and "version" is never compared, so a
          // stale version in the condition does not reject the row. The comparison uses
          // condition.equals, so the property values must be of the same class to match.
          if (condition != null && !condition.equals(PropertyUtils.getProperty(entity, prop.getName()))
              && !prop.getName().equals("version")) {
            return null;
          }
        } catch (IllegalAccessException e) {
          // Reflection failures are rethrown unchecked, so callers see no checked exception from
          // selectOne.
          throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
          throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
          throw new RuntimeException(e);
        }
      }
      return entity;
    } else {
      return em.findBy(pCondition);
    }
  }

  /**
   * 条件に一致する複数件 select 処理を行う。<br />
   * 
   * @param pCondition select 条件
   * @return 取得レコード（エンティティのリスト）
   */
  public List<E> select(E pCondition) {
    return em.findListBy(pCondition);
  }

  /**
   * 主キーで単件 select 処理を行う。<br />
   * 
   * @param primaryKey 主キー
   * @return 取得レコード（エンティティ）
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public E selectPk(ExDBPrimaryKey primaryKey) {
    return (E) findByPK(em, primaryKey);
  }

  /** 型引数を主キーから決めて {@link ExDBEntityManager#findByPK(ExDBPrimaryKey)} を呼び出す。 */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static <X extends ExDBEntity<X, K>, K extends ExDBPrimaryKey<X, K>> X findByPK(ExDBEntityManager em,
      ExDBPrimaryKey primaryKey) {
    return em.<X, K>findByPK((K) primaryKey);
  }

  /**
   * 全件 select 処理を行う。<br />
   * 
   * @return 取得レコード（エンティティのリスト）
   */
  public List<E> selectAll() {
    return em.findAll(entityClass);
  }

  /**
   * insert 処理を行う。<br />
   * 
   * @param pEntity 更新レコード（エンティティ）
   */
  public void insert(E pEntity) {
    em.persist(pEntity);
  }

  /**
   * insert 処理を行う。<br />
   * 
   * @param pEntities 更新レコード（エンティティのリスト）
   */
  public void insert(List<E> pEntities) {
    em.persist(pEntities);
  }

  /**
   * 更新処理を行う。<br />
   * 
   * @param pEntity 更新レコード（エンティティ）
   * @return 管理対象のエンティティ
   */
  public E update(E pEntity) {
    // 管理対象でない場合のみ merge し、merge 後のエンティティを返す
    E rtn = pEntity;
    // Only entities not already managed are merged. After a merge, the returned instance is the
    // managed one, and callers should keep using it instead of the argument.
    if (!(em.getEntityManager().contains(pEntity))) {
      rtn = em.merge(pEntity);
    }
    return rtn;
  }

  /**
   * 更新処理を行う。<br />
   * 
   * @param pEntities 更新レコード（エンティティのリスト）
   * @return 管理対象のエンティティのリスト
   */
  public List<E> update(List<E> pEntities) {

    // Returns one entity per input, in input order, each handled as in update(E).
    List<E> entities = Lists.newLinkedList();
    for (E entity : pEntities) {
      entities.add(update(entity));
    }

    return entities;
  }

  /**
   * 削除処理を行う。<br />
   * 
   * @param pEntity 削除レコード（エンティティ）
   */
  public void delete(E pEntity) {
    em.remove(pEntity);
  }

  /**
   * 削除処理を行う。<br />
   * 
   * @param pEntities 削除レコード（エンティティのリスト）
   */
  public void delete(List<E> pEntities) {
    em.remove(pEntities);
  }

  /**
   * 汎用 SELECT を行う。<br />
   * 
   * @param pQuery JPQL
   * @param pQueryMetaData 当 DB メタデータ
   * @return 取得レコード（エンティティのリスト）
   */
  public List<E> select(String pQuery, ExDBMeta<E> pQueryMetaData) {
    return em.<E> createJPQL(pQuery).bind(pQueryMetaData).getResultList();
  }

  /**
   * 汎用 execute を行う。<br />
   * 
   * @param pQuery JPQL
   * @param pQueryMetaData 当 DB メタデータ
   * @return 処理結果
   */
  public int execute(String pQuery, ExDBMeta<E> pQueryMetaData) {
    return em.createJPQL(pQuery).bind(pQueryMetaData).executeUpdate();
  }

  /**
   * flush のみを行います。
   */
  @Deprecated
  public void commit() {
    em.flush();
  }

  /**
   * clear のみを行います。
   */
  @Deprecated
  public void rollback() {
    em.clear();
  }
}
