package jp.co.ixdenix.swak.core.exception;

import java.io.IOException;
import java.util.ResourceBundle;

/**
 * <p>swakフレームワークのチェック例外の基底となるクラス。</p>
 * <p>このクラスにより、メッセージのローカライズ機能を提供する。</p>
 */
public abstract class ExIOException extends IOException {

    private static final long serialVersionUID = 20110001L;

    /** エラーメッセージ * */
    private ExceptionMessage message;

    /**
     * コンストラクタ。
     * <p>
     * このコンストラクタは、非<code>ExIOException</code>を<code>ExIOException</code>にラップするためのものである。
     * 常に、理由を表す<code>String</code>のパラメータを指定すること。
     * 
     * @param pCause 原因例外
     */
    @Deprecated
    protected ExIOException(Throwable pCause) {
        // Leaves the message empty, so getMessage falls back to the cause's localized message.
        super(pCause);
        this.message = new ExceptionMessage();
    }

    /**
     * コンストラクタ。
     * 
     * @param pMessageId メッセージID
     */
    protected ExIOException(String pMessageId) {
        // The raw id becomes the Throwable detail, but getMessage below replaces it.
        super(pMessageId);
        this.message = new ExceptionMessage(pMessageId);
    }

    /**
     * コンストラクタ。
     * 
     * @param pMessageId メッセージID
     * @param pMessageParams メッセージパラメータ
     */
    protected ExIOException(String pMessageId, Object... pMessageParams) {
        super(pMessageId);
        this.message = new ExceptionMessage(pMessageId, pMessageParams);
    }

    /**
     * コンストラクタ。
     * 
     * @param pCause 原因例外
     * @param pMessageId メッセージID
     */
    protected ExIOException(Throwable pCause, String pMessageId) {
        super(pCause);
        this.message = new ExceptionMessage(pMessageId);
    }

    /**
     * コンストラクタ。
     * 
     * @param pCause 原因例外
     * @param pMessageId メッセージID
     * @param pMessageParams メッセージパラメータ
     */
    protected ExIOException(Throwable pCause, String pMessageId, Object... pMessageParams) {
        super(pCause);
        this.message = new ExceptionMessage(pMessageId, pMessageParams);
    }

    /**
     * <p>このクラスに関するリソースバンドルを取得する。</p>
     * @return リソースバンドル
     */
    protected abstract ResourceBundle getMessageResource();

    @Override
    public String getMessage() {
        // Only the cause-only constructor gets here; a null cause then throws
        // NullPointerException.
        if (this.message.isEmpty()) {
            return (getCause().getLocalizedMessage());
        }

        // The formatted text is cached on first call, so the bundle used then wins.
        final ResourceBundle mr = getMessageResource();
        return (this.message.toString(mr));
    }

    /**
     * <p>
     * メッセージIDを取得する。
     * </p>
     * 
     * @return メッセージID
     */
    public String getMessageId() {
        return (this.message.getMessageId());
    }

    /**
     * <p>
     * メッセージパラメータを取得する。
     * </p>
     * 
     * @return メッセージパラメータ
     */
    public Object[] getMessageParams() {
        return (this.message.getMessageParams());
    }

}
