/*
 * Lists the benefits handed in through the intent and runs a countdown for each. The current
 * server time is reckoned as the passed timestamp plus the time elapsed on the monotonic clock
 * since onCreate, so changes to the device clock do not skew it. Each bound TimeView is remembered
 * so onDestroy can stop every countdown.
 */
package com.briterel.wtsbxw.ui.activities;

import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.HomeListInfo;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.briterel.wtsbxw.ui.widget.TimeView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;
import unnamed.Navigator;
import unnamed.TimeFormatter;

/**
 * All of the home page's benefits, one below the other, each with the countdown of its activity
 * time reckoned from the server time the home page had; a tap opens the benefit.
 */
public class MoreFuLiActivity extends BaseActivity {
    /** The benefits: an ArrayList of HomeListInfo.ThemesItemListBean. */
    public static final String EXTRA_DATA = "extra_data";
    /** The server time in millis when the screen is opened. */
    public static final String EXTRA_TIMESTAMP = "extra_timestamp";

    /**
     * Server time at opening; without the extra it falls back to the device's current time.
     */
    private long serverTime;
    /**
     * elapsedRealtime at creation, paired with serverTime to reckon the current server time.
     */
    private long openedAt;
    /**
     * Every TimeView ever bound, without duplicates; recycled rows reuse their views, so it grows
     * only as new views are created.
     */
    private final List<TimeView> timeViews = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_fu_li);
        initHeader(getString(R.string.more_fu_li_title));
        serverTime = getIntent().getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
        openedAt = SystemClock.elapsedRealtime();
        List<HomeListInfo.ThemesItemListBean> items =
                (List<HomeListInfo.ThemesItemListBean>) getIntent().getSerializableExtra(EXTRA_DATA);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        FuLiAdapter adapter = new FuLiAdapter(items);
        recyclerView.setAdapter(adapter);
        // The tapped item's url is opened through Navigator.
        adapter.setOnItemClickListener((a, view, position) ->
                Navigator.openLink(this, adapter.getData().get(position).getUrl()));
    }

    @Override
    protected void onDestroy() {
        // Stops every countdown so none keeps ticking after the screen is gone.
        for (TimeView timeView : timeViews) {
            timeView.stopCountdown();
        }
        super.onDestroy();
    }

    class FuLiAdapter extends BaseQuickAdapter<HomeListInfo.ThemesItemListBean, BaseViewHolder> {

        FuLiAdapter(List<HomeListInfo.ThemesItemListBean> data) {
            super(R.layout.item_more_fu_li, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeListInfo.ThemesItemListBean item) {
            ImageView image = helper.getView(R.id.ivFuLi);
            ImageLoader.loadImageWithPlaceholder(mContext, item.getBgImg(), image, R.mipmap.default_horizontal_loading);
            TimeView timeView = helper.getView(R.id.tvFuLiTime);
            // A recycled row hands back the same view, so each is added only once.
            if (!timeViews.contains(timeView)) {
                timeViews.add(timeView);
            }
            ArrayList<String> activityTime = item.getActivityTime();
            // Without both a start and an end there is no countdown; stopping first clears one
            // left by the row's previous item.
            if (activityTime == null || activityTime.size() < 2) {
                timeView.stopCountdown();
                timeView.setVisibility(android.view.View.GONE);
                return;
            }
            // Both times are parsed from the yyyy-MM-dd HH:mm:ss format into millis.
            long start = TimeFormatter.parseDate(activityTime.get(0), "yyyy-MM-dd HH:mm:ss");
            long end = TimeFormatter.parseDate(activityTime.get(1), "yyyy-MM-dd HH:mm:ss");
            // Opened with serverTime 1,000,000 and bound 30,000 ms later, now is 1,030,000.
            long now = serverTime + SystemClock.elapsedRealtime() - openedAt;
            TimeView.TimeListener listener = new TimeView.TimeListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    // When a countdown finishes its text becomes the ended notice; onStart does
                    // nothing.
                    timeView.setTimeDesc("活动已结束");
                }
            };
            // Before the start, the TimeView gets the wait and the activity's length: a start 60 s
            // away and a two-hour activity give 60,000 and 7,200,000. Otherwise it counts down the
            // time left to the end, which is zero or negative once the activity is over.
            if (now < start) {
                timeView.prepareCountdown(start - now, end - start, listener);
            } else {
                timeView.startCountdown(end - now, listener);
            }
        }
    }
}
