package unnamed;

/**
 * File helpers.
 */
public class FileUtils {

    /** The extension of the url's file, with its dot ("" when it has none). */
    public static String getFileSuffix(String url) {
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
    }
}
