/*
 * Creates OkHttp bodies: JSON, from a map through the shared JsonUtils Gson or from a ready
 * string, form-encoded fields, and multipart file uploads.
 */
package unnamed;

import java.io.File;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds the request bodies that the backend reads: JSON, form fields, or uploaded files.
 */
public class RequestBodies {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json;charset=UTF-8");
    public static final MediaType FORM_MEDIA_TYPE = MediaType.get("application/x-www-form-urlencoded");

    public static RequestBody buildJsonBody(Map<String, ?> params) {
        return buildJsonBody(JsonUtils.getInstance().toJson(params));
    }

    public static RequestBody buildJsonBody(String json) {
        // The UTF-8 charset in the media type is used to encode the string.
        return RequestBody.create(JSON_MEDIA_TYPE, json);
    }

    public static RequestBody buildFormBody(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // String.valueOf turns each value into text, and a null value into the string "null".
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

    /** A multipart form with one "file" part per file, typed by the file name. */
    public static MultipartBody fromFiles(List<File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            // The type is guessed from the extension, so a.png gives image/png, and unknown
            // extensions fall back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            builder.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
        }
        // OkHttp's builder throws IllegalStateException for an empty list, because a multipart
        // body needs at least one part.
        return builder.build();
    }
}
