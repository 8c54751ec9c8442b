// Stand-in for youth Banner 1.4's OnBannerClickListener (the library is not served by any registry).
package com.youth.banner.listener;

public interface OnBannerClickListener {
    /** {@code position} is 0-based: the index of the clicked image in the list given to the banner. */
    void onBannerClick(int position);
}
