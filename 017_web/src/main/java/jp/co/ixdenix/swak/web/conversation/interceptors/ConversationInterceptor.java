/*
 * Runs conversation and token bookkeeping before an annotated action method and decides on failure
 * whether the conversation survives. It reads the five annotations from the called method, rejects
 * contradictory combinations with IllegalStateException, then calls ConversationContext in a fixed
 * order: begin or end the conversation, then begin or end the token check, then the repeated-post
 * check, and only then the method itself.
 */
package jp.co.ixdenix.swak.web.conversation.interceptors;

import java.lang.reflect.Method;

import javax.validation.ConstraintViolationException;

import jp.co.ixdenix.swak.core.exception.Continuable;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;
import jp.co.ixdenix.swak.web.conversation.annotations.Begin;
import jp.co.ixdenix.swak.web.conversation.annotations.BeginToken;
import jp.co.ixdenix.swak.web.conversation.annotations.End;
import jp.co.ixdenix.swak.web.conversation.annotations.EndToken;
import jp.co.ixdenix.swak.web.conversation.annotations.MultiPostConstraints;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * ConstraintViolationExceptionまたはContinuableがスローされた場合はconversationの継続を<br />
 * 許可し、それ以外は例外が発生した段階でconversationを破棄します。
 * 
 */
public class ConversationInterceptor implements MethodInterceptor {

    /** インターセプタ */
    public static final ConversationInterceptor INSTANCE = new ConversationInterceptor();

    /**
     * コンストラクタです。
     */
    private ConversationInterceptor() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(final MethodInvocation invocation) throws Throwable {
        // 呼び出し対象のメソッドを取得
        Method method = invocation.getMethod();

        boolean begin = method.isAnnotationPresent(Begin.class);
        boolean end = method.isAnnotationPresent(End.class);
        boolean beginToken = method.isAnnotationPresent(BeginToken.class);
        boolean endToken = method.isAnnotationPresent(EndToken.class);
        boolean multiPost = method.isAnnotationPresent(MultiPostConstraints.class);

        // Checked before any ConversationContext call, so a method with both annotations changes
        // no conversation state.
        if (begin && end) {
            // 両方のアノテーションが付与されている場合
            throw new IllegalStateException ("@Begin と @End を同時に指定することはできません。");
        }

        // begin処理
        if (begin) {
            // After these checks at most one of join, renew and nested is true; the three pairwise
            // tests reject every pair, so all three together fail at the first test.
            Begin beginAnnotation = method.getAnnotation(Begin.class);

            // beginの属性に相異がある場合
            if (beginAnnotation.join() && beginAnnotation.nested()) {
                throw new IllegalStateException ("join=\"true\" と nested=\"true\" を同時に指定することはできません。");
            }
            if (beginAnnotation.renew() && beginAnnotation.nested()) {
                throw new IllegalStateException ("newConv=\"true\" と nested=\"true\" を同時に指定することはできません。");
            }
            if (beginAnnotation.join() && beginAnnotation.renew()) {
                throw new IllegalStateException ("join=\"true\" と newConv=\"true\" を同時に指定することはできません。");
            }

            ConversationContext.beginConversation(beginAnnotation);
        }
        // end処理
        if (end) {
            ConversationContext.endConversation(method.getAnnotation(End.class));
        }

        // This runs after begin or end has already been applied, so a method with both token
        // annotations fails with the conversation already begun or ended.
        if (beginToken && endToken) {
            // 両方のアノテーションが付与されている場合
            throw new IllegalStateException ("@BeginToken と @EndToken を同時に指定することはできません。");
        }

        // token処理
        if (beginToken) {
            ConversationContext.beginTokenCheck();
        }
        if (endToken) {
            ConversationContext.endTokenCheck();
        }

        // マルチポスト制限
        if (multiPost) {
            // The check receives only the method's simple name, not its class or parameter types.
            ConversationContext.multiPostCheck(method.getName());
        }

        try {
            // invoke実行
            return invocation.proceed();
        } catch (Throwable t) {
            // Validation failures and Continuable errors call rollback with the method's Begin
            // annotation, which is null when the method has none; every other Throwable ends the
            // conversation. Either way the original Throwable is rethrown.
            if (t instanceof ConstraintViolationException || t instanceof Continuable) {
                // 例外時にconversationを破棄しない例外
                ConversationContext.rollback(method.getAnnotation(Begin.class));
            } else {
                // 例外時にconversationを破棄する例外
                ConversationContext.endConversation();
            }
            // スローされた例外を握り潰さない
            throw t;
        }
    }

}
