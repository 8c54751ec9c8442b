/*
 * Shows every claim case in a paged list with pull-to-refresh and load-more. refreshCases and
 * loadMoreCases set pageNum and then call loadCases, which posts pageNum and a page size of 20. On
 * success, page 1 clears the list before adding, and a short page ends paging. On failure, pageNum
 * steps back so the same page is retried. CaseAdapter renders each case, and payDate and
 * claimLength are shared with the claims banner cards.
 */
package com.briterel.wtsbxw.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ClaimCase;
import com.briterel.wtsbxw.ui.BaseActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import unnamed.BaseObserver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import unnamed.RequestBodies;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.TrackEvent;
import unnamed.LoadingView;
import unnamed.TimeFormatter;

public class ClaimCaseActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private ViewGroup contentLayout;
    private RecyclerView recyclerView;
    private CaseAdapter adapter;

    /**
     * Page requested by the next loadCases call. It is never below 1.
     */
    private int pageNum = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_case);
        initView();
    }

    private void initView() {
        initHeader("全部案例");
        contentLayout = findViewById(R.id.content_layout);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(() -> refreshCases());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new CaseAdapter());
        adapter.setOnLoadMoreListener(() -> loadMoreCases(), recyclerView);
        loadCases();
    }

    private void refreshCases() {
        pageNum = 1;
        loadCases();
    }

    private void loadMoreCases() {
        // Incremented before the request. A failure rolls it back, so a retry asks for the same
        // page.
        ++pageNum;
        loadCases();
    }

    @TrackEvent
    private void loadCases() {
        LoadingView loading = null;
        // The full-screen loading view appears only while the list is empty, meaning on first open
        // or a refresh of an empty list.
        if (adapter.getData().size() == 0) {
            loading = new LoadingView(this, contentLayout, this);
            loading.show(getString(R.string.loading));
        }
        Map map = new HashMap();
        map.put("pageNum", pageNum);
        map.put("pageSize", 20);
        RequestBody body = RequestBodies.buildJsonBody(map);
        // Effectively final copy, so the anonymous observer can capture it.
        LoadingView finalLoading = loading;
        addDisposable(ApiClient.getService().claimCase(body).compose(ApiTransformer.applySchedulers()).subscribeWith(new BaseObserver<List<ClaimCase>>() {
            @Override
            public void onSuccess(List<ClaimCase> result) {
                if (finalLoading != null) {
                    finalLoading.dismiss();
                }
                // Refresh and first load clear the old rows here, on success, so a failed refresh
                // keeps the current list.
                if (pageNum == 1) {
                    adapter.getData().clear();
                }
                adapter.addData((Collection) result);
                // A page shorter than 20 ends paging. An exactly full last page leaves load-more
                // on, and the next request returning 0 rows ends it.
                if (result.size() < 20) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                refreshLayout.setRefreshing(false);
                // With no cases the whole refresh layout is hidden.
                if (adapter.getData().size() == 0) {
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                // Undoes the increment from loadMoreCases. At page 1 it stays 1.
                pageNum = pageNum > 1 ? pageNum - 1 : 1;
                if (finalLoading != null) {
                    // With the loading view showing, the failure appears there; otherwise the
                    // adapter's load-more footer shows it as failed.
                    finalLoading.showFailureDelayed(msg);
                } else {
                    adapter.loadMoreFail();
                }
                refreshLayout.setRefreshing(false);
                showToast(msg);
            }
        }));
    }

    class CaseAdapter extends BaseQuickAdapter<ClaimCase, BaseViewHolder> {

        CaseAdapter() {
            super(R.layout.item_claim_case2);
        }

        @Override
        protected void convert(BaseViewHolder helper, ClaimCase item) {
            ImageView icon = helper.getView(R.id.icon);
            TextView name = helper.getView(R.id.name);
            TextView desc = helper.getView(R.id.desc);
            TextView time = helper.getView(R.id.time);
            TextView length = helper.getView(R.id.length);
            TextView money = helper.getView(R.id.money);
            TextView info = helper.getView(R.id.info);

            // Only "1" counts as male. Any other value shows the female icon and title.
            if ("1".equals(item.insurederSex)) {
                icon.setImageResource(R.mipmap.male_icon);
                name.setText(String.format("%s先生", item.dangerName));
            } else {
                icon.setImageResource(R.mipmap.female_icon);
                name.setText(String.format("%s女士", item.dangerName));
            }
            desc.setText(item.insuranceProductName);
            time.setText(payDate(item));
            length.setText(claimLength(item));

            money.setText(String.format("%s元", item.settleAmount));
            // Visibility is set in both branches because rows are recycled, and a row could
            // otherwise keep a previous case's result text.
            if (!TextUtils.isEmpty(item.settleResult)) {
                info.setVisibility(View.VISIBLE);
                info.setText(item.settleResult);
            } else {
                info.setVisibility(View.GONE);
            }
        }
    }

    /** The day the case was paid, e.g. "2024年05月20日赔付"; none when the case has no accept time. */
    static String payDate(ClaimCase item) {
        if (TextUtils.isEmpty(item.acceptTime)) {
            return "";
        }
        // acceptTime is parsed as yyyy-MM-dd HH:mm:ss, and the resulting millis are formatted into
        // the pay-date text.
        return TimeFormatter.formatMillis(TimeFormatter.parseDate(item.acceptTime,
                "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日赔付");
    }

    /** How long the claim took; zero days reads "same day" (当天) instead of "0 days". */
    static String claimLength(ClaimCase item) {
        if (item.claimDays == 0) {
            return "理赔时效: 当天";
        }
        return String.format("理赔时效: %s天", item.claimDays);
    }
}
