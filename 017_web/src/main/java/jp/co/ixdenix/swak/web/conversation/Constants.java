package jp.co.ixdenix.swak.web.conversation;

/**
 * Conversationに関する情報.
 */
public interface Constants {

    /**
     * 会話の識別子を表す文字.
     */
    String BN_CONVERSATION_ID_LETTER = "SWAK_ConversationIdLetter";

    /**
     * 会話のタイムアウト.
     */
    String BN_CONVERSATION_TIMEOUT = "SWAK_ConversationTimeout";

    /**
     * タイムアウトした会話のスキャン間隔.
     */
    String BN_SCAN_TIMEOUT_INTERVAL = "SWAK_ScanTimeoutInterval";

    /**
     * 非同期スキャンのタイムアウト.
     */
    String BN_ASYN_SCAN_TIMEOUT = "SWAK_ASYN_ScanTimeout";

    /**
     * 連続同一画面開くCSRF対策
     */
    String BN_TOKEN_CHECK = "SWAK_TokenCheck";

    /**
     * Token情報Hidden項目名
     */
    String BN_TOKEN_LETTER = "SWAK_TokenLetter";
}
