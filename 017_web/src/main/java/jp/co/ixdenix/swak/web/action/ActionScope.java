/*
 * A Guice scope that caches one instance per binding key for each action class inside the current
 * conversation. The provider returned by scope yields null outside a conversation. Otherwise it
 * finds or creates an ActionScopeAttributes map stored in the conversation, then returns the
 * cached value for the key or stores a new one from the underlying provider.
 */
package jp.co.ixdenix.swak.web.action;

import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Scope;

import java.io.Serializable;
import java.util.HashMap;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.conversation.Conversation;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;

/**
 * アクションインスタンスのインジェクトで使用されるスコープの定義。<br>
 */
public class ActionScope implements Scope, Serializable {
	private static final long serialVersionUID = -7990562736779174948L;

	/**
	 * 単一のインスタンス
	 */
	public static final ActionScope instance = new ActionScope();

	/**
	 * 外部からのインスタンス化を禁止する
	 */
	private ActionScope() {
		super();
	}


	/**
	 * 現在の会話の属性値マップからアクション属性マップを取得する。<br>
	 * @see com.google.inject.Scopes
	 */
	public <T> Provider<T> scope(final Key<T> pKey, final Provider<T> pProvider) {
		return new Provider<T>() {

			/**
			 * @return "pProvider[ActionScope]" 形式の文字列
			 */
			public String toString() {
				return String.format("%s[%s]", pProvider, instance);
			}

			/**
			 * @return 現在が会話中であれば、現在の会話の属性値マップから現在のアクションの属性値マップを取得する。
			 *         現在が会話中ではなければ null を返す。
			 */
			@SuppressWarnings("unchecked")
			public T get() {

				if (!ConversationContext.isActive()) {
					return null;
				}

				Conversation conversation =
						ConversationContext.getCurrentConversation();

				// Locking the conversation makes the find-or-create of both the map and the value
				// atomic for requests sharing that conversation.
				synchronized (conversation) {
					ActionScopeAttributes attributes;

					ActionProvider actionProvider
							= SWAKInjector.getInstance(ActionProvider.class);

					// Class.toString gives e.g. "class x.Foo", so the key is "ActionScope[class
					// x.Foo]". A null action class gives "ActionScope[null]".
					String key = String.format("ActionScope[%s]", actionProvider.getActionClass());

					if (conversation.containsKey(key)) {

						attributes
								= (ActionScopeAttributes) conversation
								.getAttribute(key);

					} else {

						attributes = new ActionScopeAttributes();
						conversation.setAttribute(key, attributes);
					}

					String name = pKey.toString();

					// The check uses containsKey rather than a null test, so a null from the
					// provider is cached and not requested again.
					if (attributes.containsKey(name)) {

						return (T) attributes.get(name);

					} else {

						T value = pProvider.get();
						attributes.put(name, value);

						return value;
					}
				}
			}
		};
	}

	/**
	 * HashMap ベースの属性値マップ
	 */
	public class ActionScopeAttributes extends HashMap<String, Object> {
		private static final long serialVersionUID = 3007935296358999093L;
	}
}
