/*
 * Shows a consultant's profile, taking a person passed in the intent or fetching the current agent
 * from the server, then filling the header, styling the phone, chat-ID and reservation buttons,
 * and building ChooseConsultantFragment pages whose tabs stay in step with a ViewPager. Button
 * clicks lead to dialing, a dialog that copies the chat ID to the clipboard, a reservation dialog
 * whose chosen time slot is posted to the server, or a comment screen whose returned text is
 * posted as a comment. The person field is the state that the detail view, the dialogs and both
 * requests read. showDetail should fill the header only once person is set, either from the intent
 * or from loadPerson's success callback.
 */
package com.briterel.wtsbxw.ui.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.Agent;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.widget.ViewPagerFixed;
import com.briterel.wtsbxw.util.AlignTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import androidx.appcompat.app.AlertDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import unnamed.BaseObserver;
import unnamed.RequestBodies;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.TrackEvent;
import unnamed.LoadingView;
import unnamed.DensityUtils;
import unnamed.ScreenUtils;
import unnamed.TabSelectedListener;
import unnamed.ImageLoader;
import unnamed.TabLayoutUtils;
import unnamed.ClickUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

/**
 * 选择顾问详情页
 */
public class ChooseConsultantDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Time slots for the reservation dialog: onDialogConfirm indexes this array with the position
     * of the selected child in the dialog's slot container, so the order and count here must match
     * those children; choosing the third child sends "11:00-12:00".
     */
    private static final String[] reserveTimeOptions = new String[]{
            "09:00-10:00", "10:00-11:00", "11:00-12:00", "14:00-15:00", "15:00-16:00", "16:00-17:00"
    };

    /**
     * Handed to the LoadingView built in loadPerson, which uses it as the area for the loading and
     * failure states.
     */
    @BindView(R.id.content_layout)
    ViewGroup mContentLayout;
    @BindView(R.id.chooseTa)
    TextView chooseTa;
    @BindView(R.id.icon)
    ImageView icon;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.reception)
    TextView reception;
    @BindView(R.id.workNum)
    TextView workNum;
    @BindView(R.id.praise)
    TextView praise;
    @BindView(R.id.server)
    TextView server;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.tvWx)
    TextView tvWx;
    @BindView(R.id.tvReserve)
    TextView tvReserve;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPagerFixed mViewPager;
    /**
     * Its length sets how many tabs and fragment pages setupTabs builds, and each entry is a tab's
     * text; a page's index becomes its CHOOSE_CONSULTANT_TYPE argument.
     */
    private String[] tabTitles = {"", ""};
    @BindView(R.id.tvLicenseNumber)
    TextView mTvLicenseNumber;
    @BindView(R.id.clHeader)
    ConstraintLayout clHeader;

    /**
     * Kept as a field, unlike the dialogs in the submit methods, so loadPerson's callbacks and
     * onDestroy can reach and dismiss it.
     */
    private LoadingView loadingDialog;
    /**
     * Null until it comes from the intent or from loadPerson; while null, showDetail hides the
     * header and showContactDialog returns early.
     */
    private Agent.Person person;
    private String consultantId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The person extra takes priority over the id extra; with neither, the activity shows a
        // toast and finishes before inflating its layout, so no bound view is ever touched.
        if (getIntent().hasExtra("person")) {
            person = getIntent().getParcelableExtra("person");
        } else if (getIntent().hasExtra("")) {
            consultantId = getIntent().getStringExtra("");
        } else {
            showToast("");
            finish();
            return;
        }
        setContentView(R.layout.activity_choose_consultant_detail);
        ButterKnife.bind(this);
        initHeader("");
        // A passed person is shown at once; otherwise the profile is fetched and showDetail runs
        // from the success callback.
        if (person != null) {
            showDetail();
        } else {
            loadPerson();
        }
    }

    /**
     * 显示详情
     */
    private void showDetail() {
        // Tabs are built before the null check, so the pager and its pages exist even when there
        // is no person to show.
        setupTabs();
        if (person == null) {
            clHeader.setVisibility(View.GONE);
            return;
        }
        clHeader.setVisibility(View.VISIBLE);
        // Rounds only the top two corners, at 20 dp, of the first child of the tab layout's
        // parent: the radii array holds x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so the trailing zeros keep the bottom edge square.
        FrameLayout tabLayoutParent = (FrameLayout) tabLayout.getParent();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        int radius = DensityUtils.dpToPx(this, 20);
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        tabLayoutParent.getChildAt(0).setBackground(gradientDrawable);

        // The phone and chat buttons get the enabled look and a click listener only when the
        // matching field is non-empty; otherwise they are greyed and no listener is set here.
        if (person != null&&!TextUtils.isEmpty(person.workPhone)) {
            styleActionButton(tvPhone, true);
            tvPhone.setOnClickListener(this);
        } else {
            styleActionButton(tvPhone, false);
        }
        if (person != null&&!TextUtils.isEmpty(person.workWxnum)) {
            styleActionButton(tvWx, true);
            tvWx.setOnClickListener(this);
        } else {
            styleActionButton(tvWx, false);
        }

        // Reservation and comment actions are enabled whenever a person exists.
        styleActionButton(tvReserve, true);
        tvReserve.setOnClickListener(this);
        chooseTa.setOnClickListener(this);
        if (!TextUtils.isEmpty(person.certificationNo)) {
            mTvLicenseNumber.setText(String.format("%s", person.certificationNo));
        } else {
            mTvLicenseNumber.setText("");
        }
        name.setText(person.staffName);
        // Falls back to the default avatar resource when the image cannot be shown.
        ImageLoader.loadRoundImage(this,  person.smallImg, icon, R.mipmap.default_avatar);
        workNum.setText(String.format("%s", person.workYears));
        // A missing service count shows as 0 and a missing praise rate as --.
        reception.setText(String.format("%s", TextUtils.isEmpty(person.serviceNum) ? "0" : person.serviceNum));
        praise.setText(TextUtils.isEmpty(person.praiseRate) ? "--" : person.praiseRate);
        if (TextUtils.isEmpty(person.serviceDays))
            server.setText("");
        else
            server.setText(String.format("%s", person.serviceDays));
    }

    /**
     * 初始化tab
     */
    private void setupTabs() {
        // Queues removal of every fragment the support manager currently holds before new pages
        // are created.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        final List<Fragment> fragments = new ArrayList<>();
        // One page and one custom tab view per title; tab 0 starts in the selected style (17 sp,
        // bold, common colour) to match the pager's first page, the others in the 15 sp grey style
        // that setTabStyle also applies.
        for (int i = 0; i < tabTitles.length; i++) {
            ChooseConsultantFragment fragment = new ChooseConsultantFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("CHOOSE_CONSULTANT_TYPE", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setText(tabTitles[i]);
            if (i == 0) {
                textView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_17));
                textView.setTextColor(getResources().getColor(R.color.commonColor));
                textView.getPaint().setFakeBoldText(true);
            } else {
                textView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_15));
                textView.setTextColor(Color.parseColor("#3C464F"));
            }
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(textView);
            tabLayout.addTab(tab);
        }
        TabLayoutUtils.adjust(tabLayout);
        // Serves pages straight from the list built above, so the page count always equals
        // tabTitles.length and titles come from the same array.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        // Removing before adding keeps a single page listener attached if setupTabs runs again.
        mViewPager.removeOnPageChangeListener(pageChangeListener);
        mViewPager.addOnPageChangeListener(pageChangeListener);
        // Tab selection restyles the tab and moves the pager; with pageChangeListener this keeps
        // tab and page in step in both directions.
        tabLayout.addOnTabSelectedListener(new TabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                setTabStyle(tab.getPosition(), true);
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                setTabStyle(tab.getPosition(), false);
            }
        });
    }

    /**
     * 设置tab样式
     */
    private void setTabStyle(int pos, boolean isSelect) {
        // Restyles a tab's custom TextView; a tab without one is left unchanged. The two looks
        // must match those set when the tabs are created in setupTabs.
        if (tabLayout != null) {
            TextView title = (TextView) tabLayout.getTabAt(pos).getCustomView();
            if (title != null) {
                if (isSelect) {
                    title.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_17));
                    title.getPaint().setFakeBoldText(true);
                    title.setTextColor(getResources().getColor(R.color.commonColor));
                } else {
                    title.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_15));
                    title.getPaint().setFakeBoldText(false);
                    title.setTextColor(Color.parseColor("#3C464F"));
                }
            }
        }
    }

    /**
     * 设置操作按钮样式
     */
    private void styleActionButton(TextView view, boolean enable) {
        // Draws a pill with 19 dp corners: enabled is blue with white text, disabled light grey
        // with grey text. Only the look changes, not whether the view reacts to clicks.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(enable ? "#1E6FFF" : "#F2F2F2"));
        view.setTextColor(Color.parseColor(enable ? "#FFFFFF" : "#999999"));
        drawable.setCornerRadius(DensityUtils.dpToPx(this, 19));
        view.setBackground(drawable);
    }

    /**
     * 页面切换监听
     */
    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Selecting the tab triggers onTabSelected, which sets the pager to the page already
            // shown, so the two listeners do not keep calling each other.
            tabLayout.selectTab(tabLayout.getTabAt(position));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };

    /**
     * Opens the screen by id; the extra key is the one onCreate checks when no person extra is
     * present.
     */
    public static void startWithText(Context context, String consultantId) {
        Intent intent = new Intent(context, ChooseConsultantDetailActivity.class);
        intent.putExtra("", consultantId);
        context.startActivity(intent);
    }

    /**
     * Opens the screen with a full person, so showDetail runs at once without a network request.
     */
    public static void startWithPerson(Context context, Agent.Person person) {
        Intent intent = new Intent(context, ChooseConsultantDetailActivity.class);
        intent.putExtra("person", person);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isClickAllowed(v, 1000))//快速点击拦截
            return;
        // The number is checked again before dialing, so an empty value never reaches the dialer.
        if (v == tvPhone) {
            if (person != null&&!TextUtils.isEmpty(person.workPhone))
                dialPhone(person.workPhone);
        } else if (v == tvWx) {
            // Type 1 is the chat-ID dialog and type 2 the reservation dialog; showContactDialog
            // and onDialogConfirm both branch on these values.
            showContactDialog(1);
        } else if (v == tvReserve) {
            showContactDialog(2);
        } else if (v == chooseTa) {
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("has_image", false);
            // Request code 16 links the comment screen's result to the matching case in
            // onActivityResult.
            startActivityForResult(intent, 16);
            overridePendingTransition(R.anim.translate_dialog_in, R.anim.translate_dialog_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying data leads to a comment; the CONTENT extra is cast to Spanned
        // before being turned into plain text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 16: {
                    if (data != null) {
                        CharSequence charSequence = data.getCharSequenceExtra("CONTENT");
                        String content = ((Spanned) charSequence).toString();
                        submitComment(content);
                    }
                }
                break;
            }


        }
    }

    /**
     * 提交评论
     */
    private void submitComment(String content) {
        // Empty text shows a prompt and sends no request.
        if (TextUtils.isEmpty(content)) {
            showToast("请输入要评论的内容");
            return;
        }
        LoadingView dialog = new LoadingView(this);
        dialog.show("");
        // The body carries the consultant's qywxId, name and the comment text, serialized to JSON
        // by RequestBodies.
        Map<String, Object> map = new HashMap<>(3);
        map.put("", person.qywxId);
        map.put("agentName", person.staffName);
        map.put("commentContent", content);
        RequestBody body = RequestBodies.buildJsonBody(map);
        BaseObserver observer = new BaseObserver<Object>() {

            @Override
            public void onSuccess(Object result) {
                dialog.dismiss();
                showToast("");
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                dialog.dismiss();
                showToast(error);
            }
        };
        // Runs the request through applySchedulers and hands the subscription to addDisposable;
        // both callbacks dismiss the local loading dialog before showing a toast.
        addDisposable((BaseObserver) ApiClient.getService().agentCommentAdd(body).compose(ApiTransformer.applySchedulers()).subscribeWith(observer));
    }

    /**
     * 拨号
     */
    private void dialPhone(String phone) {
        try {
            // ACTION_DIAL opens a dialer with the number filled in without placing the call; if
            // starting it throws, a toast is shown instead.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        } catch (Exception e) {
            showToast("无法打开电话程序");
        }
    }

    /**
     * 显示联系方式弹窗
     */
    private void showContactDialog(final int type) {
        if (person == null)
            return;
        // 当前选中的预约时间下标
        final int[] selectPos = new int[]{0};
        int margin = DensityUtils.dpToPx(this, 15);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int itemHeight;
        final LinearLayout dialogLayout;
        // Width is about 82.7% of the screen and height is derived from it by type; on a 1080 px
        // screen the width is 892 px, the height 883 px for type 1 or 1000 px for type 2.
        int dialogWidth = (int) (0.82666665f * screenWidth);
        if (type == 1) {
            dialogLayout = (LinearLayout) View.inflate(this,  R.layout.dialog_choose_consultant_detail, null);
            itemHeight = (int) (dialogWidth * 0.9901639f);
            ImageView avatar = dialogLayout.findViewById(R.id.avatar);
            ImageLoader.loadRoundImage(this,  person.smallImg, avatar, R.mipmap.default_avatar);
            ((AlignTextView) dialogLayout.findViewById(R.id.content)).setText("" + person.workWxnum + " 已经复制到剪贴板，打开微信粘贴搜索即可添加好友进行咨询");
            // The chat ID is copied as soon as the dialog is built, before the user presses
            // anything.
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", person.workWxnum);
            clipboardManager.setPrimaryClip(clipData);
        } else {
            dialogLayout = (LinearLayout) View.inflate(this,  R.layout.dialog_choose_consultant_detail2, null);
            itemHeight = (int) (dialogWidth * 1.1212121f);
            ImageView avatar = dialogLayout.findViewById(R.id.avatar);
            ImageLoader.loadRoundImage(this,  person.smallImg, avatar, R.mipmap.default_avatar);
            // The dialog root's third child is taken as the slot container; each of its children
            // is one time slot whose index maps into reserveTimeOptions.
            final ConstraintLayout container = (ConstraintLayout) dialogLayout.getChildAt(2);
            int count = container.getChildCount();
            for (int i= 0; i < count; i++) {
                final int finalI = i;
                container.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected slot again does nothing; otherwise the selection
                        // moves from the old slot to the new one, so exactly one slot is selected
                        // at a time.
                        if (selectPos[0] == finalI)
                            return;
                        else {
                            container.getChildAt(finalI).setSelected(true);
                            container.getChildAt(selectPos[0]).setSelected(false);
                            selectPos[0] = finalI;
                        }
                    }
                });
            }
            // Slot 0 starts selected, matching the initial value of selectPos.
            container.getChildAt(selectPos[0]).setSelected(true);
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(DensityUtils.dpToPx(this, 11));
        dialogLayout.setBackground(drawable);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        // The window gets a transparent background so the layout's 11 dp rounded drawable defines
        // the visible shape, and is then sized to the computed width and height.
        final AlertDialog dlg = builder.show();
        Window window = dlg.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = dialogWidth;
        attrs.gravity = Gravity.CENTER;
        attrs.height = itemHeight;
        window.setAttributes(attrs);
        // Both layouts must hold R.id.content inside a LinearLayout, since its params are cast to
        // LinearLayout.LayoutParams to set 15 dp side margins.
        TextView title = dialogLayout.findViewById(R.id.content);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) title.getLayoutParams();
        params1.leftMargin = margin;
        params1.rightMargin = margin;
        title.setLayoutParams(params1);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.width = dialogWidth;
        params.height = itemHeight;
        params.gravity = Gravity.CENTER;
        dialogLayout.setLayoutParams(params);
        // Cancel is optional in a layout; R.id.ok must exist in both or the next line fails.
        View cancel = dialogLayout.findViewById(R.id.cancel);
        if (cancel != null)
            cancel.setOnClickListener(view -> dismissDialog(dlg, view));
        dialogLayout.findViewById(R.id.ok).setOnClickListener(view -> onDialogConfirm(type, dlg, selectPos, view));
    }

    private static void dismissDialog(AlertDialog dlg, View view) {
        dlg.dismiss();
    }

    /**
     * Type 1 only closes the dialog; type 2 also reserves the slot at the selected index.
     */
    private void onDialogConfirm(int type, AlertDialog dlg, int[] selectPos, View view) {
        if (type == 1) {
            dlg.dismiss();
        } else {
            dlg.dismiss();
            reserveConsultant(reserveTimeOptions[selectPos[0]]);
        }
    }

    /**
     * 获取顾问信息
     */
    @TrackEvent
    private void loadPerson() {
        // Calls currAgent, which takes no arguments; on success the loading view is dismissed,
        // person is stored and showDetail fills the screen, on failure the loading view shows the
        // error.
        loadingDialog = new LoadingView(this, mContentLayout, this);
        loadingDialog.show(getString(R.string.loading));
        BaseObserver<Agent.Person> observer = new BaseObserver<Agent.Person>() {
            @Override
            public void onSuccess(Agent.Person result) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                person = result;
                showDetail();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                if (loadingDialog != null)
                    loadingDialog.showFailureDelayed(error);
            }
        };
        addDisposable((BaseObserver) ApiClient.getService().currAgent().compose(ApiTransformer.applySchedulers()).subscribeWith(observer));
    }

    /**
     * 提交预约
     */
    private void reserveConsultant(String content) {
        LoadingView dialog = new LoadingView(this);
        dialog.show("");
        // The body holds the consultant's qywxId and the chosen slot string, such as
        // "09:00-10:00".
        Map<String, Object> map = new HashMap<>(1);
        map.put("", person.qywxId);
        map.put("reserveTime", content);
        RequestBody body = RequestBodies.buildJsonBody(map);
        BaseObserver observer = new BaseObserver<Object>() {

            @Override
            public void onSuccess(Object result) {
                dialog.dismiss();
                showToast("");
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                dialog.dismiss();
                showToast(error);
            }
        };
        addDisposable((BaseObserver) ApiClient.getService().reserveAgent(body).compose(ApiTransformer.applySchedulers()).subscribeWith(observer));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the fetch loading view when the activity is destroyed, including when the
        // request is still running.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Each page shows a list whose adapter gets no data, so only its empty view appears; the type
     * argument picks the empty layout, and in the type-1 layout a button opens
     * InsuranceMallActivity.
     */
    public static class ChooseConsultantFragment extends BaseFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_choose_consultant, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The fragment layout's root view must itself be the RecyclerView, as it is cast
            // directly.
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            ConsultantAdapter adapter = new ConsultantAdapter();
            recyclerView.setAdapter(adapter);
            adapter.isUseEmpty(true);
            // The adapter is bound to the RecyclerView before setEmptyView(int), which inflates
            // the empty layout against that bound view.
            adapter.bindToRecyclerView(recyclerView);
            if (getArguments().getInt("CHOOSE_CONSULTANT_TYPE", 0) == 0)
                adapter.setEmptyView(R.layout.empty_view_chooseconsultant1);
            else {
                adapter.setEmptyView(R.layout.empty_view_chooseconsultant2);
                adapter.getEmptyView().findViewById(R.id.llGo).setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        if (!ClickUtils.isClickAllowed(v, 1000))//快速点击拦截
                            return;
                        startActivity(new Intent(getContext(), InsuranceMallActivity.class));
                    }
                });
            }

            adapter.setNewData((List<Object>) null);
        }
    }

    /**
     * Sets each row's title to the row's adapter position; the fragments give it no data, so rows
     * appear only if data is added later.
     */
    static class ConsultantAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {


        ConsultantAdapter() {
            super(R.layout.item_choose_consultant_detail);
        }

        @Override
        public void convert(BaseViewHolder helper, Object item) {
            helper.setText(R.id.title, "" + helper.getAdapterPosition());
        }

    }
}
