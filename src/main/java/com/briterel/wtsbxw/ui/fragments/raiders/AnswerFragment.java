/*
 * Shows a tabbed, paged list of question posts with a first reply, like count and up to three
 * image thumbnails. When the fragment becomes visible it fetches the category list and adds one
 * tab per category; the first tab added becomes selected, and tab selection asks AnswerLoader for
 * page 1 of that category. AnswerLoader shares pageIndex, refreshing and pageBeforeRefresh with
 * the swipe-refresh and load-more handlers: page 1 replaces the adapter data, later pages are
 * appended and deduplicated. Likes are sent from the list or arrive as a LikeSuccess event, and
 * are recorded in LikeStore so rebound rows keep the liked icon. The edit button opens a bottom
 * dialog that checks login and phone binding before opening the ask screens.
 */
package com.briterel.wtsbxw.ui.fragments.raiders;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.AnswerList;
import com.briterel.wtsbxw.entry.AnswerType;
import com.briterel.wtsbxw.entry.event.LikeSuccess;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.BindPhoneActivity;
import com.briterel.wtsbxw.ui.activities.InsuranceAskDetailActivity;
import com.briterel.wtsbxw.ui.activities.LoginProxyActivity;
import com.briterel.wtsbxw.ui.activities.MyAskActivity;
import com.briterel.wtsbxw.ui.activities.ShowGalleryActivity;
import com.briterel.wtsbxw.ui.activities.ToAskActivity;
import com.briterel.wtsbxw.ui.widget.ExpandTextView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseObserver;
import unnamed.BaseResponse;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.ImageLoader;
import unnamed.LikeStore;
import unnamed.LoadingView;
import unnamed.ListDeduplicator;
import unnamed.DensityUtils;
import unnamed.TrackEvent;
import unnamed.UserSession;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class AnswerFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener,
        View.OnClickListener {

    @BindView(R.id.cl_root)
    CoordinatorLayout mClRoot;
    @BindView(R.id.ll_list_root)
    LinearLayout mLlListRoot;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.iv_answer_edit)
    ImageView mIvAnswerEdit;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.answer_banner)
    ImageView mAnswerBanner;
    Unbinder unbinder;
    /**
     * True only while a swipe-refresh request is in flight; it suppresses the loading overlay and
     * lets a failure restore the previous page.
     */
    private boolean refreshing = false;
    /**
     * Category code of the selected tab, sent as the query to postType.
     */
    private String typeCode = "";
    /**
     * Next 1-based page to request; it is incremented after a success, except after an empty first
     * page.
     */
    private int pageIndex = 1;
    /**
     * Saved before a refresh so a failed refresh restores it. Example: after pages 1 to 3 load,
     * pageIndex is 4; a refresh sets it to 1, and a failure puts it back to 4 so load-more
     * continues from page 4.
     */
    private int pageBeforeRefresh = 1;
    /**
     * Sent as the page size and compared with each result's size to detect the last page.
     */
    private int pageSize = 20;
    private ArrayList<AnswerType> answerTypes = new ArrayList<>();
    private AnswerAdapter answerAdapter;
    /**
     * The current list request, kept so a tab switch can hand it to removeDisposable before the
     * next request starts.
     */
    private BaseObserver<ArrayList<AnswerList>> answerDisposable;
    private AnswerLoader answerLoader = new AnswerLoader();
    private LoadingView loadingDialog;
    /**
     * Progress view for a like request, separate from loadingDialog; onDestroyView dismisses it.
     */
    private LoadingView likeDialog;
    /**
     * Bottom dialog opened by the edit button; the close button and dialogClickListener dismiss
     * it.
     */
    private AlertDialog actionDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Change animations are turned off so the notifyItemChanged calls for likes and expand
        // toggles rebind rows without the default crossfade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // The reload runs 200 ms later on the tab's view. The tab position indexes
                // answerTypes directly, because tabs were added in list order.
                mTabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        typeCode = answerTypes.get(tab.getPosition()).getCode();
                        pageIndex = 1;
                        if (answerDisposable != null)
                            removeDisposable(answerDisposable);
                        answerLoader.loadAnswers();
                    }
                }, 200);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The current page is remembered and the request restarts at page 1; refreshing
                // hides the overlay because the swipe spinner is already visible.
                refreshing = true;
                pageBeforeRefresh = pageIndex;
                pageIndex = 1;
                answerLoader.loadAnswers();
            }
        });
        // The check avoids a second registration when the view is recreated; onDestroyView
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        mIvAnswerEdit.setOnClickListener(this);
    }

    @Override
    @TrackEvent
    public void onUserVisible() {
        super.onUserVisible();
        // The overlay covers mClRoot while the category list loads.
        loadingDialog = new LoadingView(getActivity(), mClRoot, this,
                LoadingView.DialogType.IMPLANT_DIALOG);
        loadingDialog.show(getString(R.string.loading));
        addDisposable((BaseObserver<ArrayList<AnswerType>>) ApiClient.getService().getSqPostTypeDicList()
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ArrayList<AnswerType>>() {
                    @Override
                    public void onSuccess(ArrayList<AnswerType> answerTypeList) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        mAnswerBanner.setVisibility(View.VISIBLE);
                        // The tabs are built from the response. Adding the first tab to an empty
                        // TabLayout selects it, which fires onTabSelected and loads that
                        // category's first page.
                        answerTypes.clear();
                        answerTypes.addAll(answerTypeList);
                        // typeCode is set to the first category before any tab exists, so it
                        // matches the tab that addTab selects.
                        typeCode = answerTypes.get(0).getCode();
                        for (int i = 0; i < answerTypes.size(); i++) {
                            TabLayout.Tab tab = mTabLayout.newTab();
                            tab.setTag(Integer.valueOf(i));
                            tab.setText(answerTypes.get(i).getText());
                            mTabLayout.addTab(tab);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        // The error is shown only if the overlay from this visit is still held.
                        if (loadingDialog != null)
                            loadingDialog.showFailureDelayed(error);
                    }
                }));
    }

    /**
     * Creates the adapter once, on the first successful list response, and wires child clicks, row
     * clicks, load-more and a 30dp-offset empty view.
     */
    private void setupAdapter() {
        if (answerAdapter == null) {
            answerAdapter = new AnswerAdapter();
            mRecyclerView.setAdapter(answerAdapter);
            answerAdapter.setOnItemChildClickListener(this);
            // Row clicks reuse onItemChildClick. A row's own view id matches neither case there,
            // so it falls to the default branch and opens the detail screen.
            answerAdapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) this::onItemChildClick);
            answerAdapter.setOnLoadMoreListener(this::loadMore, mRecyclerView);
            answerAdapter.isUseEmpty(true);
            View emptyView = View.inflate(getContext(), R.layout.layout_empty_view, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtils.dpToPx(getActivity(), 30.0F);
            emptyView.setLayoutParams(params);
            answerAdapter.setEmptyView(emptyView);
        }
    }

    /**
     * Loads whatever pageIndex holds, which the previous success has already advanced.
     */
    private void loadMore() {
        answerLoader.loadAnswers();
    }

    @Override
    public void onClick(View v) {
        if (v == mIvAnswerEdit) {
            // The dialog is made full width, anchored to the bottom and given a transparent window
            // background; its two entries share dialogClickListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = View.inflate(getActivity(), R.layout.dialog_answer_edit, null);
            builder.setView(view);
            actionDialog = builder.show();
            Window window = actionDialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(0));
            view.findViewById(R.id.answer_edit_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionDialog != null && actionDialog.isShowing())
                        actionDialog.dismiss();
                }
            });
            view.findViewById(R.id.ll_to_ask).setOnClickListener(dialogClickListener);
            view.findViewById(R.id.ll_my_ask).setOnClickListener(dialogClickListener);
        }
    }

    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no saved user, login opens. With an empty user id, a toast is shown and phone
            // binding opens. Both of these paths return early and leave the dialog open; otherwise
            // the chosen screen starts and the dialog closes.
            if (UserSession.getInstance().loadUser() == null) {
                LoginProxyActivity.start(getActivity());
                return;
            } else if (TextUtils.isEmpty(UserSession.getInstance().loadUser().getData().getId())) {
                showToast("当前账号需先绑定手机号");
                startActivity(new Intent(getActivity(), BindPhoneActivity.class));
                return;
            } else if (v.getId() == R.id.ll_my_ask) {
                startActivity(new Intent(getActivity(), MyAskActivity.class));
            } else if (v.getId() == R.id.ll_to_ask) {
                startActivity(new Intent(getActivity(), ToAskActivity.class));
            }
            if (actionDialog != null && actionDialog.isShowing())
                actionDialog.dismiss();
        }
    };

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        // position indexes the adapter's current data list.
        final AnswerList answerList = answerAdapter.getData().get(position);
        switch (view.getId()) {
            case R.id.ivMaxLines:
                ImageView ivMaxLines = (ImageView) view.findViewById(R.id.ivMaxLines);
                // The expanded flag lives on the item, so convert passes the same state to
                // ExpandTextView after rebinds and recycling.
                answerList.mExpanded = !answerList.mExpanded;
                ivMaxLines.setImageResource(answerList.mExpanded ? R.mipmap.answer_arrow_up : R.mipmap.answer_arrow_down);
                answerAdapter.notifyItemChanged(position);
                break;
            case R.id.ll_like:
                // An already liked post is ignored, so no repeat like request is sent.
                if (answerList.isLike)
                    return;
                if (!UserSession.getInstance().hasSavedUser(getActivity())) {
                    LoginProxyActivity.start(getActivity());
                    return;
                }
                String replyId = answerAdapter.getData().get(position).getId();
                likeDialog = new LoadingView(getActivity());
                likeDialog.show("点赞中...");
                addDisposable((Disposable) ApiClient.getService()
                        .likePost(replyId)
                        .compose(ApiTransformer.applySchedulers())
                        .subscribeWith(new BaseObserver<Integer>() {
                            @Override
                            public void onSuccess(Integer integer) {
                                super.onSuccess(integer);
                                if (likeDialog != null)
                                    likeDialog.dismiss();
                                // The server returns the new like count. The id is also saved in
                                // LikeStore, so convert still shows the post as liked after a
                                // reload replaces the item object.
                                answerList.isLike = true;
                                answerList.setUps(String.valueOf(integer));
                                LikeStore.getInstance().saveLike(answerList.getId(), "点赞成功");
                                answerAdapter.notifyItemChanged(position);
                            }

                            @Override
                            public void onFailure(String error) {
                                super.onFailure(error);
                                if (likeDialog != null)
                                    likeDialog.dismiss();
                            }
                        }));
                break;
            default:
                // Any other clicked view, including the row itself, opens the detail screen with
                // the post id and adapter position.
                InsuranceAskDetailActivity.start(getActivity(), answerList.getId(), position);
                break;
        }
    }

    /**
     * Runs on the main thread. An empty ups value or a position of -1 is ignored; otherwise the
     * row at that position gets the same updates as a local like success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LikeSuccessEvent(LikeSuccess success) {
        String ups = success.ups;
        if (!TextUtils.isEmpty(ups)){
            if (success.position == -1)
                return;
            AnswerList list = answerAdapter.getData().get(success.position);
            list.setUps(ups);
            list.isLike = true;
            LikeStore.getInstance().saveLike(list.getId(), "点赞成功");
            answerAdapter.notifyItemChanged(success.position);
        }
    }

    /**
     * One loader serves tab selection, refresh and load-more; pageIndex and refreshing decide
     * whether it replaces data, appends data or shows the overlay.
     */
    class AnswerLoader {

        private AnswerLoader() {
        }

        @TrackEvent
        private void loadAnswers() {
            // The overlay on mLlListRoot appears only for a first page that isn't a swipe refresh.
            if (pageIndex == 1 && !refreshing) {
                loadingDialog = new LoadingView(getActivity(), mLlListRoot, this,
                        LoadingView.DialogType.IMPLANT_DIALOG);
                loadingDialog.show(getString(R.string.loading));
            }
            // The request is stored before addDisposable so a later tab switch can find and remove
            // it.
            answerDisposable = (BaseObserver<ArrayList<AnswerList>>) requestAnswers(typeCode, pageIndex)
                    .subscribeWith(new BaseObserver<ArrayList<AnswerList>>() {
                        @Override
                        public void onSuccess(ArrayList<AnswerList> answerLists) {
                            super.onSuccess(answerLists);
                            // The adapter is created here, so answerAdapter stays null until the
                            // first list success.
                            setupAdapter();
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            mIvAnswerEdit.setVisibility(View.VISIBLE);
                            refreshing = false;
                            mRefreshLayout.setRefreshing(false);
                            // An empty or null first page clears the list so the empty view shows,
                            // and pageIndex stays 1.
                            if (pageIndex == 1 && (answerLists == null || answerLists.size() == 0))
                                answerAdapter.setNewData((List<AnswerList>) null);
                            else {
                                if (pageIndex == 1) {
                                    answerAdapter.setNewData(answerLists);
                                    mRecyclerView.scrollToPosition(0);
                                } else {
                                    // Later pages are appended to the adapter's own list and then
                                    // deduplicated, so a post repeated across page boundaries
                                    // appears once.
                                    List<AnswerList> originalBeans = answerAdapter.getData();
                                    originalBeans.addAll(answerLists);
                                    answerAdapter.setNewData(ListDeduplicator.dedupeAnswers(originalBeans));
                                }
                                // A short page marks the end. With pageSize 20, a page of 20 keeps
                                // load-more active, while a page of 7 ends it.
                                if (answerLists.size() < pageSize) {
                                    answerAdapter.loadMoreEnd();
                                } else {
                                    answerAdapter.loadMoreComplete();
                                }
                                pageIndex++;
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            super.onFailure(error);
                            // After restoring pageBeforeRefresh, a value other than 1 reports the
                            // failure in the load-more footer; a first page reports it in the
                            // overlay, if one is shown.
                            if (refreshing) {
                                pageIndex = pageBeforeRefresh;
                            }
                            refreshing = false;
                            mRefreshLayout.setRefreshing(false);
                            if (pageIndex != 1)
                                answerAdapter.loadMoreFail();
                            else if (loadingDialog != null)
                                loadingDialog.showFailureDelayed(error);
                        }
                    });
            addDisposable(answerDisposable);
        }
    }

    /**
     * Binds one post row: author, likes, comment count, avatar, first reply, thumbnails and HTML
     * content.
     */
    class AnswerAdapter extends BaseQuickAdapter<AnswerList, BaseViewHolder> {

        private AnswerAdapter() {
            super(R.layout.item_fragment_answer);
        }

        @Override
        protected void convert(BaseViewHolder helper, final AnswerList item) {
            helper.addOnClickListener(new int[]{R.id.ll_like});
            helper.setText(R.id.name, item.getNickname());
            helper.setText(R.id.tv_like, item.getUps());
            helper.setText(R.id.tv_comment, item.getCommentNum());
            // When the item flag is unset but LikeStore holds an entry for the id, the item is
            // marked liked, so a later tap on ll_like is ignored.
            if (item.isLike)
                helper.setImageResource(R.id.iv_like, R.mipmap.like_selected);
            else if (!TextUtils.isEmpty(LikeStore.getInstance().getLikeJson(item.getId()))) {
                item.isLike = true;
                helper.setImageResource(R.id.iv_like, R.mipmap.like_selected);
            } else
                helper.setImageResource(R.id.iv_like, R.mipmap.like_unselected);
            ImageView iv_avatar = helper.getView(R.id.iv_avatar);
            // The remote avatar is used only when a user id exists and the URL isn't "/0";
            // otherwise the logo resource is shown.
            if (!TextUtils.isEmpty(item.getUserId()) && !TextUtils.equals(item.getHeadimgurl(), "/0")) //加载用户头像
                ImageLoader.loadRoundImage(iv_avatar.getContext(), item.getHeadimgurl(), iv_avatar, R.mipmap.default_avatar);
            else  //使用默认头像
                ImageLoader.loadResourceImage(iv_avatar.getContext(), R.mipmap.logo, iv_avatar);
            List<AnswerList.ReplysBean> replys = item.getReplys();
            final ImageView maxLinesIcon = helper.getView(R.id.ivMaxLines);
            helper.addOnClickListener(new int[]{R.id.ivMaxLines});
            // Only the first reply is shown. ExpandTextView reports the line count, and the arrow
            // appears only above 3 lines, pointing up when the item is expanded.
            if (replys != null && replys.size() > 0) {
                helper.setGone(R.id.ll_replay, true);
                ExpandTextView expandTextView = helper.getView(R.id.replay2);
                helper.setText(R.id.replay1, replys.get(0).getNickname() + ":");
                expandTextView.setExpandTextNoEllipsis(replys.get(0).getContent(), item.mExpanded, new ExpandTextView.LineCountListener() {
                    @Override
                    public void onLineCountReady(int lineCount) {
                        if (lineCount > 3)
                            maxLinesIcon.setVisibility(View.VISIBLE);
                        else
                            maxLinesIcon.setVisibility(View.GONE);
                        maxLinesIcon.setImageResource(item.mExpanded ? R.mipmap.answer_arrow_up : R.mipmap.answer_arrow_down);
                    }
                });
            } else
                helper.setGone(R.id.ll_replay, false);
            final ImageView[] answer_imgs = new ImageView[3];
            answer_imgs[0] = helper.getView(R.id.image0);
            answer_imgs[1] = helper.getView(R.id.image1);
            answer_imgs[2] = helper.getView(R.id.image2);
            // Thumbnails come from a comma-separated URL string, and at most the first three are
            // shown.
            if (TextUtils.isEmpty(item.getImgUrls())) {  //没有图默认全隐藏
                for (int s = 0; s < answer_imgs.length; s++) {
                    answer_imgs[s].setVisibility(View.GONE);
                }
            } else {
                final String[] urls = item.getImgUrls().split(",");
                if (urls.length == 1 && TextUtils.isEmpty(urls[0])) { //拆分结果只有[""]时视为没有图
                    for (int s = 0; s < answer_imgs.length; s++) {
                        answer_imgs[s].setVisibility(View.GONE);
                    }
                } else {
                    // All three views are reset to invisible first, so a recycled row keeps no
                    // earlier image and unused slots keep their space. Example: "a,b" shows image0
                    // and image1, and image2 stays invisible; five URLs show three.
                    for (ImageView imageView : answer_imgs) {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                    for (int i = 0; i < Math.min(answer_imgs.length, urls.length); i++) {
                        answer_imgs[i].setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithPlaceholder(mContext, urls[i], answer_imgs[i], R.mipmap.default_horizontal_loading);
                        final int index = i;
                        // A thumbnail tap opens the gallery with the shown views and their URLs,
                        // starting at the tapped index.
                        answer_imgs[i].setOnClickListener(v -> {
                            ImageView[] _answer_imgs = new ImageView[Math.min(urls.length, answer_imgs.length)];
                            String[] _url = new String[_answer_imgs.length];
                            for (int s = 0; s < Math.min(urls.length, answer_imgs.length); s++) {
                                _answer_imgs[s] = answer_imgs[s];
                                _url[s] = urls[s];
                            }
                            ShowGalleryActivity.launchWithViews(AnswerFragment.this.getActivity(), _answer_imgs, index, _url);
                        });

                    }
                }
            }
            TextView content = helper.getView(R.id.content);
            helper.setVisible(R.id.content, true);
            // Post content is parsed as HTML before display.
            content.setText(Html.fromHtml(item.getContent()));

        }

    }

    /**
     * Fetches one page of posts for category q with the fixed pageSize and a 1-based pageNo, with
     * the schedulers applied.
     */
    private Observable<BaseResponse<ArrayList<AnswerList>>> requestAnswers(String q, int pageNo) {
        return ApiClient.getService()
                .postType(q, pageSize, pageNo)
                .compose(ApiTransformer.applySchedulers());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are unbound, the EventBus subscription is removed and any like progress view is
        // dismissed when the view goes away.
        unbinder.unbind();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (likeDialog != null)
            likeDialog.dismiss();
    }
}
