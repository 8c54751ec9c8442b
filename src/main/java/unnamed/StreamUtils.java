/*
 * Buffers the whole stream in memory and decodes it in one go, so multi-byte characters are never
 * split at buffer edges.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class StreamUtils {

    /** Reads the stream to its end as text in the given charset, and closes it. */
    public static String readText(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            // Runs even when reading fails; an unsupported charset name makes toString throw
            // UnsupportedEncodingException.
            in.close();
        }
    }
}
