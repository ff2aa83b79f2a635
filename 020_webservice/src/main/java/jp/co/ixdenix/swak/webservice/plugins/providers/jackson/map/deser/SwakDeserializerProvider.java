/*
 * Chooses the deserializer Jackson uses for each requested type and applies framework rules before
 * the standard lookup. The checks run in a fixed order. Any Classification subtype is read through
 * its valueOf(String). Next come types registered in SerializerManager, then types carrying the
 * Json annotation, and these two are read through CustomizedJsonDeserializer with the named
 * Serializer class. Every other type goes to the parent.
 */
package jp.co.ixdenix.swak.webservice.plugins.providers.jackson.map.deser;

import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.webservice.annotations.Json;
import jp.co.ixdenix.swak.webservice.serialize.SerializerManager;

import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializerFactory;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.deser.StdDeserializerProvider;
import org.codehaus.jackson.type.JavaType;

/**
 *
 * SWAKカスタマイズ {@link StdDeserializerProvider}
 *
 */
public class SwakDeserializerProvider extends StdDeserializerProvider {

    public SwakDeserializerProvider() {
        super();
    }

    public SwakDeserializerProvider(final DeserializerFactory f) {
        super(f);
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected JsonDeserializer<Object> _createDeserializer(final DeserializationConfig config, final JavaType type,
            final BeanProperty property) throws JsonMappingException {
        Class<?> rawClass = type.getRawClass();
        // Because this check comes first, it wins even when a Classification type is also
        // registered or annotated.
        if (Classification.class.isAssignableFrom(type.getRawClass())) {
            return new ValueOfDeserializer(rawClass);
        }

        if (SerializerManager.contains(rawClass)) {
            return new CustomizedJsonDeserializer(SerializerManager.get(rawClass));
        }

        if (rawClass.isAnnotationPresent(Json.class)) {
            return new CustomizedJsonDeserializer(rawClass.getAnnotation(Json.class).serializer());
        }

        return super._createDeserializer(config, type, property);
    }

    @Override
    public StdDeserializerProvider withFactory(final DeserializerFactory f) {
        // Jackson calls withFactory to derive a provider with another factory; a subclass that
        // does not override it fails here instead of silently turning into a plain
        // SwakDeserializerProvider.
        if (this.getClass() != SwakDeserializerProvider.class) {
            throw new IllegalStateException("DeserializerProvider of type " + getClass().getName()
                    + " does not override 'withFactory()' method");
        }
        return new SwakDeserializerProvider(f);
    }
}
