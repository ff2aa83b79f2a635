/*
 * Checked exception carrying one or more message keys from a failed conversion, optionally tied to
 * the annotation whose converter failed. The public constructors reject a null or empty message
 * array, so an instance built through them always holds at least one key. getMessage expands each
 * key through MessageBuilder with no parameters and joins the results with ", ".
 */
package jp.co.ixdenix.swak.conversion.converter;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Collections;

import jp.co.ixdenix.swak.util.message.MessageBuilder;

/**
 * 型コンバートに失敗した場合に送出される例外です。
 * <p>
 * 複数のメッセージを保持しています。
 * </p>
 *
 */
public class ConversionException extends Exception {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 20120919L;

    /**
     * foramt付きのContext Key
     */
    private String[] messages = null;

    /**
     * Set here only by the annotation constructor; being protected, subclasses may also assign it.
     */
    protected Annotation convertorAnnotation = null;

    /**
     * protected
     */
    protected ConversionException() {

    }

    /**
     * コンストラクタ
     *
     */
    public ConversionException(String... messages) {
        // The check runs before assignment, so a rejected call never produces an exception object
        // with no keys.
        if (messages == null || messages.length == 0) {
            throw new IllegalArgumentException("empty message.");
        }
        this.messages = messages;
    }

    /**
     * コンストラクタ
     *
     */
    public ConversionException(Throwable cause, String... messages) {
        super(cause);
        if (messages == null || messages.length == 0) {
            throw new IllegalArgumentException("empty message.");
        }
        this.messages = messages;
    }

    /**
     * コンストラクタ
     *
     */
    public ConversionException(Annotation convertorAnnotation, String... messages) {
        // Delegating to this(messages) reuses the empty-array check; this path sets no cause.
        this(messages);
        this.convertorAnnotation = convertorAnnotation;
    }

    /**
     * メッセージの取得
     * @return メッセージ 配列
     */
    public String[] getMessages() {
        return messages;
    }

    /**
     * 単一文字列へ変換して取得
     */
    @Override
    @Deprecated
    public String getMessage() {
        // Each key is resolved on its own and then joined; two keys resolving to A and B yield "A,
        // B".
        return Joiner.on(", ").join(Iterables.transform(Arrays.asList(this.messages), new Function<String, String>() {
            /**
             * 文字列変換
             */
            @Override
            public String apply(String message) {
                return new MessageBuilder().buildMessage(message, Collections.<String, Object> emptyMap());
            }
        }));
    }

    /**
     * converterのAnnotationを取得
     * @return convertorAnnotation
     */
    public Annotation getConvertorAnnotation() {
        return convertorAnnotation;
    }

}
