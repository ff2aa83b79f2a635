/*
 * Builds a T from a JSON token by passing the token's text to a Serializer that SWAKInjector
 * supplies once, when the deserializer is constructed.
 */
package jp.co.ixdenix.swak.webservice.plugins.providers.jackson.map.deser;

import java.io.IOException;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.webservice.serialize.Serializer;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * SWAKカスタマイズ {@link JsonDeserializer}
 */
class CustomizedJsonDeserializer<T> extends JsonDeserializer<T> {

    /**
     * Set only in the constructor; every deserialize call reuses this one instance.
     */
    private Serializer<T> serializer;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    CustomizedJsonDeserializer(final Class<Serializer<T>> serializerClass) {
        // The raw Class cast lets the generic class token go to SWAKInjector.getInstance, and the
        // result is cast back unchecked.
        serializer = (Serializer<T>) SWAKInjector.getInstance((Class) serializerClass);
    }

    /**
     * Passes only the current token's text and consumes no further tokens.
     */
    @Override
    public T deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException,
            JsonProcessingException {
        // The value is read from the JSON string written by CustomizedJsonSerializer.
        return serializer.deserialize(jp.getText());
    }

}
