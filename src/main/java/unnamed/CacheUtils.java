/*
 * Measures and empties the app's internal and external cache directories by walking their trees
 * recursively.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache folders (internal and external): their size, and emptying them.
 */
public class CacheUtils {

    /** Bytes held in the cache folders. */
    public static long getCacheSize(Context context) {
        // The external cache can be null when storage is unavailable; sizeOf counts that as 0.
        return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
    }

    /** The size in megabytes, e.g. "1.25M" (the screen shows "0.00M" once cleared). */
    public static String formatSize(long size) {
        // Example: 1310720 bytes is 1310720 / 1024 / 1024 = 1.25, shown as "1.25M"; Locale.US
        // keeps the dot as the decimal mark.
        return String.format(Locale.US, "%.2fM", size / 1024f / 1024f);
    }

    /** Deletes what the cache folders hold; the folders themselves stay. */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null when a folder can't be read; such a folder adds 0.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A folder is emptied before its own delete, since File.delete fails on a folder that
            // still holds entries.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
