/*
 * Tracks whether the user can see the fragment and pushes changes down the fragment tree.
 * onResume, onPause and onHiddenChanged each call updateUserVisible, which recomputes the flag,
 * fires the matching hook only on a change, and then has every BaseFragment child recompute, since
 * a child's visibility depends on its parent's. The owner field links a fragment to the host that
 * decides whether it is the showing child. Requests added with addDisposable are cleared in
 * onDestroyView.
 */
package com.briterel.wtsbxw.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's fragments. It knows when the user sees the fragment: resumed, not hidden,
 * the showing child of its host, and its parent seen too. Data loads hang on its hooks:
 * onUserVisible the first time, dispatchUserVisible every time, onUserInvisible when it goes.
 */
public class BaseFragment extends Fragment {
    private final CompositeDisposable disposables = new CompositeDisposable();
    final ChildFragments children = new ChildFragments();
    /** The host that holds this fragment as one of its indexed children, if any. */
    ChildFragments owner;
    private boolean resumed;
    private boolean userVisible;
    private boolean firstVisible = true;

    /** Called the first time the user sees the fragment. */
    public void onUserVisible() {
    }

    /** Called each time the user comes to see the fragment. */
    public void dispatchUserVisible() {
        // An override that skips super loses the one-time onUserVisible call.
        if (firstVisible) {
            firstVisible = false;
            onUserVisible();
        }
    }

    /** Called each time the fragment goes out of the user's sight. */
    public void onUserInvisible() {
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    void updateUserVisible() {
        Fragment parent = getParentFragment();
        // A resumed, shown fragment whose owner shows another index stays invisible. A child whose
        // parent is not a BaseFragment ignores the parent term.
        boolean visible = resumed && !isHidden() && (owner == null || owner.isShowing(this))
                && (!(parent instanceof BaseFragment) || ((BaseFragment) parent).isUserVisible());
        // Returning on no change keeps the hooks from firing twice; for example,
        // onHiddenChanged(false) while paused leaves the fragment invisible and fires nothing.
        if (visible == userVisible) {
            return;
        }
        userVisible = visible;
        if (visible) {
            dispatchUserVisible();
        } else {
            onUserInvisible();
        }
        // Children are walked only while the fragment is added, since getChildFragmentManager
        // throws otherwise; each child then recomputes against this fragment's new flag.
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof BaseFragment) {
                    ((BaseFragment) child).updateUserVisible();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateUserVisible();
    }

    @Override
    public void onPause() {
        // The flag drops before super.onPause, so onUserInvisible runs before the base pause
        // steps.
        resumed = false;
        updateUserVisible();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateUserVisible();
    }

    @Override
    public void onDestroyView() {
        // Requests end with the view rather than the fragment, because a fragment can outlive its
        // view.
        disposables.clear();
        super.onDestroyView();
    }

    public void setChildFragment(BaseFragment fragment, int index) {
        children.set(fragment, index);
    }

    public void switchChildFragment(int index) {
        children.switchTo(index);
    }

    public void showChildFragment(int index, Fragment[] fragments) {
        children.show(index, fragments);
    }

    public Fragment getFragmentAt(int index) {
        return children.get(index);
    }

    /** The child that the deep link that opened the app asks this fragment to show, or -1. */
    public int getShowingChildIndex() {
        return children.getShowingChildIndex();
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /** Stops the request and forgets it. */
    public void removeDisposable(Disposable disposable) {
        disposables.remove(disposable);
    }

    public Context getAppContext() {
        // requireContext throws when the fragment is not attached.
        return requireContext().getApplicationContext();
    }

    public void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void hideSoftInput(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
