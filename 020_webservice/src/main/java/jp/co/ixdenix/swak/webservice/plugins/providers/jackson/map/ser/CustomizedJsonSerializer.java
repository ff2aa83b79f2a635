/*
 * Writes a value as a JSON string through a framework Serializer; the Serializer instance is
 * obtained from SWAKInjector once, when this serializer is built, and reused for every value.
 */
package jp.co.ixdenix.swak.webservice.plugins.providers.jackson.map.ser;

import java.io.IOException;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.webservice.serialize.Serializer;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * SWAKカスタマイズ {@link JsonSerializer}
 */
class CustomizedJsonSerializer<T> extends JsonSerializer<T> {

    private Serializer<T> serializer;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    CustomizedJsonSerializer(final Class<Serializer<T>> serializerClass) {
        serializer = (Serializer<T>) SWAKInjector.getInstance((Class) serializerClass);
    }

    @Override
    public void serialize(final T value, final JsonGenerator jgen, final SerializerProvider provider) throws IOException,
            JsonProcessingException {
        // The result is always written as a quoted string value, never as raw JSON structure.
        jgen.writeString(serializer.serialize(value));
    }

}
