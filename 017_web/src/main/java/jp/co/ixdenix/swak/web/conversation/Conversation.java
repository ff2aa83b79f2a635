/*
 * Named attribute store; ConversationScope keeps its scoped objects in it.
 */
package jp.co.ixdenix.swak.web.conversation;

public interface Conversation {

    public boolean containsKey(String name);

    public void setAttribute(String name, Object value);

    public <T> T getAttribute(String name);

}
