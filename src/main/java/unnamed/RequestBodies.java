package unnamed;

import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the request bodies that the backend reads: JSON, or form fields.
 */
public class RequestBodies {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json;charset=UTF-8");
    public static final MediaType FORM_MEDIA_TYPE = MediaType.get("application/x-www-form-urlencoded");

    public static RequestBody buildJsonBody(Map<String, ?> params) {
        return buildJsonBody(JsonUtils.getInstance().toJson(params));
    }

    public static RequestBody buildJsonBody(String json) {
        return RequestBody.create(JSON_MEDIA_TYPE, json);
    }

    public static RequestBody buildFormBody(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }
}
