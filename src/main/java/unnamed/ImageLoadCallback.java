/*
 * Receives progress with byte counts, and a failure signal, for a single image load.
 */
package unnamed;

/**
 * Hears how loading one image goes.
 */
public interface ImageLoadCallback {
    void onProgress(int percent, long bytesRead, long totalBytes);

    void onFailed();
}
