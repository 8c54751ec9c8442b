/*
 * Holds one callback per image URL in a thread-safe static map; registering the same URL again
 * replaces the earlier callback.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The callbacks of the images being loaded, by url.
 */
public class ImageProgressRegistry {
    private static final Map<String, ImageLoadCallback> CALLBACKS = new ConcurrentHashMap<>();

    public static void register(String url, ImageLoadCallback callback) {
        // ConcurrentHashMap rejects null keys and values, so a null url or callback throws.
        CALLBACKS.put(url, callback);
    }

    public static void unregister(String url) {
        CALLBACKS.remove(url);
    }
}
