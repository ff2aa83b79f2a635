/*
 * Collects conversion failures per property name, in the order each property first failed.
 * addError creates one ConversionErrorImpl for a property on its first call and appends a
 * MessageImpl on every call, so one property can carry several messages. clearErrors empties the
 * whole set. Iteration and toString walk the stored errors in that insertion order, and each
 * message renders itself through MessageBuilder.
 */
package jp.co.ixdenix.swak.conversion.accessor.internal;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixdenix.swak.conversion.accessor.ConversionErrors;
import jp.co.ixdenix.swak.util.message.MessageBuilder;

public class ConversionErrorsImpl implements ConversionErrors {

    /**
     * LinkedHashMap keeps first-failure order, so iterator() and toString() list properties in the
     * order their first error was added.
     */
    private Map<String, ConversionError> errors = new LinkedHashMap<String, ConversionError>();

    public boolean isError(String property) {
        return errors.containsKey(property);
    }

    public ConversionError getError(String property) {
        return errors.get(property);
    }

    public Iterator<ConversionError> iterator() {
        return errors.values().iterator();
    }

    @Override
    public String toString() {
        // Produces e.g. "[m1, m2, m3]", where each error adds its own messages joined by ", ";
        // brackets wrap the whole list, so a property with two messages is not visibly grouped.
        return "["
                + Joiner.on(", ").join(Iterables.transform(this, new Function<ConversionError, String>() {
                    @Override
                    public String apply(ConversionError conversionError) {
                        return conversionError.toString();
                    }
                })) + "]";
    }

    @Override
    public boolean isEmpty() {
        return errors.isEmpty();
    }

    void clearErrors() {
        errors.clear();
    }

    void addError(String property, Object originalValue, String message, String messageTemplate,
            Map<String, Object> messageArgs) {
        // On a repeated property the originalValue passed in is ignored; the value from the first
        // call stays, and only the message list grows.
        ConversionError ce = errors.get(property);
        if (ce == null) {
            ce = new ConversionErrorImpl(property, originalValue);
            errors.put(property, ce);
        }

        ce.addError(message, messageTemplate, messageArgs);
    }

    static class ConversionErrorImpl implements ConversionError {
        private String property = null;
        private List<Message> messageList = new ArrayList<Message>(2);
        private Object originalValue = null;

        ConversionErrorImpl(String property, Object originalValue) {
            this.property = property;
            this.originalValue = originalValue;
        }

        public String getProperty() {
            return property;
        }

        public List<Message> getMessages() {
            return messageList;
        }

        public Object getOriginalValue() {
            return originalValue;
        }

        /**
         * Messages are appended in call order; getMessages returns this same list, not a copy.
         */
        public void addError(String message, String messageTemplate, Map<String, Object> messageArgs) {
            messageList.add(new MessageImpl(message, messageTemplate, messageArgs));
        }

        @Override
        public String toString() {
            return Joiner.on(", ")
                    .join(Iterables.transform(getMessages(), new Function<ConversionErrors.Message, String>() {
                        @Override
                        public String apply(ConversionErrors.Message message) {
                            return message.toString();
                        }
                    }));
        }

    }

    /**
     * Stores the three constructor values as given; the args map is kept by reference, so later
     * changes the caller makes to it show up in toString.
     */
    private static class MessageImpl implements Message {
        private String message = null;
        private String messageTemplate = null;
        private Map<String, Object> messageArgs = null;

        MessageImpl(String msg, String mt, Map<String, Object> msgArgs) {
            message = msg;
            messageTemplate = mt;
            messageArgs = msgArgs;
        }

        public String getMessage() {
            return this.message;
        }

        public String getMessageTemplate() {
            return this.messageTemplate;
        }

        public Map<String, Object> getMessageArgs() {
            return this.messageArgs;
        }

        @Override
        public String toString() {
            // Renders from the plain message and its args, not from the template, using a fresh
            // MessageBuilder on each call.
            return new MessageBuilder().buildMessage(getMessage(), getMessageArgs());
        }
    }


}
