// Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector, not served by any registry): the media kinds.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** Pictures only. */
    public static int ofImage() {
        return 1;
    }
}
