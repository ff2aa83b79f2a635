package jp.co.ixdenix.swak.db;

import javax.persistence.EntityManager;

/**
 * 自動フラッシュ対象エレメント
 */
public interface AutoFlushElement {

    /**
     * @return エンティティマネージャーを返します。
     */
    EntityManager getEntityManager();

    /**
     * デタッチします。
     */
    void detach();

}
