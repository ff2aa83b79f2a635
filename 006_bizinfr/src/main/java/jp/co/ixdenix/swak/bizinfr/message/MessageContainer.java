/*
 * An ordered set of business messages: LinkedHashSet keeps registration order and drops duplicates
 * using Message's equals and hashCode. The copy constructor starts a new container from an
 * existing one. toString shows the class name, the identity hash and shortened message texts.
 */
package jp.co.ixdenix.swak.bizinfr.message;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.util.LinkedHashSet;

import jp.co.ixdenix.swak.util.string.StringUtil;

/**
 * 業務メッセージの入れ物の基底クラスです。<br>
 * 登録順を保持してMessageを保持します。<br>
 *
 * @param <T> メッセージの種類
 * @see Message
 * @see Messages
 * @see NoScopedMessages
 */
public class MessageContainer<T extends Message> extends LinkedHashSet<T> {

    private static final long serialVersionUID = -5813356863968558857L;

    /**
     * MessageContainerインスタンスを生成します。
     */
    protected MessageContainer() {

    }

    /**
     * MessageContainerインスタンスを生成します。
     * @param sourceMessages コピー元
     */
    protected MessageContainer(MessageContainer<T> sourceMessages) {
        super(sourceMessages);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this))
                + "[ "
                + Joiner.on(", ").join(
                        Iterables.transform(this, new Function<Message, String>() {

                            //20文字を超えるメッセージは先頭17文字に省略して表示
                            public String apply(Message message) {
                                // Each text comes from Message.toString. A text over 20 characters
                                // keeps its first 17 characters plus "...", so a 25-character
                                // message appears as 20 characters before quoting.
                                return message.toString().length() > 20 ? StringUtil.quote(message.toString().substring(0, 17) + "...")
                                        : StringUtil.quote(message.toString());
                            }

                        })) + " ]";
    }

}
