/*
 * Wraps a single Gson instance behind a singleton; Gson keeps no per-call state, so every thread
 * can share it.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One Gson for the app's own JSON: cached pages, push payloads, request bodies.
 */
public class JsonUtils {
    private static final JsonUtils INSTANCE = new JsonUtils();
    private final Gson gson = new Gson();

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /** A JSON array as a (mutable) list of the given element type. */
    public static <E> List<E> parseList(String json, Class<E> type) {
        // getParameterized builds ArrayList<E> at run time so that Gson creates E objects rather
        // than generic maps, a type that erasure alone would lose.
        return INSTANCE.gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
