package jp.co.ixdenix.swak.web.exception;

import jp.co.ixdenix.swak.bizinfr.configuration.Item;
import jp.co.ixdenix.swak.bizinfr.exception.BizLogicException;

/**
 * 指定したforward先に処理を遷移させるビジネスロジック例外。
 */
public class ForwardBizLogicException extends BizLogicException implements Forwardable {

    /** serialVersionUID. */
    private static final long serialVersionUID = -3268393851504115866L;

    /** 遷移先forward。 */
    private String forward;

    /**
     * コンストラクタ。
     *
     * @param pForward forward
     * @param pMessageId メッセージID
     */
    public ForwardBizLogicException(final String pForward, final String pMessageId) {
        super(pMessageId);
        assertForwardIsNotNull(pForward);
        forward = pForward;
    }

    /**
     * コンストラクタ。
     *
     * @param pForward forward
     * @param pMessageId メッセージID
     * @param pArguments メッセージに可変で埋め込む引数
     */
    public ForwardBizLogicException(final String pForward, final String pMessageId, final String... pArguments) {
        super(pMessageId, pArguments);
        assertForwardIsNotNull(pForward);
        forward = pForward;
    }

    /**
     * コンストラクタ。
     *
     * @param pForward forward
     * @param pMessageId メッセージID
     * @param pRowNo エラーの行番号（1スタート）
     * @param pArguments メッセージに可変で埋め込む引数
     */
    public ForwardBizLogicException(final String pForward, final String pMessageId, final int pRowNo,
            final String... pArguments) {
        super(pMessageId, pRowNo, pArguments);
        assertForwardIsNotNull(pForward);
        forward = pForward;
    }

    /**
     * コンストラクタ。
     *
     * @param pForward forward
     * @param pMessageId メッセージID
     * @param pItemIds エラー項目ID
     */
    public ForwardBizLogicException(final String pForward, final String pMessageId, final Item... pItemIds) {
        super(pMessageId, pItemIds);
        assertForwardIsNotNull(pForward);
        forward = pForward;
    }

    /**
     * コンストラクタ。
     *
     * @param pForward forward
     * @param pMessageId メッセージID
     * @param pRowNo エラーの行番号（1スタート）
     * @param pItemIds エラー項目ID
     */
    public ForwardBizLogicException(final String pForward, final String pMessageId, final int pRowNo,
            final Item... pItemIds) {
        super(pMessageId, pRowNo, pItemIds);
        assertForwardIsNotNull(pForward);
        forward = pForward;
    }

    /**
     * コンストラクタ。
     *
     * @param pForward forward
     * @param pMessageId メッセージID
     * @param pItemIds エラー項目ID
     * @param pArguments メッセージに可変で埋め込む引数
     */
    public ForwardBizLogicException(final String pForward, final String pMessageId, final Item[] pItemIds,
            final String... pArguments) {
        super(pMessageId, pItemIds, pArguments);
        assertForwardIsNotNull(pForward);
        forward = pForward;
    }

    /**
     * コンストラクタ。
     *
     * @param pForward forward
     * @param pMessageId メッセージID
     * @param pRowNo エラーの行番号（1スタート）
     * @param pItemIds エラー項目ID
     * @param pArguments メッセージに可変で埋め込む引数
     */
    public ForwardBizLogicException(final String pForward, final String pMessageId, final int pRowNo,
            final Item[] pItemIds, final String... pArguments) {
        super(pMessageId, pRowNo, pItemIds, pArguments);
        assertForwardIsNotNull(pForward);
        forward = pForward;
    }

    /**
     * forwardがnullでないことをチェックする。
     *
     * @param pForward forward
     */
    private void assertForwardIsNotNull(final String pForward) {
        if (pForward == null) {
            throw new NullPointerException("forward is null.");
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getForward() {
        return forward;
    }
}
