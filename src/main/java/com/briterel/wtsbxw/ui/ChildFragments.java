/*
 * Keeps a screen's child fragments by index, remembers which one is showing, and holds the part of
 * a deep link's index path that applies at this level. show hands the path's tail to the chosen
 * child's own ChildFragments before switching, so each nesting level uses up one entry. Every
 * switch then asks each BaseFragment child to update its user-visible state.
 */
package com.briterel.wtsbxw.ui;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

/**
 * The child fragments of a screen or fragment, by index: which one shows, and which one a deep
 * link's index path asks for.
 */
final class ChildFragments {
    private final SparseArray<Fragment> children = new SparseArray<>();
    /**
     * -1 means no child is showing; remove resets it to this when the shown child goes away.
     */
    private int showing = -1;
    /** The rest of a deep link's index path at this level; its first entry is the child to show. */
    int[] routePath;

    void set(Fragment fragment, int index) {
        children.put(index, fragment);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).owner = this;
        }
    }

    void remove(int index) {
        children.remove(index);
        if (showing == index) {
            showing = -1;
        }
    }

    Fragment get(int index) {
        return children.get(index);
    }

    boolean isShowing(Fragment fragment) {
        // Compares by reference, so a fragment counts as showing only if it is the very instance
        // stored at the showing index.
        return showing >= 0 && children.get(showing) == fragment;
    }

    int getShowingChildIndex() {
        // Reads the route, not showing: it is the child the deep link wants, or -1 when no path is
        // left; with routePath {2, 0} this returns 2.
        return routePath != null && routePath.length > 0 ? routePath[0] : -1;
    }

    /** Shows the child the user picked. */
    void switchTo(int index) {
        showing = index;
        updateAll();
    }

    /** Shows a child and hands it the rest of the deep link's index path, if the path leads there. */
    void show(int index) {
        Fragment child = children.get(index);
        // Only the child the link names gets the path without its first entry: {2, 0} at index 2
        // hands it {0}, and {2} hands an empty array, which it reads as -1.
        if (child instanceof BaseFragment && getShowingChildIndex() == index) {
            ((BaseFragment) child).children.routePath = Arrays.copyOfRange(routePath, 1, routePath.length);
        }
        switchTo(index);
    }

    void show(int index, Fragment[] fragments) {
        // Each fragment is stored under its array position, replacing any child already there.
        for (int i = 0; i < fragments.length; i++) {
            set(fragments[i], i);
        }
        show(index);
    }

    void updateAll() {
        // Every BaseFragment child is notified, not only the old and new ones; other Fragment
        // types are skipped.
        for (int i = 0; i < children.size(); i++) {
            if (children.valueAt(i) instanceof BaseFragment) {
                ((BaseFragment) children.valueAt(i)).updateUserVisible();
            }
        }
    }
}
