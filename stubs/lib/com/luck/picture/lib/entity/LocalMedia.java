// Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector, not served by any registry): one picked item.
package com.luck.picture.lib.entity;

/** A picked picture, copied to a local file. */
public class LocalMedia {
    private final String compressPath;

    public LocalMedia(String compressPath) {
        this.compressPath = compressPath;
    }

    /** The file in the app's cache that holds a copy of the picked picture. */
    public String getCompressPath() {
        // Always set here, whereas the library fills it only when compression ran.
        return compressPath;
    }
}
