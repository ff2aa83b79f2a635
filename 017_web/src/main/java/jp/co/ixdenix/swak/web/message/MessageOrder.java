package jp.co.ixdenix.swak.web.message;

import com.google.common.collect.Ordering;

import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;

/**
 *
 * CombinedMessageのメッセージの順序を定義するクラス。
 * （Guavaのライブラリの記述を参照）
 *
 */
@ExcludeTraceLog
public abstract class MessageOrder extends Ordering<CombinedMessage> {

}
