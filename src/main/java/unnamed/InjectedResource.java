/*
 * Pairs a MIME type with an asset stream that is already open; only same-package code such as
 * InjectedResourceRegistry can build one, and the web view returns it as a response.
 */
package unnamed;

import java.io.InputStream;

/**
 * A file the app serves to its web pages at https://injection/&lt;path&gt;.
 */
public class InjectedResource {
    private final String mimeType;
    private final InputStream stream;

    InjectedResource(String mimeType, InputStream stream) {
        this.mimeType = mimeType;
        this.stream = stream;
    }

    public String getMimeType() {
        return mimeType;
    }

    public InputStream getStream() {
        return stream;
    }
}
