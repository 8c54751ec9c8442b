/*
 * Chooses a BitmapFactory sample size from source dimensions already read into options, e.g. by a
 * bounds-only decode.
 */
package unnamed;

import android.graphics.BitmapFactory;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /** The largest power of two that keeps the decoded picture at least as big as the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // Example: a 1000×800 source with 200×200 requested: 500 and 400 pass, so 2; 250 and 200
        // pass, so 4; 125 fails, so 4 is returned.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
