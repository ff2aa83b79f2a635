/*
 * Reads a JSON string into a type by calling that type's public valueOf(String) reflectively, as
 * used for Classification types and the business date classes.
 */
package jp.co.ixdenix.swak.webservice.plugins.providers.jackson.map.deser;

import java.io.IOException;
import java.lang.reflect.Method;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * {@link Classification}を継承している列挙型や日付等を処理するための {@link JsonDeserializer}
 *
 */
@SuppressWarnings("unchecked")
public class ValueOfDeserializer<T> extends JsonDeserializer<T> {
    protected final Class<T> clazz;
    protected final Method valueOfMethod;

    public ValueOfDeserializer(final Class<T> clazz) {
        this.clazz = clazz;
        // try to find static 'valueOf(String)' method...
        try {
            // A type without a public valueOf(String) fails here, when the deserializer is built,
            // rather than when the first value is read.
            this.valueOfMethod = clazz.getMethod("valueOf", String.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public T deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException, JsonProcessingException {

        final JsonToken curr = jp.getCurrentToken();

        if (curr == JsonToken.VALUE_STRING) {
            try {
                // Surrounding whitespace is dropped first, so " A " reaches valueOf as "A"; any
                // failure of the call, including an exception thrown inside valueOf, becomes a
                // weird-string mapping error.
                final String text = jp.getText().trim();
                return (T) valueOfMethod.invoke(null, text);
            } catch (Exception e) {
                throw ctxt.weirdStringException(clazz, "not a valid representation (error: " + e.getMessage() + ")");
            }
        }
        // Any token other than a string, such as a number or an object, is rejected.
        throw ctxt.mappingException(clazz, curr);
    }

}
