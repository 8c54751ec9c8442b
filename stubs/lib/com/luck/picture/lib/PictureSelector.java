// Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector, not served by any registry): picks through the system's picker.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system's picture picker for a result, and turns the picker's answer into local files:
 * each picked picture is copied into the app's cache, whose path {@link LocalMedia#getCompressPath()} gives.
 */
public final class PictureSelector {
    /** The app context of the last picker opened; the copies go to its cache. */
    static Context appContext;
    /** The most pictures the last picker opened may hand back. */
    static int maxSelectNum = Integer.MAX_VALUE;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** A picker of this media kind ({@link com.luck.picture.lib.config.PictureMimeType}). */
    public PictureSelectionModel openGallery(int mimeType) {
        // mimeType is ignored, so the picker always offers pictures; the library also offers video
        // or audio for its other media kinds.
        return new PictureSelectionModel(activity);
    }

    /**
     * The pictures the picker handed back in its result Intent (none for a null Intent), each
     * copied into the cache; pictures that cannot be read are left out.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        // Returns nothing unless forResult ran earlier in this process, because appContext is set
        // only there; the library reads its selection from the Intent alone.
        if (data == null || appContext == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        dir.mkdirs();
        // Picks beyond maxSelectNum are dropped silently here, while the library's picker stops
        // the user from choosing more.
        for (int i = 0; i < uris.size() && result.size() < maxSelectNum; i++) {
            Uri uri = uris.get(i);
            File file = new File(dir, System.currentTimeMillis() + "_" + i + "." + extension(uri));
            try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    continue;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | SecurityException e) {
                file.delete();
                continue;
            }
            result.add(new LocalMedia(file.getAbsolutePath()));
        }
        return result;
    }

    private static String extension(Uri uri) {
        String type = appContext.getContentResolver().getType(uri);
        String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (ext == null) {
            ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        return ext == null || ext.isEmpty() ? "jpg" : ext;
    }
}
