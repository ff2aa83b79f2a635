/*
 * A concrete, instantiable Messages that adds no behaviour beyond the inherited ordered,
 * duplicate-free storage.
 */
package jp.co.ixdenix.swak.bizinfr.message;

/**
 * スコープを持たない業務メッセージインスタンスの入れ物を表します。<br>
 *
 * @see jp.co.ixdenix.swak.bizinfr.message.Messages
 */
public class NoScopedMessages extends Messages {

    private static final long serialVersionUID = 244550661444127001L;
}
