/*
 * Chooses the serializer Jackson uses for each type and applies framework rules before the
 * standard lookup. Classification subtypes are written with their toString. Next, types registered
 * in SerializerManager and then types annotated with Json are written through
 * CustomizedJsonSerializer with the named Serializer class. Anything else falls through to the
 * parent.
 */
package jp.co.ixdenix.swak.webservice.plugins.providers.jackson.map.ser;

import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.webservice.annotations.Json;
import jp.co.ixdenix.swak.webservice.serialize.SerializerManager;

import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.SerializerFactory;
import org.codehaus.jackson.map.ser.StdSerializerProvider;
import org.codehaus.jackson.map.ser.std.ToStringSerializer;
import org.codehaus.jackson.type.JavaType;

/**
 *
 * SWAKカスタムのSerializerProvider
 *
 */
public class SwakSerializerProvider extends StdSerializerProvider {

    public SwakSerializerProvider() {
        super();
    }

    protected SwakSerializerProvider(final SerializationConfig config, final StdSerializerProvider src, final SerializerFactory f) {
        super(config, src, f);
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected JsonSerializer<Object> _createUntypedSerializer(final JavaType type, final BeanProperty property)
            throws JsonMappingException {
        Class<?> rawClass = type.getRawClass();
        if (Classification.class.isAssignableFrom(rawClass)) {
            // Because this check comes first, a Classification type that is also registered or
            // annotated still uses toString.
            return (JsonSerializer) ToStringSerializer.instance;
        }

        if (SerializerManager.contains(rawClass)) {
            return new CustomizedJsonSerializer(SerializerManager.get(rawClass));
        }

        if (rawClass.isAnnotationPresent(Json.class)) {
            return new CustomizedJsonSerializer(rawClass.getAnnotation(Json.class).serializer());
        }

        return super._createUntypedSerializer(type, property);
    }

    @Override
    protected StdSerializerProvider createInstance(final SerializationConfig config, final SerializerFactory jsf) {
        // Jackson's StdSerializerProvider creates a fresh provider for each serialization call
        // through createInstance; returning a Swak instance here keeps the custom rules in those
        // per-call providers.
        return new SwakSerializerProvider(config, this, jsf);
    }

}
