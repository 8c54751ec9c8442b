// Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector, not served by any registry): its constants.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** The request code the pickers are started with by convention. */
    public static final int CHOOSE_REQUEST = 188;
    /** Selection mode: several items may be picked. */
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
