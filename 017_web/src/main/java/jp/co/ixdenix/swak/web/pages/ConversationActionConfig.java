/*
 * Provides two shared action configurations with fixed ids that call beginConversation and
 * endConversation on ConversationContext. Both are built when this class is initialized, so a
 * class that cannot be loaded fails at that point.
 */
package jp.co.ixdenix.swak.web.pages;

/**
 * ViewHandler実装向けの定義済みサポートアクション群。
 *
 */
public class ConversationActionConfig {

	/**
	 * ConversationContextを開始するアクション設定
	 */
	public static final ActionConfig BEGIN = begin();

	/**
	 * ConversationContextを終了するアクション設定
	 */
	public static final ActionConfig END = end();

	private static ActionConfig begin() {
		return new ActionConfig("Action_beginConversation", "jp.co.ixdenix.swak.web.conversation.ConversationContext#beginConversation");
	}

	private static ActionConfig end() {
		return new ActionConfig("Action_endConversation", "jp.co.ixdenix.swak.web.conversation.ConversationContext#endConversation");
	}

}
