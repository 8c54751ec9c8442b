/*
 * Lists consultants in a searchable, paged list and lets a logged-in user bind one of them as
 * their consultant. loadConsultants is the only list loader. It is fed by the first load, pull
 * refresh, load-more and a 300 ms debounced search, which all share pageNo, queryStr and
 * refreshing. A row's choose button goes through chooseConsultant, which sends logged-out users to
 * login and users without an id to phone binding; everyone else reaches bindConsultant.
 * bindConsultant asks the server for the current consultant and binds only when none is set, then
 * shows the outcome in a fixed-size dialog whose button opens a detail screen. A LoginEvent after
 * login can resume the stored choice.
 */
package com.briterel.wtsbxw.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.Agent;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.entry.event.LoginEvent;
import com.briterel.wtsbxw.ui.BaseActivity;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.ThreadMode;

import androidx.appcompat.app.AlertDialog;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import unnamed.ClickUtils;
import unnamed.DensityUtils;
import unnamed.ScreenUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.ImageLoader;
import unnamed.LoadingView;
import unnamed.RequestBodies;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TrackEvent;
import unnamed.UserSession;

public class AllConsultantActivity extends BaseActivity {

    @BindView(R.id.clearEditText)
    EditText clearEditText;
    @BindView(R.id.clearImageView)
    ImageView clearImageView;
    @BindView(R.id.llSearch)
    LinearLayout llSearch;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.llRoot)
    LinearLayout llRoot;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    private ConsultantAdapter adapter;

    /**
     * Next page to request: set to 1 by refresh and search, and increased only after a successful
     * load, so load-more can reuse it as is.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Trimmed search text sent with every list request; it starts empty.
     */
    private String queryStr = "";
    /**
     * Holds only the list request. Bind requests go through addDisposable instead.
     */
    private Disposable disposable;

    /**
     * While false, a login event only flips it back to true instead of binding.
     */
    private boolean autoBindEnabled = true;
    private LoadingView loadingDialog;
    private AlertDialog detailDialog;
    /**
     * qywxId, avatarUrl and staffName remember the last choice so onLoginSuccess can run the bind
     * with them after a login.
     */
    private String qywxId;
    private String avatarUrl;
    private String staffName;
    /**
     * True during a pull refresh, so page 1 loads without the embedded loading view while the
     * swipe spinner already shows progress.
     */
    private boolean refreshing = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_consultant);

        ButterKnife.bind(this);
        initHeader("全部顾问");

        adapter = new ConsultantAdapter();
        recyclerView.setAdapter(adapter);
        // Load-more calls the loader without touching pageNo, because onSuccess has already
        // advanced it to the next page.
        adapter.setOnLoadMoreListener(() -> loadConsultants(),recyclerView);

        View emptyView = View.inflate(this,R.layout.layout_empty_view,null);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        // The adapter shows this full-size view in place of rows when the list is empty.
        adapter.setEmptyView(emptyView);

        clearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearImageView.setVisibility(clearEditText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                queryStr = s.toString().trim();

                // Each keystroke cancels the pending search and schedules a new one 300 ms later.
                // Typing "abc" quickly therefore sends one request for "abc" instead of three.
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable,300);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which empties queryStr and schedules a
                // fresh page-1 search.
                clearEditText.setText("");
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                refreshing = true;
                loadConsultants();
            }
        });

        loadConsultants();
        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @TrackEvent
    private void loadConsultants() {
        // Before page 1 loads, any loading view left from an earlier request is dismissed. A new
        // embedded one is shown over llRoot unless the load came from a pull refresh.
        if (pageNo == 1) {
            dismissLoading();
        }
        if (pageNo == 1 && !refreshing) {
            loadingDialog = new LoadingView(this, llRoot, this, LoadingView.DialogType.IMPLANT_DIALOG);
            loadingDialog.show(getString(R.string.loading));
        }

        Map<String, Object> map = new HashMap<>(3);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("queryStr", queryStr);
        RequestBody requestBody = RequestBodies.buildJsonBody(map);
        // Kept apart from addDisposable so onDestroy can dispose the latest list request directly;
        // a newer request disposes the older one before replacing the reference.
        cancelRequest();
        disposable = ApiClient
                .getService()
                .queryAgentList(requestBody)
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<List<Agent.Person>>() {
                    @Override
                    public void onSuccess(List<Agent.Person> data) {
                        llSearch.setVisibility(View.VISIBLE);
                        // Page 1 replaces the list, as after a search or refresh; later pages
                        // append.
                        if (pageNo == 1){
                            adapter.setNewData(data);
                        }else{
                            adapter.addData(data);
                        }
                        // Fewer rows than pageSize mark the last page. With pageSize 20, 12 rows
                        // end load-more, while 20 rows keep it active.
                        if (data.size() < pageSize){
                            adapter.loadMoreEnd();
                        }else {
                            adapter.loadMoreComplete();
                        }
                        if (loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        if(swipeRefreshLayout != null){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Advanced only on success, so a failed load-more retries the same page.
                        pageNo++;
                        refreshing = false;
                    }

                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        // pageNo above 1 means a load-more failed, so only the footer shows it. A
                        // page-1 failure moves the message into the loading view, and the
                        // reference is then cleared so a later dismissLoading leaves that message
                        // alone.
                        if (pageNo != 1){
                            adapter.loadMoreFail();
                        }else{
                            if (loadingDialog != null){
                                loadingDialog.showFailureDelayed(message);
                                loadingDialog = null;
                            }
                        }
                        if (swipeRefreshLayout != null){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        refreshing = false;
                    }
                });

    }

    /**
     * The choice is stored first so a later login event can replay it. With no saved user, login
     * opens and the method returns; a user without an id is sent to bind a phone; only a user with
     * an id reaches bindConsultant. If loadUser returns null, nothing further happens.
     */
    public void chooseConsultant(final String qywxId, final String avatarUrl, String staffName) {
        this.qywxId = qywxId;
        this.avatarUrl = avatarUrl;
        this.staffName = staffName;
        if (!UserSession.getInstance().hasSavedUser(this)) {
            LoginProxyActivity.start(this);
            return;
        }

        final User user = UserSession.getInstance().loadUser();
        if (user != null) {
            if (TextUtils.isEmpty(user.getData().getId())) {
                showToast("当前账号需先绑定手机号");
                Intent intent = new Intent(this, BindPhoneActivity.class);
                startActivity(intent);
            } else {
                bindConsultant(qywxId, avatarUrl, staffName);
            }
        }
    }

    private void bindConsultant(String qywxId, String avatarUrl, String staffName) {
        // Replaces any list loading view with a standalone one that stays up through both the
        // lookup and the bind request.
        dismissLoading();
        loadingDialog = new LoadingView(this);
        loadingDialog.show(getString(R.string.loading));
        addDisposable(ApiClient.getService().currAgent()
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<Agent.Person>() {
                    @Override
                    public void onSuccess(Agent.Person person) {
                        // Binding goes ahead only when there is no current consultant (null person
                        // or empty qywxId), via a second request for the chosen qywxId. Otherwise
                        // the existing consultant is shown and nothing is bound.
                        if (person == null || TextUtils.isEmpty(person.qywxId)) {// 未绑定顾问
                            Map<String, Object> map = new HashMap<>();
                            map.put("qywxId", qywxId);
                            RequestBody requestBody = RequestBodies.buildJsonBody(map);
                            BaseObserver baseObserver = ApiClient.getService()
                                    .bindAgent(requestBody)
                                    .compose(ApiTransformer.applySchedulers())
                                    .subscribeWith(new BaseObserver<Object>() {
                                        @Override
                                        public void onSuccess(Object data) {
                                            dismissLoading();
                                            // person is null here, so the dialog button opens the
                                            // detail screen by the chosen qywxId.
                                            showBindDialog(null, avatarUrl, "您已成功绑定顾问 " + staffName + " ", qywxId);
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            super.onFailure(message);
                                            dismissLoading();
                                            showToast(message);
                                        }
                                    });
                            addDisposable(baseObserver);
                        } else {
                            dismissLoading();
                            // Passing the existing person with a null qywxId makes the dialog
                            // button open that person's details.
                            showBindDialog(person, person.smallImg, "您已绑定顾问 " + person.staffName + " ，无需再次绑定", null);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        dismissLoading();
                        showToast(message);
                    }
                })
        );
    }

    private void showBindDialog(final Agent.Person person, final String avatarUrl, String content, final String qywxId) {
        int padding = DensityUtils.dpToPx(this, 25);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        // Dialog width is 0.82666665 of the screen width, and its height is 0.9901639 of that
        // width. On a 1080 px wide screen that gives 892 px by 883 px.
        int screenWidth = (int) (0.82666665f * ScreenUtils.getScreenWidth(this));
        final LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.dialog_choose_consultant_detail, null);
        int screenHeight = (int) (0.9901639f * screenWidth);

        ImageView avatar = layout.findViewById(R.id.avatar);
        ImageLoader.loadImageWithPlaceholder(this, avatarUrl, avatar, R.mipmap.default_avatar);

        TextView tvValue = layout.findViewById(R.id.content);
        tvValue.setText(content);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(DensityUtils.dpToPx(this, 11));
        layout.setBackground(gradientDrawable);
        builder.setView(layout);
        // The window only exists once show() has run, so its size and gravity are set afterwards.
        // Its transparent background lets the rounded white drawable's corners show.
        detailDialog = builder.show();

        Window window = detailDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = screenWidth;
        params.gravity = Gravity.CENTER;
        params.height = screenHeight;
        window.setAttributes(params);

        LinearLayout.LayoutParams paramsTv = (LinearLayout.LayoutParams) tvValue.getLayoutParams();
        paramsTv.leftMargin = padding;
        paramsTv.rightMargin = padding;
        tvValue.setLayoutParams(paramsTv);

        // The root layout also gets FrameLayout params of the same size as the window set above.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params1.width = screenWidth;
        params1.height = screenHeight;
        params1.gravity = Gravity.CENTER;
        layout.setLayoutParams(params1);

        View ok = layout.findViewById(R.id.ok);
        // Exactly one of person and qywxId is set by the callers, and openConsultantDetail uses
        // that to pick how the detail screen starts.
        ok.setOnClickListener(v -> openConsultantDetail(person, qywxId, v));
    }

    private void openConsultantDetail(Agent.Person person, String qywxId, View v) {
        detailDialog.dismiss();
        if (person != null) {
            ChooseConsultantDetailActivity.startWithPerson(this, person);
        } else {
            ChooseConsultantDetailActivity.startWithText(this, qywxId);
        }
    }

    private Handler handler = new Handler();
    /**
     * Debounced search target: restarts paging at page 1 with the current queryStr.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            pageNo = 1;
            loadConsultants();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginEvent loginEvent) {
        // Ignored once the activity is finishing or destroyed, and also while the result dialog is
        // open, so a bind that already finished is not repeated.
        if (!isDestroyed() && !isFinishing()) {
            if (loginEvent.isLogin) {
                if (autoBindEnabled) {
                    if (detailDialog != null && detailDialog.isShowing()) {
                        return;
                    }
                    User user = UserSession.getInstance().loadUser();
                    // Binds with the stored choice only when the logged-in user has an id; a user
                    // without one still needs phone binding.
                    if (user != null && !TextUtils.isEmpty(user.getData().getId())) {
                        bindConsultant(qywxId, avatarUrl, staffName);
                    }
                } else {
                    autoBindEnabled = true;
                }
            }
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending search before teardown so it cannot start a request after destroy.
        // The list request is then disposed and EventBus unregistered.
        dismissLoading();
        handler.removeCallbacks(searchRunnable);
        super.onDestroy();
        cancelRequest();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void cancelRequest() {
        if (disposable != null){
            disposable.dispose();
        }
    }

    class ConsultantAdapter extends BaseQuickAdapter<Agent.Person, BaseViewHolder> {

        private ConsultantAdapter() {
            super(R.layout.item_all_consultant);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Agent.Person item) {
            // Binds avatar, name and licence number. The licence line is set to empty when
            // certificationNo is missing, so a recycled row does not keep another consultant's
            // number.
            ImageView avatar = helper.getView(R.id.icon);
            ImageLoader.loadImageWithPlaceholder(avatar.getContext(), item.smallImg, avatar, R.mipmap.default_avatar);
            helper.setText(R.id.name,item.staffName);
            if (!TextUtils.isEmpty(item.certificationNo)) {
                helper.setText(R.id.tvLicenseNumber, String.format("银保监会执业证号:%s", item.certificationNo));
            } else {
                helper.setText(R.id.tvLicenseNumber, "");
            }
            helper.getView(R.id.chooseTa).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is dropped when ClickUtils refuses it for the 1000 ms window, or while
                    // a result dialog or loading view is showing, so only one bind runs at a time.
                    if (!ClickUtils.isClickAllowed(v, 1000)) {
                        return;
                    }
                    if (detailDialog != null && detailDialog.isShowing()) {
                        return;
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        return;
                    }
                    chooseConsultant(item.qywxId, item.smallImg, item.staffName);
                }
            });
        }
    }
}
