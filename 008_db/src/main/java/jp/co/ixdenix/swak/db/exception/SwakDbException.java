/*
 * Database exception identified by a message ID, whose text is looked up in this class's own
 * resource bundle instead of ExIOException's.
 */
package jp.co.ixdenix.swak.db.exception;

import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.exception.ExIOException;
import jp.co.ixdenix.swak.core.resource.ResourceUtil;

/**
 * アプリケーション例外ホルダ
 *
 */
public class SwakDbException extends ExIOException {

    /** serialVersionUID */
    private static final long serialVersionUID = 1656424800881408007L;

    /**
     * コンストラクター
     *
     * @param pMessageId メッセージID
     */
    public SwakDbException(String pMessageId) {
        super(pMessageId);
    }

    /**
     * コンストラクター
     *
     * @param pMessageId  メッセージID
     * @param t     例外
     */
    public SwakDbException(String pMessageId, Throwable t) {
        // The cause reaches ExIOException only as the single element of an Object array.
        super(pMessageId, new Object[] {t});
    }

    /**
     * メッセージリソース返却
     *
     * @return メッセージリソース
     */
    @Override
    protected ResourceBundle getMessageResource() {
        // Resolved on each call through ResourceUtil for this class.
        return ResourceUtil.getBundle(SwakDbException.class);
    }
}
