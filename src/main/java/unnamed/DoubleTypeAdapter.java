/*
 * Gson adapter that reads Double values leniently and writes them back as JSON numbers.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class DoubleTypeAdapter implements JsonDeserializer, JsonSerializer<Double> {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parse(json, typeOfT, context);
    }

    /**
     * Examples: "" and "null" give 0.0, "3.5" gives 3.5, and "abc" raises JsonSyntaxException. If
     * getAsString itself throws, the empty check is skipped and getAsDouble decides the result.
     */
    public Double parse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Empty or "null" values are read as zero
        try {
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                return 0.00;
            }
        } catch (Exception ignore) {
        }
        try {
            return json.getAsDouble();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
