package jp.co.ixdenix.swak.core.exception;

import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.resource.ResourceUtil;

/**
 * <p>
 * Swakフレームワークの例外の基底となるクラス。
 * </p>
 * <p>
 * このクラスにより、メッセージのローカライズ機能を提供する。
 * </p>
 */
public abstract class ExRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 20110001L;

    /** エラーメッセージ * */
    private ExceptionMessage message;

    /**
     * コンストラクタ。
     * <p>
     * このコンストラクタは、非<code>ExRuntimeException</code>を<code>ExRuntimeException</code>にラップするためのものである。
     * 常に、理由を表す<code>String</code>のパラメータを指定すること。
     * </p>
     * 
     * @param pCause 原因例外
     */
    @Deprecated
    protected ExRuntimeException(Throwable pCause) {
        // No message id, so getMessage returns the cause's localized message instead.
        super(pCause);
        this.message = new ExceptionMessage();
    }

    /**
     * コンストラクタ。
     * 
     * @param pMessageId メッセージID
     */
    protected ExRuntimeException(String pMessageId) {
        super(pMessageId);
        this.message = new ExceptionMessage(pMessageId);
    }

    /**
     * コンストラクタ。
     * 
     * @param pMessageId メッセージID
     * @param pMessageParams メッセージパラメータ
     */
    protected ExRuntimeException(String pMessageId, Object... pMessageParams) {
        super(pMessageId);
        this.message = new ExceptionMessage(pMessageId, pMessageParams);
    }

    /**
     * コンストラクタ。
     * 
     * @param pCause 原因例外
     * @param pMessageId メッセージID
     */
    protected ExRuntimeException(Throwable pCause, String pMessageId) {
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
    protected ExRuntimeException(Throwable pCause, String pMessageId, Object... pMessageParams) {
        super(pCause);
        this.message = new ExceptionMessage(pMessageId, pMessageParams);
    }

    /**
     * <p>
     * このクラスに関するリソースバンドルを取得する。
     * </p>
     * 
     * @return リソースバンドル
     */
    protected ResourceBundle getMessageResource() {
        // Default bundle; subclasses override to resolve their own ids.
        return ResourceUtil.getApplicationMessages();
    }

    @Override
    public String getMessage() {
        // Empty only when built from a cause alone; a null cause then throws NullPointerException.
        if (this.message.isEmpty()) {
            return (getCause().getLocalizedMessage());
        }

        // Looked up on every call, but ExceptionMessage caches the first formatted result.
        ResourceBundle mr = getMessageResource();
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

    /**
     * <p>
     * パラメータを結合する。
     * </p>
     * 
     * @param pFirstParam 第1パラメータ
     * @param pOtherParams 第2以降のパラメータ
     * @return 第1以降のパラメータを結合した配列
     */
    protected static Object[] joinParams(Object pFirstParam, Object... pOtherParams) {
        // E.g. joinParams("a.xml", "x", "y") gives ["a.xml", "x", "y"].
        Object[] objects;
        // A null varargs array still yields a one-element array holding the first parameter.
        if (pOtherParams == null) {
            objects = new Object[1];
        } else {
            objects = new Object[(pOtherParams.length + 1)];
        }
        objects[0] = pFirstParam;
        if (pOtherParams != null) {
            int i = 1;
            for (Object obj : pOtherParams) {
                objects[i++] = obj;
            }
        }
        return (objects);
    }
}
