package jp.co.ixdenix.swak.web.conversation;

import java.io.Serializable;

/**
 * パッシベーション可能なオブジェクト.
 */
public interface Passivatable {

    /**
     * パッシベーションされた状態から復元する.
     */
    public void activate(Object initiator);

    /**
     * パッシベーションし、直列化可能な状態を返す.
     */
    public Serializable passivate();

    /**
     * パッシベーションのルートとなる{@code Passivatable}.
     */
    public interface PassivationRoot extends Passivatable {

        /**
         * パッシベーションIDを設定する.
         */
        public void setPassivatedId(String passivatedId);

        /**
         * パッシベーションIDを取得する.
         */
        public String getPassivatedId();
    }
}
