/*
 * Customizes the RESTEasy Jackson provider so JSON mapping handles the framework's own types. The
 * constructor replaces the default mapper's serializer and deserializer providers with the Swak
 * versions. Those versions resolve Classification types, types registered in SerializerManager and
 * types annotated with Json before they fall back to Jackson's defaults. The constructor then
 * builds a module, lets customize fill it, and registers it on that same mapper. The business date
 * types are written with toString and read back through their static valueOf(String), so each
 * type's toString output must be accepted by its valueOf.
 */
package jp.co.ixdenix.swak.webservice.plugins.providers.jackson;

import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.BizDateMD;
import jp.co.ixdenix.swak.date.BizDateY;
import jp.co.ixdenix.swak.date.BizDateYM;
import jp.co.ixdenix.swak.webservice.plugins.providers.jackson.map.deser.SwakDeserializerProvider;
import jp.co.ixdenix.swak.webservice.plugins.providers.jackson.map.deser.ValueOfDeserializer;
import jp.co.ixdenix.swak.webservice.plugins.providers.jackson.map.ser.SwakSerializerProvider;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.module.SimpleModule;
import org.codehaus.jackson.map.ser.std.ToStringSerializer;
import org.jboss.resteasy.plugins.providers.jackson.ResteasyJacksonProvider;

/**
 * SWAKカスタマイズ版 {@link ResteasyJacksonProvider}
 */
public class SwakResteasyJacksonProvider extends ResteasyJacksonProvider {

    @SuppressWarnings("deprecation")
    public SwakResteasyJacksonProvider() {
        super();
        _mapperConfig.getDefaultMapper().setSerializerProvider(new SwakSerializerProvider());
        _mapperConfig.getDefaultMapper().setDeserializerProvider(new SwakDeserializerProvider());

        final SimpleModule module = new SimpleModule("swak-webservice", new Version(2, 1, 1, ""));
        // customize runs from inside the constructor, so an override in a subclass executes before
        // that subclass's own fields are initialized.
        this.customize(module);
        _mapperConfig.getDefaultMapper().withModule(module);
    }

    /**
     * SWAKカスタマイズ
     * 
     * @param module {@link SimpleModule}
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected void customize(final SimpleModule module) {
        // 自作日付クラスの対応
        module.addSerializer(BizDate.class, (JsonSerializer) ToStringSerializer.instance);
        module.addSerializer(BizDateY.class, (JsonSerializer) ToStringSerializer.instance);
        module.addSerializer(BizDateYM.class, (JsonSerializer) ToStringSerializer.instance);
        module.addSerializer(BizDateMD.class, (JsonSerializer) ToStringSerializer.instance);

        module.addDeserializer(BizDate.class, new ValueOfDeserializer<BizDate>(BizDate.class));
        module.addDeserializer(BizDateY.class, new ValueOfDeserializer<BizDateY>(BizDateY.class));
        module.addDeserializer(BizDateYM.class, new ValueOfDeserializer<BizDateYM>(BizDateYM.class));
        module.addDeserializer(BizDateMD.class, new ValueOfDeserializer<BizDateMD>(BizDateMD.class));

        // Only a serializer is added for Classification here; reading such values back is handled
        // by the Classification check in SwakDeserializerProvider.
        module.addSerializer(Classification.class, (JsonSerializer) ToStringSerializer.instance);
    }

}
