/*
 * Thread-scoped holder of a rollback flag around the transaction of the ExDBEntityManager that
 * SWAKInjector provides. begin starts that transaction. end commits it, or rolls it back when
 * setRollbackOnly(true) was called.
 */
package jp.co.ixdenix.swak.webservice.core;

import javax.persistence.EntityTransaction;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.inject.annotation.ThreadScoped;
import jp.co.ixdenix.swak.db.ExDBEntityManager;

/**
 * トランザクションを担当するクラスです。<br>
 * <p>
 *
 */
@ThreadScoped
public class Transaction {

    /**
     * 現在のトランザクションをrollbackするかどうか
     */
    private boolean rollbackOnly = false;

    /**
     * コンストラクタ
     */
    public Transaction() {
    }

    /**
     * 現在のトランザクションをrollbackするかどうかを設定する
     * @param pRollbackOnly rollbackしたい場合trueを、それ以外の場合はfalseを設定する
     */
    public void setRollbackOnly(boolean pRollbackOnly) {
        this.rollbackOnly = pRollbackOnly;
    }

    /**
     * トランザクションを開始する
     */
    public void begin() {
        EntityTransaction transaction =
                SWAKInjector.getInstance(
                    ExDBEntityManager.class).getTransaction();
        // Joins a transaction that is already active instead of beginning again, which JPA rejects
        // on an active EntityTransaction.
        if (!transaction.isActive()) {
            transaction.begin();
        }
    }

    /**
     * トランザクションを終了する。<br>
     * rollbackOnlyがtrueの場合、rollbackする。
     */
    public void end() {
        // The flag is read only here, so a setRollbackOnly(true) at any earlier point in the
        // thread's request decides the outcome.
        if (rollbackOnly) {
            SWAKInjector.getInstance(
                    ExDBEntityManager.class)
                        .getTransaction()
                        .rollback();
        } else {
            SWAKInjector.getInstance(
                    ExDBEntityManager.class)
                        .getTransaction()
                        .commit();
        }
    }
}
