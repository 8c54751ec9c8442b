/*
 * Percent-encodes text for a URL query or form in a named charset, and falls back to the unchanged
 * text when that charset name is not supported.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding.
 */
public class EncodeUtils {

    /** The text URL-encoded in the given charset (the text itself when the charset is unknown). */
    public static String encode(String text, String charset) {
        try {
            return URLEncoder.encode(text, charset);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
