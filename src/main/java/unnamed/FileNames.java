package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * File names made from download URLs.
 */
public class FileNames {

    /**
     * The name of the url's file without its extension (the caller adds one): the last path
     * segment, decoded from its URL encoding in the given charset.
     */
    public static String fromUrl(String url, String charset) {
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps names that start with a dot, such as .profile, whole.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        try {
            return URLDecoder.decode(name, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return name;
        }
    }
}
