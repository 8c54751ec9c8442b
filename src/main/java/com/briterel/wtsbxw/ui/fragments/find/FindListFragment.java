/*
 * Shows one paged list of articles for the code passed in its arguments. The first page either
 * comes from its arguments or is fetched when the fragment becomes visible. The adapter's
 * load-more callback then asks for later pages, with pageNum as the next page to fetch. The parent
 * screen can replace the list at any time through onDataLoaded, which resets paging to follow the
 * pushed page. Tapping an article of type "5" opens its content as a link, and any other type
 * opens the detail screen.
 */
package com.briterel.wtsbxw.ui.fragments.find;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ClaimArticle;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import unnamed.BaseObserver;
import unnamed.RequestBodies;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.TrackEvent;
import unnamed.LoadingView;
import unnamed.Navigator;
import unnamed.ImageLoader;
import unnamed.PageResult;
import unnamed.ListDividerDecoration;
import unnamed.ClickUtils;

public class FindListFragment extends BaseFragment {
    private static final String KEY_LIST = "FIND_LIST";
    private static final String KEY_CODE = "CODE";

    private RecyclerView recyclerView;
    private String code;
    private BaseObserver<PageResult<ArrayList<ClaimArticle>>> request;
    private View emptyView;
    private FrameLayout recyclerRoot;
    private LoadingView loadingDialog;
    private int pageNum = 1;
    private FindListAdapter adapter;
    /**
     * The data may be null. The fragment then fetches page 1 itself the first time it becomes
     * visible.
     */
    public static FindListFragment newInstance(ArrayList<ClaimArticle> data, String code) {
        FindListFragment fragment = new FindListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_LIST, data);
        bundle.putString(KEY_CODE, code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerRoot = (FrameLayout) view.findViewById(R.id.recyclerRoot);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.emptyView);
        code = getArguments().getString(KEY_CODE);
        initAdapter();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Argument data is read on every visibility change, so a fragment created with data goes
        // back to that first page each time it is shown. pageNum becomes 2 so the next load-more
        // asks for page two.
        ArrayList<ClaimArticle> data = getArguments().getParcelableArrayList(KEY_LIST);
        if (data != null) {
            this.adapter.setNewData(data);
            pageNum = 2;
        } else {
            loadPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @TrackEvent
    private void loadPage() {
        // Any earlier loading view is dismissed first, so at most one is attached to recyclerRoot.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Only the first page shows the full loading view. Later pages rely on the adapter's
        // load-more footer.
        if (pageNum == 1) {
            loadingDialog = new LoadingView(getActivity(), recyclerRoot, this, LoadingView.DialogType.IMPLANT_DIALOG);
            loadingDialog.show(getString(R.string.loading));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("type", "5");
        map.put("code", code);
        map.put("pageNum", pageNum);
        map.put("pageSize", "20");
        // Any request still running is cancelled, so only the latest page's response is applied.
        disposeRequest();
        request = ApiClient.getService().claimArticle(RequestBodies.buildJsonBody(map))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<PageResult<ArrayList<ClaimArticle>>>() {
                    @Override
                    public void onSuccess(PageResult<ArrayList<ClaimArticle>> data) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (pageNum == 1) {
                            if (data.data != null && data.data.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                adapter.setNewData(data.data);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            // Later pages are appended after the rows already shown.
                            adapter.addData((Collection) data.data);
                        }
                        // More pages are allowed while fewer rows are loaded than the total. For
                        // example, with a total of 45 and 20 per page, 40 rows leaves load-more
                        // open, and the third page brings it to 45 and ends it.
                        if (adapter.getData().size() < data.total) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                        // Advanced only on success, so after a failure the next load-more asks for
                        // the same page again.
                        pageNum++;
                    }

                    @Override
                    public void onFailure(String errorDesc) {
                        super.onFailure(errorDesc);
                        // A page-1 failure with a loading view shows the error there. Every other
                        // failure marks the load-more footer as failed, so the user can retry.
                        if (pageNum == 1 && loadingDialog != null) {
                            loadingDialog.showFailureDelayed(errorDesc);
                        } else {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    private void disposeRequest() {
        if (request != null && !request.isDisposed()) {
            request.dispose();
        }
    }

    /**
     * Replaces the list with a page the parent loaded and continues paging from page two. If the
     * view is not created yet, nothing is shown and pageNum stays 1.
     */
    void onDataLoaded(ArrayList<ClaimArticle> data, int totalCount) {
        pageNum = 1;
        if (adapter != null) {
            if (data != null && data.size() > 0) {
                emptyView.setVisibility(View.GONE);
                adapter.setNewData(data);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            if (adapter.getData().size() < totalCount) {
                adapter.loadMoreComplete();
            } else {
                adapter.loadMoreEnd();
            }
            pageNum++;
        }
    }

    private void initAdapter() {
        // Guarded so a second call does not attach another adapter, divider decoration or
        // listeners to the RecyclerView.
        if (adapter == null) {
            adapter = new FindListAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new ListDividerDecoration(0));
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Taps closer together than 1000 ms on the same view are ignored, which
                    // prevents opening a link or detail screen twice.
                    if (!ClickUtils.isClickAllowed(view, 1000)) {
                        return;
                    }
                    ClaimArticle item = FindListFragment.this.adapter.getData().get(position);
                    if (TextUtils.equals("5", item.getArticleType())) {
                        String content = item.getContent();
                        Navigator.openLink(getActivity(), content);
                    } else {
                        ArticleDetailActivity.start(getActivity(), item.getId(), item.getArticleTitle());
                    }
                }
            });
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Uses the current pageNum, which onSuccess and onDataLoaded keep pointing at
                    // the next page.
                    loadPage();
                }
            }, recyclerView);
        }
    }

    class FindListAdapter extends BaseQuickAdapter<ClaimArticle, BaseViewHolder> {
        private FindListAdapter() {
            super(R.layout.item_fragment_find);
        }


        @Override
        protected void convert(BaseViewHolder helper, ClaimArticle item) {
            helper.setText(R.id.title, item.getArticleTitle())
                    .setText(R.id.content, item.getArticleDesc());
            ImageView imageView = helper.getView(R.id.image);
            String articleType = item.getArticleType();
            // 1 视频
            // 5 跳转外链
            helper.setVisible(R.id.ivVideoPlay, TextUtils.equals("1", articleType));
            // Video articles show their video cover image. Other articles show their first image,
            // or the placeholder resource when they have no images.
            if (TextUtils.equals("1", articleType)) {
                ImageLoader.loadImageWithPlaceholder(imageView.getContext(), item.getVideoImg(), imageView, R.mipmap.default_horizontal_loading);
            } else {
                List<String> images = item.getImgUrl();
                if (images != null && images.size() > 0) {
                    ImageLoader.loadImageWithPlaceholder(imageView.getContext(), images.get(0), imageView, R.mipmap.default_horizontal_loading);
                } else {
                    ImageLoader.loadResourceImage(imageView.getContext(), R.mipmap.default_horizontal_loading, imageView);
                }
            }
        }
    }
}
