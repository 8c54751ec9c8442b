/*
 * Shows a pull-to-refresh screen for choosing a consultant. A header holds a banner and a
 * horizontal strip of gold agents, and below it comes a sectioned list of senior consultants and
 * popular articles. loadData fetches the agent lists and the article list together, and it fills
 * the screen only when both requests succeed. Choosing a consultant goes through
 * requestConsultant. That method either sends the user to log in or to bind a phone, or it calls
 * bindConsultant, which checks the current agent, binds the chosen one if there is none, and shows
 * a result dialog. The dialog's button opens the detail screen and closes this activity. After a
 * login, a LoginEvent can finish a pending choice, and the autoBindOnLogin flag and the three
 * pending fields control that.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.Agent;
import com.briterel.wtsbxw.entry.ChooseConsultantBean;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.entry.event.LoginEvent;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.briterel.wtsbxw.ui.widget.NiceImageView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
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
import unnamed.BaseResponse;
import com.chad.library.adapter.base.BaseViewHolder;
import unnamed.ClickUtils;
import unnamed.ConsultantAdapter;
import unnamed.DensityUtils;
import unnamed.ScreenUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.ImageLoader;
import unnamed.LoadingView;
import unnamed.Navigator;
import unnamed.RequestBodies;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TrackEvent;
import unnamed.UserSession;

public class ChooseConsultantActivity extends BaseActivity {
    /**
     * Bound by ButterKnife in onCreate. Its refresh listener sets refreshing before it reloads, so
     * a pull shows only the spinner and no loading overlay.
     */
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    //-------------------头部区域start-------------------------
    NiceImageView bannerImage;

    /**
     * The header views are looked up by hand from the header layout inflated in onCreate. That
     * layout is not part of the content view that ButterKnife.bind searches.
     */
    View goldAgentContainer;

    View blueView;

    RecyclerView goldAgentList;

    /**
     * Feeds the horizontal gold-agent list. showGoldAgents replaces its data after each successful
     * load.
     */
    private GoldAgentAdapter goldAgentAdapter;

    //-------------------头部区域end-------------------------
    @BindView(R.id.recyclerView2)
    RecyclerView recyclerView2;
    /**
     * Holds the vertical list. Its rows come from buildConsultantList, and the inflated header
     * sits in front of them. As a result, adapter positions are data indexes plus
     * getHeaderLayoutCount().
     */
    private ConsultantAdapter consultantAdapter;
    /**
     * Both lists are written by the zip function in loadData before the success callback reads
     * them. When the agent response has no data, they keep the values from an earlier load, or
     * stay null on the first one.
     */
    private List<Agent.Person> jpPersons;
    private List<Agent.Person> zsPersons;
    /**
     * Shared by loadData and bindConsultant. dismissLoading clears it, and bindConsultant will not
     * start while it is showing.
     */
    private LoadingView loadingDialog;

    @BindView(R.id.flRoot)
    FrameLayout flRoot;


    /**
     * The most recent bind-result dialog. While it is showing, bindConsultant and the bind
     * triggered by a login both return without doing anything.
     */
    private AlertDialog detailDialog;
    /**
     * The last consultant passed to requestConsultant. These values are kept so that
     * onLoginSuccess can bind that consultant once a login finishes.
     */
    private String pendingWxId;
    private String pendingAvatar;
    private String pendingName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_consultant);
        // Must run after setContentView, because bind searches the activity's content view for the
        // annotated ids.
        ButterKnife.bind(this);
        initHeader("选择顾问");
        // Inflated with no parent and then added as the adapter's header view below. That is why
        // its views are found from this view directly.
        View view = View.inflate(this, R.layout.header_choose_consultant, null);
        bannerImage = (NiceImageView) view.findViewById(R.id.banner);
        goldAgentContainer = view.findViewById(R.id.ll1);
        blueView = view.findViewById(R.id.blueView);
        applyRoundedBackground(blueView);
        goldAgentList = (RecyclerView) view.findViewById(R.id.recyclerView1);
        //请求recycleView显示
        goldAgentAdapter = new GoldAgentAdapter();
        //头部列表滑动
        goldAgentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        goldAgentList.setAdapter(goldAgentAdapter);


        //请求下面人员列表显示
        consultantAdapter = new ConsultantAdapter(this);
        recyclerView2.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        recyclerView2.setAdapter(consultantAdapter);
        // Adding the header shifts every adapter position by the header count. onActivityResult
        // adds that count back when it refreshes a row.
        consultantAdapter.addHeaderView(view);
        consultantAdapter.setOnLoadMoreListener(this::loadMore, recyclerView2);
        // The first load runs with refreshing false, so it shows the loading overlay inside
        // flRoot.
        loadData();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting the flag before loadData makes loadData skip the overlay and makes a
                // failure show a toast. Both callbacks reset the flag to false.
                refreshing = true;
                loadData();
            }
        });

        // The check avoids registering twice, which EventBus rejects with an exception. onDestroy
        // unregisters the activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Gives the view a rectangle with 3dp rounded corners, filled with R.color.commonColor and
     * converted to pixels through DensityUtils.
     */
    private void applyRoundedBackground(View blueView) {
        GradientDrawable bgDraw = new GradientDrawable();
        bgDraw.setCornerRadius(DensityUtils.dpToPx(this, 3));
        bgDraw.setColor(getResources().getColor(R.color.commonColor));
        blueView.setBackground(bgDraw);
    }

    /**
     * A list with at least one person shows both the container and the list, then hands the list
     * to the adapter. A null or empty list hides both with GONE, which takes the gold-agent area
     * out of the header layout.
     */
    private void showGoldAgents(List<Agent.Person> persons) {
        if (persons != null && persons.size() > 0) {
            goldAgentContainer.setVisibility(View.VISIBLE);
            goldAgentList.setVisibility(View.VISIBLE);
            goldAgentAdapter.setNewData(persons);
        } else {
            goldAgentContainer.setVisibility(View.GONE);
            goldAgentList.setVisibility(View.GONE);
        }
    }

    /**
     * Flattens the data into adapter rows. A 0-type row carries a section title, type 1 carries a
     * consultant, and type 2 carries an article. Each section is added only when its list is
     * non-empty. The extra true argument goes to every consultant except the last one, and to
     * every article. Example: three consultants and two articles give eight rows. These are a
     * title, two flagged consultants, one unflagged consultant, a title, and two flagged articles.
     */
    private void buildConsultantList(List<Agent.Person> zsPersons, List<Agent.Article> articles) {
        List<ChooseConsultantBean> beans = new ArrayList<>();

        if (zsPersons != null && zsPersons.size() > 0) {
            beans.add(new ChooseConsultantBean(0, "资深顾问"));

            for (int i = 0; i < zsPersons.size(); i++) {
                if (i < zsPersons.size() - 1) {  //不是最后一条
                    ChooseConsultantBean bean = new ChooseConsultantBean(1, zsPersons.get(i), true);
                    beans.add(bean);
                } else {
                    beans.add(new ChooseConsultantBean(1, zsPersons.get(i)));
                }
            }
        }
        if (articles != null && articles.size() > 0) {
            beans.add(new ChooseConsultantBean(0, "热门文章"));
            for (int i = 0; i < articles.size(); i++) {
                beans.add(new ChooseConsultantBean(2, articles.get(i), true));
            }
        }
        consultantAdapter.setNewData(beans);
    }

    private void loadMore() {

    }

    /**
     * True only while a swipe refresh is reloading. It decides whether loadData shows the overlay
     * and how a failure is reported.
     */
    private boolean refreshing = false;

    /**
     * Cleared when an article is opened so the next login event does not auto-bind; that event
     * or a new consultant choice restores it.
     */
    private boolean autoBindOnLogin = true;

    /**
     * Builds the agent request and the article request, which asks for code agentArticle with
     * cache set to false. Observable.zip combines the two and emits only after each has produced a
     * response, so the success callback sees both results together. An error from either request
     * ends the combined stream and reaches the observer's failure path.
     */
    @TrackEvent
    private void loadData() {
        if (!refreshing) {
            loadingDialog = new LoadingView(this, flRoot, this, LoadingView.DialogType.IMPLANT_DIALOG);
            loadingDialog.show(getString(R.string.loading));
        }
        Observable<BaseResponse<Agent>> observable1 = ApiClient.getService().appAgent()
                .compose(ApiTransformer.applySchedulers());
        // Sized for the two entries added below.
        Map<String, Object> map = new HashMap<>(2);
        map.put("code", "agentArticle");
        map.put("cache", "false");
        RequestBody reasonParams = RequestBodies.buildJsonBody(map);
        Observable<BaseResponse<List<Agent.Article>>> observable2 = ApiClient.getService().InfoByCode(reasonParams)
                .compose(ApiTransformer.applySchedulers());

        BaseObserver<List<Agent.Article>> baseObserver =
                new BaseObserver<List<Agent.Article>>() {
                    @Override
                    public void onSuccess(final List<Agent.Article> articles) {
                        // The banner image and its click listener are set again on every
                        // successful load, not once in onCreate.
                        bannerImage.setImageResource(R.mipmap.consultant_banner2);
                        bannerImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Returns without opening anything when ClickUtils.isClickAllowed
                                // rejects the tap, which guards against repeated taps on the
                                // banner.
                                if (!ClickUtils.isClickAllowed(v, 1000)) return;
                                Navigator.openLink(ChooseConsultantActivity.this,
                                        "https://consultant.example/counselor/dzDetail");
                            }
                        });

                        // These lists were stored by the zip function, which runs before this
                        // callback.
                        showGoldAgents(jpPersons);
                        buildConsultantList(zsPersons, articles);

                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);

                        // Marks the list's load-more state as ended after each load.
                        consultantAdapter.loadMoreEnd();
                        dismissLoading();
                        refreshing = false;
                    }

                    @Override
                    public void onFailure(final String msg) {
                        super.onFailure(msg);
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        // After a pull-to-refresh, a failure is shown as a toast. On the first
                        // load, the failure goes to the overlay through showFailureDelayed, and
                        // the field is then cleared so that a later dismissLoading does not touch
                        // that overlay.
                        if (refreshing) {
                            showToast(msg);
                        } else if (loadingDialog != null) {
                            loadingDialog.showFailureDelayed(msg);
                            loadingDialog = null;
                        }
                        refreshing = false;
                    }
                };

        Disposable disposable = Observable.zip(observable1, observable2, new BiFunction<BaseResponse<Agent>, BaseResponse<List<Agent.Article>>, BaseResponse<List<Agent.Article>>>() {

            @Override
            public BaseResponse<List<Agent.Article>> apply(BaseResponse<Agent> agentBaseResponse, BaseResponse<List<Agent.Article>> listBaseResponse) throws Exception {
                // The zip function has a side effect. It saves the two consultant lists in fields
                // and passes the article response through unchanged, and that response is what the
                // observer receives.
                Agent agent = agentBaseResponse.data;
                if (agent != null) {
                    jpPersons = agent.jpList;
                    zsPersons = agent.zsList;
                }
                return listBaseResponse;
            }
        }).subscribeWith(baseObserver);
        addDisposable(disposable);
    }


    /**
     * Opens the article screen for a result, using articleRequestCode, and records the clicked
     * position for onActivityResult. position must be an index into consultantAdapter.getData(),
     * not counting the header, because the header count is added later. Clearing autoBindOnLogin
     * means the next login event only turns the flag back on and does not bind.
     */
    public void openArticleDetail(String id, int position, String title, int readTimes) {
        Intent intent = new Intent(this, ArticleDetailActivity.class);
        intent.putExtra("articleId", id);
        intent.putExtra("articleTitle", title);
        intent.putExtra("readTimes", readTimes);
        this.startActivityForResult(intent, articleRequestCode);
        clickedArticlePosition = position;
        autoBindOnLogin = false;
    }

    /**
     * The request code that onActivityResult matches to find article results.
     */
    private int articleRequestCode = 10000;
    /**
     * -1 means no article has been opened yet, and onActivityResult skips that value.
     */
    private int clickedArticlePosition = -1;

    public void chooseConsultant(Agent.Person person) {
        //请求接口 绑定顾问
        requestConsultant(person.qywxId, person.smallImg, person.staffName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginEvent event) {
        // EventBus delivers this on the main thread. An activity that is closing ignores it.
        if (isDestroyed() || isFinishing()) return;

        if (event.isLogin) {
            //如果需要自动绑定
            if (autoBindOnLogin) {
                // A dialog that is already showing means a bind result is on screen, so the login
                // does not start a second bind.
                if (detailDialog != null && detailDialog.isShowing()) {
                    return;
                }
                User user = UserSession.getInstance().loadUser();
                // Only a user with a non-empty id is bound, using the values saved by
                // requestConsultant. Any other user is left for the phone-binding path.
                if (user != null && !TextUtils.isEmpty(user.getData().getId())) {
                    bindConsultant(pendingWxId, pendingAvatar, pendingName);
                }
            } else {
                // This branch runs when an article was opened. The event only turns automatic
                // binding back on for the next login.
                autoBindOnLogin = true;
            }
        }
    }

    /**
     * 请求绑定顾问
     */
    public void requestConsultant(String qywxId, String bigImg, String nickname) {
        // The choice is saved and the flag is set first. That way, if the user is sent to log in,
        // onLoginSuccess can still bind this consultant.
        pendingWxId = qywxId;
        pendingAvatar = bigImg;
        pendingName = nickname;
        autoBindOnLogin = true;
        // No saved user leads to LoginProxyActivity. A saved user with an empty id gets a toast
        // and BindPhoneActivity. A user with an id is bound at once. If loadUser returns null, the
        // method does nothing further.
        if (UserSession.getInstance().hasSavedUser(this)) {
            User user = UserSession.getInstance().loadUser();
            if (user != null) {
                if (TextUtils.isEmpty(user.getData().getId())) {
                    //需要先绑定
                    showToast("当前账号需先绑定手机号");
                    Intent mIntent = new Intent(this, BindPhoneActivity.class);
                    startActivity(mIntent);
                } else {
                    bindConsultant(qywxId, bigImg, nickname);
                }
            }
        } else {
            LoginProxyActivity.start(this);
        }
    }

    /**
     * Checks the current agent before binding. If the user has no agent yet, it sends bindAgent
     * with qywxId and reports success with the chosen name. If an agent already exists, it does
     * not bind again and shows the existing agent instead. Both results use showBindDialog.
     */
    private void bindConsultant(String qywxId, String bigImg, String nickname) {

        // These two checks stop a bind from starting while a result dialog is on screen or while
        // another request is still showing the overlay.
        if (detailDialog != null && detailDialog.isShowing()) return;
        if (loadingDialog != null && loadingDialog.isShowing()) return;
        loadingDialog = new LoadingView(this);
        loadingDialog.show(getString(R.string.loading));
        BaseObserver<Agent.Person> observer = new BaseObserver<Agent.Person>() {
            @Override
            public void onSuccess(Agent.Person person) {
                // A null person or an empty qywxId counts as having no agent. The overlay stays
                // visible until the nested bindAgent call finishes.
                if (person == null || TextUtils.isEmpty(person.qywxId)) {
                    //先绑定
                    Map<String, Object> map = new HashMap<>();
                    map.put("qywxId", qywxId);
                    RequestBody reasonParams = RequestBodies.buildJsonBody(map);
                    BaseObserver<Object> baseObserver =
                            new BaseObserver<Object>() {
                                @Override
                                public void onSuccess(final Object response) {
                                    dismissLoading();
                                    // With person set to null and qywxId passed in, the dialog's
                                    // button later opens the detail screen through
                                    // startWithText(qywxId).
                                    showBindDialog(null, bigImg, "您已成功绑定顾问 " + nickname + " ", qywxId);
                                }

                                @Override
                                public void onFailure(final String msg) {
                                    super.onFailure(msg);
                                    dismissLoading();
                                    showToast(msg);
                                }
                            };

                    Disposable disposable = ApiClient.getService().bindAgent(reasonParams)
                            .compose(ApiTransformer.applySchedulers())
                            .subscribeWith(baseObserver);
                    addDisposable(disposable);
                } else {
                    dismissLoading();
                    // With the existing person passed in and qywxId set to null, the button opens
                    // that person's detail. This person can differ from the one just chosen.
                    showBindDialog(person, person.smallImg, "您已绑定顾问 " + person.staffName + " ，无需再次绑定", null);
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                dismissLoading();
                showToast(msg);
            }
        };
        Disposable disposable = ApiClient.getService().currAgent()
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(observer);
        addDisposable(disposable);
    }

    /**
     * Dismisses the overlay and clears the field. A second call does nothing because the field is
     * already null.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 绑定顾问弹窗
     */
    private void showBindDialog(final Agent.Person person, String image, String text, String qywxId) {
        // Uses a 25dp side margin for the text. The dialog is 0.82666665 of the screen width, and
        // its height is the width times 0.9901639344262295. Example: on a 1080px-wide screen, the
        // width is (int) 892.8 = 892 and the height is (int) 883.2 = 883.
        int marginLeftAndRight = DensityUtils.dpToPx(this, 25);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the ok button is the only way out, and that button
        // also finishes the activity.
        builder.setCancelable(false);


        int dialogWidth = (int) (ScreenUtils.getScreenWidth(this) * 0.82666665f);
        LinearLayout contentView = (LinearLayout) View.inflate(this, R.layout.dialog_choose_consultant_detail,
                null);
        int dialogHeight = (int) (dialogWidth * 0.9901639344262295f);
        ImageView avatar = contentView.findViewById(R.id.avatar);
        ImageLoader.loadRoundImage(ChooseConsultantActivity.this,
                image, avatar, R.mipmap.default_avatar);
        TextView tvContent = (TextView) contentView.findViewById(R.id.content);
        tvContent.setText(text);

        GradientDrawable bgDraw = new GradientDrawable();
        bgDraw.setColor(Color.WHITE);
        bgDraw.setCornerRadius(DensityUtils.dpToPx(this, 11));
        contentView.setBackground(bgDraw);


        builder.setView(contentView);
        final AlertDialog dialog = builder.show();
        // Kept in a field so that bindConsultant and onLoginSuccess can see it while it is
        // showing.
        this.detailDialog = dialog;

        Window window = dialog.getWindow();
        // The window background is transparent, so only the white content view with its 11dp
        // rounded corners is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // The computed size is applied to the dialog window after show(), centred on the screen.
        layoutParams.width = dialogWidth;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = dialogHeight;
        window.setAttributes(layoutParams);

        //设置左右边距
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
        layoutParams2.leftMargin = marginLeftAndRight;
        layoutParams2.rightMargin = marginLeftAndRight;
        tvContent.setLayoutParams(layoutParams2);

        // The content view gets the same fixed width and height as the window.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params1.width = dialogWidth;
        params1.height = dialogHeight;
        params1.gravity = Gravity.CENTER;
        contentView.setLayoutParams(params1);

        contentView.findViewById(R.id.ok).setOnClickListener(view -> onDialogConfirm(person, qywxId, view));
    }

    /**
     * Closes the dialog and opens the detail screen, either with the person or with the qywxId
     * alone, and then finishes this activity.
     */
    private void onDialogConfirm(Agent.Person item, String qywxId, View v1) {
        detailDialog.dismiss();
        if (item != null) {
            ChooseConsultantDetailActivity.startWithPerson(this, item);
        } else {
            ChooseConsultantDetailActivity.startWithText(this, qywxId);
        }
        finish();
    }

    /**
     * When the article screen returns RESULT_OK, this raises the clicked article's read count by
     * one in place and redraws only that row. Example: data index 5 with one header view calls
     * notifyItemChanged(6).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.articleRequestCode) {
            if (Activity.RESULT_OK == resultCode) {
                List<ChooseConsultantBean> data1 = consultantAdapter.getData();
                int itemCount = data1.size();
                // Skips the update when no article was opened (-1), or when a refresh has since
                // shortened the list so that the index no longer fits.
                if (clickedArticlePosition < itemCount && clickedArticlePosition != -1) {
                    ChooseConsultantBean chooseConsultantBean = data1.get(clickedArticlePosition);
                    Object propData = chooseConsultantBean.data;
                    // After a refresh, the row at the saved index may not be an article. The
                    // instanceof check skips any other row type, and a row without articleInfo is
                    // also left unchanged.
                    if (propData instanceof Agent.Article) {
                        Agent.Article article = (Agent.Article) propData;
                        Agent.Article.ArticleInfo articleInfo = article.articleInfo;
                        if (articleInfo != null) {
                            articleInfo.readTimes++;

                            consultantAdapter.notifyItemChanged(clickedArticlePosition + consultantAdapter.getHeaderLayoutCount());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A plain BaseQuickAdapter for the gold-agent strip. Its items are Agent.Person objects, cast
     * in convert.
     */
    class GoldAgentAdapter extends BaseQuickAdapter {

        GoldAgentAdapter() {
            super(R.layout.item_choose_consultant_type_gold_agent);
        }

        @Override
        public void convert(BaseViewHolder helper, Object item) {
            bindAgent(helper, (Agent.Person) item);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
            View itemView = holder.itemView;
            // Each item is sized to 0.6 of the screen width. Example: on a 1080px screen each card
            // is 648px wide.
            int screenWidth = (int) (ScreenUtils.getScreenWidth(ChooseConsultantActivity.this) * 0.6f);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.width = screenWidth;
            itemView.setLayoutParams(layoutParams);
            return holder;
        }

        protected void bindAgent(BaseViewHolder helper, final Agent.Person item) {
            final ImageView image = (ImageView) helper.getView(R.id.image);
            ImageLoader.loadImageWithPlaceholder(image.getContext(),
                    item.bigImg, image, R.mipmap.default_gold_agent_loading);
            helper.setText(R.id.reception, item.serviceNum);
            helper.setText(R.id.praise, item.praiseRate);
            // An empty or null commentNum is shown as "0条".
            if (TextUtils.isEmpty(item.commentNum)) {
                helper.setText(R.id.commentNum, "0条");
            } else {
                helper.setText(R.id.commentNum, item.commentNum);
            }
            helper.setText(R.id.name, item.staffName);

            TextView[] meritTvs = new TextView[]{
                (TextView) helper.getView(R.id.merit0),
                (TextView) helper.getView(R.id.merit1),
                (TextView) helper.getView(R.id.merit2)
            };

            LinearLayout[] meritLayouts = new LinearLayout[]{
                (LinearLayout) helper.getView(R.id.llMerit0),
                (LinearLayout) helper.getView(R.id.llMerit1),
                (LinearLayout) helper.getView(R.id.llMerit2)
            };
            // greatStaffDesc is split on commas into at most three merit slots. An empty value
            // hides all three slots with INVISIBLE, which keeps their space in the layout.
            if (TextUtils.isEmpty(item.greatStaffDesc)) {
                for (LinearLayout v : meritLayouts) {
                    v.setVisibility(View.INVISIBLE);
                }
            } else {
                String meritString = item.greatStaffDesc;
                String[] merits = meritString.split(",");
                // A slot with no matching piece throws when the array is indexed, and the catch
                // hides that slot. Example: "a,b" shows slots 0 and 1 and hides slot 2, while
                // "a,b,c,d" shows the first three pieces.
                for (int i = 0; i < 3; i++) {
                    try {
                        meritTvs[i].setText(merits[i]);
                        meritLayouts[i].setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        meritLayouts[i].setVisibility(View.INVISIBLE);
                    }
                }
            }

            // The choose button starts the same flow as chooseConsultant. The comment area opens
            // that agent's comments by qywxId.
            helper.getView(R.id.chooseTa).setOnClickListener(v -> onChooseClick(item, v));
            helper.getView(R.id.ll3).setOnClickListener(v -> onCommentClick(item, v));
        }

        //选TA
        private void onChooseClick(Agent.Person item, View v) {
            chooseConsultant(item);
        }

        //评价
        private void onCommentClick(Agent.Person item, View v) {
            AgentCommentActivity.start(ChooseConsultantActivity.this, item.qywxId);
        }
    }
}
