// Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector is not served by any registry): the camera output file.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PictureFileUtils {

    /**
     * A new file for the camera in the app's external files dir (the files dir when there is no
     * external storage): type 2 is a video (VID_time.mp4), anything else a picture (IMG_time.jpg).
     * An empty name or format takes these defaults.
     */
    public static File createCameraFile(Context context, int type, String name, String format) {
        boolean video = type == 2;
        File dir = context.getExternalFilesDir(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String suffix = TextUtils.isEmpty(format) ? (video ? ".mp4" : ".jpg") : format;
        String fileName = TextUtils.isEmpty(name)
                ? (video ? "VID_" : "IMG_") + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA).format(new Date()) + suffix
                : name;
        return new File(dir, fileName);
    }
}
