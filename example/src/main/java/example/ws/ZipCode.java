/*
 * Represents a postal code as an immutable pair of parts, exchanged in JSON as one hyphenated
 * string through the nested serializer.
 */
package example.ws;

import jp.co.ixdenix.swak.webservice.annotations.Json;
import jp.co.ixdenix.swak.webservice.serialize.Serializer;
import lombok.Value;

/**
 * 郵便番号. JSONでは "123-4567" の形で受け渡します.
 */
@Value
@Json(serializer = ZipCode.ZipCodeSerializer.class)
public class ZipCode {

    /** 上3桁 */
    String upper;
    /** 下4桁 */
    String lower;

    /**
     * {@link ZipCode} のシリアライザ.
     */
    public static class ZipCodeSerializer implements Serializer<ZipCode> {

        @Override
        public String serialize(ZipCode t) {
            return t.getUpper() + "-" + t.getLower();
        }

        @Override
        public ZipCode deserialize(String json) {
            // "123-4567" splits into "123" and "4567", and only the first two pieces are used.
            String[] parts = json.split("-");
            return new ZipCode(parts[0], parts[1]);
        }
    }
}
