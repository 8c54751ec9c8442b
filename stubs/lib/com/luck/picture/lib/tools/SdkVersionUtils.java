// Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector is not served by any registry): the SDK check GeneralPlugin uses.
package com.luck.picture.lib.tools;

import android.os.Build;

public class SdkVersionUtils {

    /** True on Android 10 (Q) and later, where camera output goes through MediaStore. */
    public static boolean checkedAndroid_Q() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
