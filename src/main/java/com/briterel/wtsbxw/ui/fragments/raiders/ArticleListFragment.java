/*
 * Shows a paged, pull-to-refresh list of articles for one category code, with an optional
 * horizontal row of subcategory chips above it. The caller's arguments bundle supplies the
 * starting code and the chip list. loadData posts type "5", the current code, pageNum and a page
 * size of 20 through ApiClient. Its observer then replaces or appends the rows, builds the chip
 * row after the first success, and advances pageNum. pageNum, refreshing and pageBeforeRefresh are
 * shared by the refresh listener, the load-more listener, chip clicks and both callbacks. Any new
 * request first disposes the previous one through cancelLoad.
 */
package com.briterel.wtsbxw.ui.fragments.raiders;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ArticleType;
import com.briterel.wtsbxw.entry.ClaimArticle;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BaseObserver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.ClickUtils;
import unnamed.ImageLoader;
import unnamed.ListDeduplicator;
import unnamed.LoadingView;
import unnamed.Navigator;
import unnamed.PageResult;
import unnamed.RequestBodies;
import unnamed.SpaceItemDecoration;
import unnamed.StringUtils;
import unnamed.TrackEvent;

/**
 * 文章列表
 */

public class ArticleListFragment extends BaseFragment {

    /**
     * Bundle keys the caller fills: a parcelable ArrayList of ArticleType.ChildrenBean for the
     * chip row, the starting category code, and a title string.
     */
    public static String KEY_SECOND_TYPE_LIST = "SECOND_TYPE_LIST";
    public static String KEY_CODE = "CODE";
    public static String KEY_TITLE = "TITLE";

    private RecyclerView secondTypeRecyclerView;//子类型列表
    private ArticleAdapter articleAdapter;
    private ArticleTypeAdapter typeAdapter;
    private RecyclerView articleRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout rootLayout;//根布局（缺省页实现在这里）
    private View emptyView;

    /**
     * Sent as "code" in every request; a chip click replaces it, so later pages come from the new
     * category.
     */
    private String categoryCode;//二级分类编号
    private String title;
    /**
     * Next page to request, starting at 1. onSuccess increments it, and a refresh or chip change
     * resets it to 1, so after three loaded pages it holds 4.
     */
    private int pageNum = 1;
    /**
     * Page saved when a pull refresh starts, so a failed refresh can restore it. After three pages
     * pageNum is 4, the refresh sets it to 1, and on failure it goes back to 4.
     */
    private int pageBeforeRefresh = 1;

    /**
     * True from the start of a pull refresh until its response. While set, loadData skips the
     * loading overlay and onFailure reports by toast.
     */
    boolean refreshing = false;
    /**
     * Handle of the latest request, kept so cancelLoad can dispose it before a newer request or a
     * chip change.
     */
    private BaseObserver<PageResult<ArrayList<ClaimArticle>>> loadSubscription;
    private LoadingView loadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        secondTypeRecyclerView = view.findViewById(R.id.secondTypeRecyclerView);
        Bundle arguments = getArguments();
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle or this throws a NullPointerException.
        categoryCode = arguments.getString(KEY_CODE);
        title = arguments.getString(KEY_TITLE);
        articleRecyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                // Saved before resetting to 1 so onFailure can put the paging position back.
                pageBeforeRefresh = pageNum;
                pageNum = 1;
                loadData();
            }
        });
        rootLayout = view.findViewById(R.id.flRoot);
        articleAdapter = new ArticleAdapter();

        articleRecyclerView.setAdapter(articleAdapter);
        articleRecyclerView.addItemDecoration(new SpaceItemDecoration(0));
        // RecyclerView's default animator is a SimpleItemAnimator.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) articleRecyclerView.getItemAnimator();
        // Turns off change animations on the default animator, so items rebound after setNewData
        // are not cross-faded.
        itemAnimator.setSupportsChangeAnimations(false);

        // Load-more calls loadData with the pageNum that the last onSuccess already advanced.
        articleAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData();
            }
        }, articleRecyclerView);

        initEmptyView();
    }

    /**
     * Guarded by emptyView so the empty view and the row click listener are set up once per
     * fragment instance.
     */
    private void initEmptyView() {
        if (emptyView == null) {
            articleAdapter.isUseEmpty(true);
            emptyView = View.inflate(getContext(), R.layout.layout_empty_view, null);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(layoutParams);
            articleAdapter.setEmptyView(emptyView);
            articleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (!ClickUtils.isClickAllowed(view, 1000)) {
                        return;
                    }
                    ClaimArticle claimArticle = articleAdapter.getData().get(position);
                    // Articles of type "5" open their content field as a link through Navigator.
                    // Every other type opens ArticleDetailActivity with its id and title.
                    if (TextUtils.equals("5", claimArticle.getArticleType())) {
                        String url = claimArticle.getContent();
                        Navigator.openLink(getActivity(), url);
                    } else {
                        ArticleDetailActivity.start(getActivity(), claimArticle.getId(), claimArticle.getArticleTitle());
                    }
                }
            });
        }
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Loads with the current pageNum. Once pages have loaded, becoming visible again requests
        // the next page rather than page 1.
        loadData();
    }

    /**
     * Called from each successful load. The row's visibility marks whether it is built, so it is
     * built once; an empty or missing list hides the row instead.
     */
    private void setupTypeList() {

        if (secondTypeRecyclerView.getVisibility() == View.VISIBLE) {//已初始化过
            return;
        }
        ArrayList<ArticleType.ChildrenBean> list = getArguments().getParcelableArrayList(KEY_SECOND_TYPE_LIST);
        if (list != null && list.size() > 0) {
            int pos = 0;
            // Selects the chip whose code matches categoryCode. With codes A, B, C and
            // categoryCode B, pos becomes 1; with no match it stays 0.
            for (int i = 0; i < list.size(); i++) {
                ArticleType.ChildrenBean childrenBean = list.get(i);
                if (TextUtils.equals(childrenBean.getCode(), categoryCode)) {
                    pos = i;
                    break;
                }
            }
            secondTypeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            typeAdapter = new ArticleTypeAdapter();
            secondTypeRecyclerView.setAdapter(typeAdapter);
            typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (!ClickUtils.isClickAllowed(view, 1000)) {
                        return;
                    }
                    ArticleType.ChildrenBean bean = typeAdapter.getData().get(position);
                    // Tapping the chip that is already selected does nothing.
                    if (!TextUtils.equals(bean.getCode(), categoryCode)) {
                        categoryCode = bean.getCode();
                        typeAdapter.setSelectedPosition(position);
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Disposes any in-flight request for the old category, including a pending
                        // refresh, so its rows cannot land in the new list.
                        cancelLoad();
                        // Page 1 makes the response replace the list. With refreshing false, it
                        // also shows the loading overlay.
                        pageNum = 1;
                        loadData();
                    }
                }
            });
            typeAdapter.setData(pos, list);
            secondTypeRecyclerView.setVisibility(View.VISIBLE);
        } else {
            secondTypeRecyclerView.setVisibility(View.GONE);
        }
    }

    @TrackEvent
    public void loadData() {
        // The overlay appears only for a first page that is not a pull refresh, since a refresh
        // already shows the swipe spinner.
        if (pageNum == 1 && !refreshing) {
            loadingDialog = new LoadingView(getActivity(), rootLayout, this, LoadingView.DialogType.IMPLANT_DIALOG);
            loadingDialog.show(getString(R.string.loading));
        }
        // Disposing first means only the newest request's observer can update the list.
        cancelLoad();
        Map<String, Object> rootNode = new HashMap<>();
        rootNode.put("type", "5");
        rootNode.put("code", categoryCode);
        rootNode.put("pageNum", pageNum);
        // The page size of 20 matches the end-of-list check in onSuccess below.
        rootNode.put("pageSize", "20");
        loadSubscription = ApiClient.getService().claimArticle(RequestBodies.buildJsonBody(rootNode))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<PageResult<ArrayList<ClaimArticle>>>() {
                    @Override
                    public void onSuccess(PageResult<ArrayList<ClaimArticle>> result) {
                        if (isDetached()) {//Fragment已经分离
                            return;
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // Builds the chip row only after content has loaded.
                        setupTypeList();

                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        refreshing = false;

                        if (pageNum == 1) {
                            // Page 1, whether first load, refresh or chip change, replaces the
                            // rows outright.
                            articleAdapter.setNewData(result.data);
                        } else {
                            // Later pages are appended to the adapter's own list, then passed
                            // through ListDeduplicator.dedupeClaims before being set back.
                            List data = articleAdapter.getData();
                            data.addAll(result.data);
                            List<ClaimArticle> deduped = ListDeduplicator.dedupeClaims(data);
                            articleAdapter.setNewData(deduped);
                        }
                        // Fewer than 20 rows marks the last page; 13 rows ends load-more. Exactly
                        // 20 keeps it enabled, so the end is only reached on a later short or
                        // empty page.
                        if (result.data.size() < 20) {
                            articleAdapter.loadMoreEnd();
                        } else {
                            articleAdapter.loadMoreComplete();
                        }
                        // Advanced only on success, so a failed page is requested again by the
                        // next load-more.
                        pageNum++;
                    }

                    @Override
                    public void onFailure(String reason) {
                        super.onFailure(reason);

                        if (refreshing) {//下拉刷新失败
                            showToast(reason);
                            // Restores the saved page so load-more resumes where it was before the
                            // refresh.
                            pageNum = pageBeforeRefresh;
                        } else if (pageNum == 1 && loadingDialog != null) {
                            // A failed first-page load shows its error in the overlay.
                            loadingDialog.showFailureDelayed(reason);
                        } else {
                            // Otherwise a load-more failed, and the adapter's load-more footer is
                            // marked as failed.
                            articleAdapter.loadMoreFail();
                        }
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        refreshing = false;
                    }
                });
    }

    private void cancelLoad() {
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    class ArticleAdapter extends BaseQuickAdapter<ClaimArticle, BaseViewHolder> {

        private ArticleAdapter() {
            super(R.layout.item_fragment_raiders);
        }

        @Override
        protected void convert(BaseViewHolder helper, ClaimArticle item) {
            helper.setText(R.id.title, item.getArticleTitle());
            TextView tag1View = helper.getView(R.id.tag1);
            TextView tag2View = helper.getView(R.id.tag2);
            String tag = item.getTag();
            // Both tags are hidden first, because a recycled holder keeps the previous row's
            // visibility.
            tag1View.setVisibility(View.INVISIBLE);
            tag2View.setVisibility(View.INVISIBLE);
            // Only the first two comma-separated parts are shown. "a,b,c" shows a and b; "a" shows
            // a. "," splits to an empty array and shows neither; ",b" shows an empty first tag and
            // b.
            if (!StringUtils.isEmpty(tag)) {
                if (tag.contains(",")) {
                    String split[] = tag.split(",");
                    if (split.length == 1) {
                        tag1View.setVisibility(View.VISIBLE);
                        tag1View.setText(split[0]);
                    } else if (split.length >= 2) {
                        tag1View.setVisibility(View.VISIBLE);
                        tag2View.setVisibility(View.VISIBLE);
                        tag1View.setText(split[0]);
                        tag2View.setText(split[1]);
                    }
                } else {
                    tag1View.setVisibility(View.VISIBLE);
                    tag1View.setText(tag);
                }
            }
            String articleType = item.getArticleType();
            ImageView imageView = helper.getView(R.id.image);
            // Type "1" rows show the play icon over their video cover. Other rows show their first
            // image, or the placeholder when there is none.
            if (TextUtils.equals("1", articleType)) {
                helper.setVisible(R.id.ivVideoPlay, true);
                String videoImg = item.getVideoImg();
                ImageLoader.loadImageWithPlaceholder(imageView.getContext(), videoImg, imageView,
                        R.mipmap.default_horizontal_loading);
            } else {
                List<String> imgList = item.getImgUrl();
                if (imgList != null && imgList.size() > 0) {
                    String image = imgList.get(0);
                    ImageLoader.loadImageWithPlaceholder(imageView.getContext(), image, imageView,
                            R.mipmap.default_horizontal_loading);
                } else {
                    imageView.setImageResource(R.mipmap.default_horizontal_loading);
                }
                helper.setVisible(R.id.ivVideoPlay, false);
            }
        }
    }

    /**
     * Adapter for the chip row; the chip at selectedPosition is drawn with its selected state set.
     */
    class ArticleTypeAdapter extends BaseQuickAdapter<ArticleType.ChildrenBean, BaseViewHolder> {

        private int selectedPosition = 0;

        private ArticleTypeAdapter() {
            super(R.layout.mask_article_type);
        }

        private void setSelectedPosition(int position) {
            this.selectedPosition = position;
            // Rebinds every chip so the old and new selections both redraw.
            notifyDataSetChanged();
        }

        /**
         * Sets the selection before the data, so the first bind already marks the right chip.
         */
        public void setData(int position, List<ArticleType.ChildrenBean> data) {
            this.selectedPosition = position;
            setNewData(data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ArticleType.ChildrenBean item) {
            TextView viewById = helper.getView(R.id.tvMask);
            viewById.setText(item.getName());
            // Compares against the holder's adapter position, so only the chip at selectedPosition
            // is marked selected.
            viewById.setSelected(selectedPosition == helper.getAdapterPosition());
        }
    }

}
