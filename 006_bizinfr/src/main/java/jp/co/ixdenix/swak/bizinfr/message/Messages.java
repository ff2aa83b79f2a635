package jp.co.ixdenix.swak.bizinfr.message;

/**
 * 業務メッセージインスタンスの入れ物です。<br>
 * 代表的な業務メッセージインスタンスの入れ物を表します。<br>
 *
 * @see NoScopedMessages
 * @see MessageContainer
 */
public abstract class Messages extends MessageContainer<Message> {

    private static final long serialVersionUID = 8154019555902402393L;

    /**
     * Messagesインスタンスを生成します。
     */
    protected Messages() {
    }

    /**
     * Messagesインスタンスを生成します。
     * @param sourceMessages コピー元
     */
    protected Messages(Messages sourceMessages) {
        // Copies the source in registration order; messages equal under Message.equals are held
        // only once.
        super(sourceMessages);
    }
}
