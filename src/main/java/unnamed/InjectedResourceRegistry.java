/*
 * A single shared instance maps a path under www/ to an opened asset stream plus its MIME type,
 * and gives null for anything it cannot resolve.
 */
package unnamed;

import android.webkit.MimeTypeMap;

import com.briterel.wtsbxw.WtsApp;

import java.io.IOException;
import java.io.InputStream;

/**
 * The files WebActivity injects into its pages (cordova.js, its plugin list and the plugins'
 * scripts), served from the app's assets under www/.
 */
public class InjectedResourceRegistry {
    private static final InjectedResourceRegistry INSTANCE = new InjectedResourceRegistry();

    public static InjectedResourceRegistry getInstance() {
        return INSTANCE;
    }

    /** The asset at path (e.g. "www/cordova.js", query or fragment ignored), or null when there is none. */
    public InjectedResource find(String path) {
        // Query and fragment are cut first, so www/cordova.js?v=2 opens www/cordova.js.
        path = path.split("[?#]")[0];
        // Paths outside www/, or containing .., are never opened.
        if (!path.startsWith("www/") || path.contains("..")) {
            return null;
        }
        InputStream stream;
        try {
            // A missing asset makes AssetManager.open throw IOException, which becomes null; a
            // found asset is handed on still open, and whoever reads it must close it.
            stream = WtsApp.getInstance().getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
        return new InjectedResource(mimeType(path), stream);
    }

    private static String mimeType(String path) {
        // .js is fixed to application/javascript; other extensions go through MimeTypeMap, and
        // unknown ones fall back to application/octet-stream.
        if (path.endsWith(".js")) {
            return "application/javascript";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        return type != null ? type : "application/octet-stream";
    }
}
