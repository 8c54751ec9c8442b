/*
 * Shared base for screens. It owns a CompositeDisposable cleared in onDestroy, a ChildFragments
 * helper that every child-fragment method delegates to, and the Intent last passed to
 * onActivityReenter. onCreate hands the launching Intent's index path to the helper, so a subclass
 * must call super.onCreate before asking for the showing child. Back goes through
 * handleBackPressed first, and the header's back button calls onBackPressed, so one override
 * covers both.
 */
package com.briterel.wtsbxw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.widget.HeaderLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import unnamed.ApiClient;
import unnamed.ApiService;
import unnamed.AppRouter;

/**
 * Base of the app's screens: the header with its back button, toasts, the requests that end
 * with the screen, and the child fragments it shows by index (a deep link's index path picks one).
 */
public class BaseActivity extends AppCompatActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final ChildFragments children = new ChildFragments();
    private Intent reenterIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntArrayExtra gives null when the Intent carries no index path.
        children.routePath = getIntent().getIntArrayExtra(AppRouter.EXTRA_INDEX_PATH);
    }

    /** The Intent that opened the screen, with the deep link's parameters. */
    public Intent getRouteIntent() {
        return getIntent();
    }

    /** The child that the deep link that opened the screen asks for, or -1. */
    public int getShowingChildIndex() {
        return children.getShowingChildIndex();
    }

    public void setChildFragment(BaseFragment fragment, int index) {
        children.set(fragment, index);
    }

    /** Shows the child the user picked. */
    public void switchChildFragment(int index) {
        children.switchTo(index);
    }

    /** Shows a child and hands it the rest of the deep link's index path. */
    public void showChildFragment(int index) {
        children.show(index);
    }

    public void showChildFragment(int index, Fragment[] fragments) {
        children.show(index, fragments);
    }

    /** Forgets the child at this index (its fragment was removed). */
    public void removeChildFragment(int index) {
        children.remove(index);
    }

    /** Lets the screen handle Back itself; returns true when it did. */
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default Back runs only when handleBackPressed returns false.
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    public void hideSoftInput(View view) {
        // The view supplies only the window token; the manager comes from the activity.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the title in the layout's HeaderLayout, with a back button that leaves the screen.
     */
    public void initHeader(String title) {
        // The layout must contain a HeaderLayout with id common_actionbar; otherwise findViewById
        // returns null and setTitleStyle throws.
        HeaderLayout header = findViewById(R.id.common_actionbar);
        header.setTitleStyle(HeaderLayout.TitleStyle.TITLE_LIFT_IMAGEBUTTON);
        header.setTitleWithLeftIcon(title, R.drawable.base_action_bar_back_bg_selector, this::onBackPressed);
    }

    /** The data a screen opened with a shared-element transition gave back on return (its "position"), or null. */
    public Intent getReenterIntent() {
        return reenterIntent;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Kept until the next reenter; before the first one, getReenterIntent returns null.
        reenterIntent = data;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public ApiService getComponent() {
        // Returns whatever ApiClient.getService gives, and nothing is cached here.
        return ApiClient.getService();
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // clear disposes every added request and leaves the container reusable, so subscriptions
        // still running end with the screen.
        disposables.clear();
        super.onDestroy();
    }
}
