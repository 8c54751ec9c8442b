package com.briterel.wtsbxw.ui;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.widget.HeaderLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import unnamed.ApiClient;
import unnamed.ApiService;

/**
 * Base of the app's screens: the header with its back button, toasts, and the requests that end
 * with the screen.
 */
public class BaseActivity extends AppCompatActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shows the title in the layout's HeaderLayout, with a back button that leaves the screen.
     */
    public void initHeader(String title) {
        HeaderLayout header = findViewById(R.id.common_actionbar);
        header.setTitleStyle(HeaderLayout.TitleStyle.TITLE_LIFT_IMAGEBUTTON);
        header.setTitleWithLeftIcon(title, R.drawable.base_action_bar_back_bg_selector, this::onBackPressed);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public ApiService getComponent() {
        return ApiClient.getService();
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
