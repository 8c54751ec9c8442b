package unnamed;

/**
 * Hears that a tab, by its index path, was picked.
 */
public interface OnTabSelectListener {
    void onTabSelected(TabSelectEvent event);
}
