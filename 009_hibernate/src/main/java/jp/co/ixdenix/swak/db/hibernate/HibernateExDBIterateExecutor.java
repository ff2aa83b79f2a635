package jp.co.ixdenix.swak.db.hibernate;

import java.util.List;

/**
 * {@link jp.co.ixdenix.swak.db.ExDBResults}のイテレータ動作をコントロールするインターフェース。
 */
public interface HibernateExDBIterateExecutor {

    /**
     * 次の要素が取得された際に実行される処理。
     * @param entityList 処理中の要素リスト
     */
    public void exec(List entityList);

    /**
     * 処理中のエンティティをデタッチする。
     * @param entityList 処理中の要素リスト
     */
    public void detach(List entityList);
}
