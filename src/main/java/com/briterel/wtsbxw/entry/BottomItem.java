/*
 * Describes one bottom tab: a title and two drawable resource ids, one for the selected state and
 * one for the unselected state.
 */
package com.briterel.wtsbxw.entry;

public class BottomItem {
    public int selectDrawableRes;
    public int unSelectDrawableRes;
    public String title;

    /**
     * The argument order is title, selected, unselected, which differs from the field order, so
     * passing ids positionally risks swapping the states.
     */
    public BottomItem(String title, int selectDrawableRes, int unSelectDrawableRes) {
        this.title = title;
        this.selectDrawableRes = selectDrawableRes;
        this.unSelectDrawableRes = unSelectDrawableRes;
    }
}
