// Stand-in for youth Banner 1.4's BannerConfig (the library is not served by any registry).
package com.youth.banner;

public class BannerConfig {
    /** {@link Banner#setIndicatorGravity}: indicator at the bottom right. */
    public static final int RIGHT = 7;
    /** Auto-play interval in milliseconds. */
    public static final int TIME = 2000;
}
