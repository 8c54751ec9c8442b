/*
 * Builds the claims screen: a RecyclerView of claim articles whose scrolling header holds entry
 * tiles, a summary line, a banner of recent claim cases with page dots, and shortcut buttons.
 * onCreate binds views, inflates that header, wires click handlers and starts four independent
 * server requests. Each request's observer fills only its own part: progressUrl for the progress
 * button, the header text, the case banner, or the paged article list. Article paging is driven by
 * pageNum, shared between the adapter's load-more callback and loadClaimArticles. Banner autoplay
 * is stopped in onPause and restarted in onRestart.
 */
package com.briterel.wtsbxw.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ClaimArticle;
import com.briterel.wtsbxw.entry.ClaimCase;
import com.briterel.wtsbxw.entry.ClaimListBean;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import unnamed.Analytics;
import unnamed.BaseObserver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import unnamed.ClaimListAdapter;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.RequestBodies;
import unnamed.TrackEvent;
import unnamed.DensityUtils;
import unnamed.ScreenUtils;
import unnamed.Navigator;
import unnamed.SpaceItemDecoration;
import unnamed.PageResult;
import unnamed.ClickUtils;

public class ClaimActivity extends BaseActivity {
    @BindView(R.id.recyclerView)RecyclerView mRecyclerView;
    private ClaimListAdapter adapter;
    @BindView(R.id.llRoot)LinearLayout mLlRoot;
    @BindView(R.id.shadowView) View shadowView;
    @BindView(R.id.tvYjLp) TextView tvYjLp;
    @BindView(R.id.tvLpJd) TextView tvLpJd;

    private TextView headerDesc;
    private LinearLayout liPeiLayout;
    private ConstraintLayout shieldLayout;
    private View divider;
    private LinearLayout indicatorLayout;
    private Banner banner;
    private FrameLayout bannerContainer;
    private TextView moreLipeiView;
    ImageView bannerImage1, bannerImage2;

    /**
     * Next article page to request. It starts at 1 and advances only after a page succeeds; page 1
     * replaces the list data, and later pages append to it.
     */
    private int pageNum = 1;
    /**
     * Stays empty until loadClaimButtons finds the matching button, and while empty the progress
     * button does nothing.
     */
    private String progressUrl = "";
    private boolean allLoaded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim);
        ButterKnife.bind(this);
        initHeader("安心理赔");
        // The adapter starts with no data. Rows arrive from loadClaimArticles through setNewData
        // or addData.
        adapter = new ClaimListAdapter(this, null);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 10.0F)));

        // Inflated with no parent because it is later added as the adapter's header view, so it
        // scrolls together with the article rows.
        View contentView = View.inflate(this, R.layout.header_activity_claim, null);
        indicatorLayout = contentView.findViewById(R.id.llIndicator);
        moreLipeiView = contentView.findViewById(R.id.tvMoreLiPei);
        headerDesc = contentView.findViewById(R.id.desc);
        bannerImage1 = contentView.findViewById(R.id.ivBanner1);
        bannerImage2 = contentView.findViewById(R.id.ivBanner2);
        shieldLayout = contentView.findViewById(R.id.clShouHu);
        divider = contentView.findViewById(R.id.divider);
        liPeiLayout = contentView.findViewById(R.id.llLiPei);
        bannerContainer = contentView.findViewById(R.id.flBanner);
        banner = contentView.findViewById(R.id.banner);
        // Each banner page is a whole card view inflated and filled by CaseCardLoader, not a plain
        // image.
        banner.setImageLoader(new CaseCardLoader());

        ImageView claim3 = contentView.findViewById(R.id.banner_claim3);
        ImageView claim5 = contentView.findViewById(R.id.banner_claim5);
        ImageView claim4 = contentView.findViewById(R.id.banner_claim4);
        // The three tiles share the size that bindBannerLink computes, and each opens its own
        // page.
        bindBannerLink(claim3, "https://insurer.example/exercise/lphow.html");
        bindBannerLink(claim5, "https://insurer.example/exercise/lpxp.html");
        bindBannerLink(claim4, "https://insurer.example/exercise/lplc.html");

        View blueView = contentView.findViewById(R.id.blueView);
        // Rounded 3dp background filled with a fixed color for the view bound as blueView.
        GradientDrawable blueDrawable = new GradientDrawable();
        blueDrawable.setCornerRadius(DensityUtils.dpToPx(this, 3.0F));
        blueDrawable.setColor(Color.parseColor("#FD6E06"));
        blueView.setBackground(blueDrawable);

        // Vertical gradient from white to a translucent color, drawn on shadowView.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.parseColor("#123c464f")});
        shadowView.setBackground(drawable);
        tvYjLp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is dropped unless ClickUtils.isClickAllowed accepts it for a 1000 ms
                // window. The same guard comes before the other click handlers.
                if (!ClickUtils.isClickAllowed(v, 1000L)) return;
                Navigator.openLink(ClaimActivity.this, "一键理赔");
            }
        });
        tvLpJd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isClickAllowed(v, 1000L)) return;
                // progressUrl is set only after loadClaimButtons succeeds. Until then, or when no
                // button matches, the tap is ignored.
                if (!TextUtils.isEmpty(progressUrl)) {
                    Navigator.openLink(ClaimActivity.this, progressUrl);
                }
            }
        });
        adapter.addHeaderView(contentView);
        // Each load-more request reuses loadClaimArticles, which reads the current pageNum. It
        // works only because the success path increments pageNum after every page.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadClaimArticles();
            }
        }, mRecyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!ClickUtils.isClickAllowed(view, 1000L)) return;
                ClaimArticle claimArticle = ClaimActivity.this.adapter.getData().get(position);
                // Articles of type "5" carry a URL in their content and open it as a link. Any
                // other type opens ArticleDetailActivity by id and title.
                if (TextUtils.equals("5", claimArticle.getArticleType())) {
                    String url = claimArticle.getContent();
                    Navigator.openLink(ClaimActivity.this, url);
                } else {
                    ArticleDetailActivity.start(ClaimActivity.this, claimArticle.getId(), claimArticle.getArticleTitle());
                }
            }
        });
        // The four loads run independently. If one fails, only its own section stays hidden or
        // empty.
        loadClaimButtons();
        loadClaimCases();
        loadClaimHeader();
        loadClaimArticles();

        // Returning true from onTouch consumes the event, so the click listener below fires only
        // for touches inside the rectangle that isOutsideTouch accepts.
        bannerImage2.setOnTouchListener((v, event) -> isOutsideTouch(v, event));
        bannerImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isClickAllowed(v, 1000L))return;
                startActivity(new Intent(ClaimActivity.this, InsuranceMallActivity.class));
            }
        });
    }

    // Consumes touches outside the button area of the banner so only that area triggers the click
    private boolean isOutsideTouch(View v, MotionEvent event) {
        int width = bannerImage2.getWidth();
        int height = bannerImage2.getHeight();
        float downX = event.getX();//点击位置x坐标
        float downY = event.getY();//点击位置y坐标
        // The bounds are fixed fractions of the view's current size, so the hit area scales with
        // the image. A touch inside returns false and lets the event through.
        if (downX >= width * 0.060869563F && downX <= width * 0.9449275F && downY >= height * 0.8423423F && downY <= height * 0.9436937f) {
            return false;
        }
        return true;
    }

    private void bindBannerLink(ImageView bannerImageView, String url) {
        // The cast assumes each tile sits in a LinearLayout. Worked example: with a 1080 px screen
        // and 15dp equal to 45 px, the width is (1080 - 4 * 45) / 3 = 300 and the height is
        // (int)(300 * 1.1428572) = 342.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerImageView.getLayoutParams();
        params.rightMargin = DensityUtils.dpToPx(this, 15.0F);
        params.width = (ScreenUtils.getScreenWidth(this) - params.rightMargin * 4) / 3;
        params.height = (int) (params.width * 1.1428572f);
        bannerImageView.setLayoutParams(params);
        bannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isClickAllowed(v, 1000L)) return;
                Navigator.openLink(ClaimActivity.this, url);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, including each return from another screen, not only on the first
        // open.
        Analytics.track(8, "", "访问安心理赔");
    }

    @TrackEvent(priority = 1)
    private void loadClaimButtons() {
        Map map = new HashMap();
        map.put("code", "page_claimv3");
        RequestBody body = RequestBodies.buildJsonBody(map);
        addDisposable(ApiClient.getService().getWebJson(body).compose(ApiTransformer.applySchedulers()).subscribeWith(new BaseObserver<ClaimListBean>() {
            @Override
            public void onSuccess(ClaimListBean result) {
                // Only the first button whose title equals the progress label is used. Its URL
                // replaces progressUrl, and later matches are skipped by the break.
                List<ClaimListBean.PageClaimbtnBean> items = result.getPage_claimbtn();
                if (null != items && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        if (TextUtils.equals(items.get(i).getTitle(), "理赔进度")) {
                            progressUrl = items.get(i).getUrl();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
            }
        }));
    }

    @TrackEvent(priority = 3)
    private void loadClaimHeader() {
        Map map = new HashMap();
        map.put("code", "claimField");
        RequestBody body = RequestBodies.buildJsonBody(map);
        addDisposable(ApiClient.getService().getInfo(body).compose(ApiTransformer.applySchedulers()).subscribeWith(new BaseObserver<List<Map>>() {
            @Override
            public void onSuccess(List<Map> result) {
                // result.size() is called directly, so this branch relies on the observer never
                // delivering null.
                if (result.size() > 0) {
                    headerDesc.setVisibility(View.VISIBLE);
                    Map<String, String> map = result.get(0);
                    // Only the first map is used: its "date", "num" and "amount" values fill the
                    // claim_header_info string, which is then parsed as HTML.
                    headerDesc.setText(Html.fromHtml(getString(R.string.claim_header_info, "2019年1月1日—" + map.get("date"), map.get("num"), map.get("amount"))));
                } else {
                    headerDesc.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                // On failure the summary line is hidden, the same as for an empty result.
                headerDesc.setVisibility(View.GONE);
            }
        }));
    }

    @TrackEvent(priority = 4)
    private void loadClaimArticles() {
        Map map = new HashMap();
        map.put("type","5");
        map.put("code", "05");
        map.put("pageNum", pageNum);
        map.put("pageSize", "20");
        addDisposable(ApiClient.getService().claimArticle(RequestBodies.buildJsonBody(map)).compose(ApiTransformer.applySchedulers()).subscribeWith(new BaseObserver<PageResult<ArrayList<ClaimArticle>>>() {
            @Override
            public void onSuccess(PageResult<ArrayList<ClaimArticle>> result) {
                // Page 1 replaces any existing rows, and later pages append.
                if (pageNum == 1) {
                    adapter.setNewData(result.data);
                } else {
                    adapter.addData((Collection) result.data);
                }
                // Paging ends when the loaded count reaches the server total. With total 45 and
                // pages of 20, the counts 20 and 40 call loadMoreComplete, and 45 calls
                // loadMoreEnd.
                if (adapter.getData().size() < result.total) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd();
                    allLoaded = true;
                }
                // These header parts are shown once any article exists, and nothing here hides
                // them again.
                if (adapter.getData().size() > 0) {
                    shieldLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
                // Advances only on success, so a failed page is requested again with the same
                // number.
                pageNum++;
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                // A first-page failure leaves the list empty without a load-more footer. Later
                // failures mark load-more as failed so the adapter can offer a retry.
                if (pageNum != 1) {
                    adapter.loadMoreFail();
                }
            }
        }));
    }

    @TrackEvent(priority = 2)
    private void loadClaimCases() {
        Map map = new HashMap();
        map.put("pageNum", "1");
        map.put("pageSize", "8");
        RequestBody body = RequestBodies.buildJsonBody(map);
        addDisposable(ApiClient.getService().claimCase(body).compose(ApiTransformer.applySchedulers()).subscribeWith(new BaseObserver<List<ClaimCase>>() {
            @Override
            public void onSuccess(List<ClaimCase> result) {
                // Autoplay and the old page listener are cleared before the empty check, so an
                // empty result leaves the banner stopped and the section hidden.
                if (banner != null) {
                    banner.stopAutoPlay();
                    banner.setOnPageChangeListener(null);
                }
                if (result == null || result.size() <= 0) {
                    return;
                }
                liPeiLayout.setVisibility(View.VISIBLE);
                bannerContainer.setVisibility(View.VISIBLE);
                moreLipeiView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ClaimActivity.this, ClaimCaseActivity.class);
                        startActivity(intent);
                    }
                });
                // One indicator dot is added per case, so dot index i matches banner page i.
                for (int i = 0; i < result.size(); i++) {
                    ImageView imageView = new ImageView(ClaimActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = DensityUtils.dpToPx(ClaimActivity.this, 4.0F);
                    imageView.setLayoutParams(params);
                    imageView.setImageResource(R.drawable.indicator_claim_banner);
                    indicatorLayout.addView(imageView);
                }
                banner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Each dot is marked selected only when its index equals the selected
                        // position, so exactly one dot changes to the selected drawable.
                        int count = indicatorLayout.getChildCount();
                        for (int i = 0; i < count; i++) {
                            indicatorLayout.getChildAt(i).setSelected(i == position);
                        }
                    }
                });
                // The ClaimCase objects themselves are handed to the banner as image paths, which
                // is why CaseCardLoader casts them back.
                banner.setImages(result);
                banner.start();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
            }
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops autoplay while the screen is not in front.
        banner.stopAutoPlay();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when the activity returns from being stopped, and here it resumes
        // the autoplay paused in onPause.
        banner.startAutoPlay();
    }

    /**
     * Shows a claim case as a banner page: a card with the insured's icon and title, the product,
     * the pay date, how long the claim took and the amount.
     */
    static class CaseCardLoader implements ImageLoaderInterface<View> {
        @Override
        public View createImageView(Context context) {
            return View.inflate(context, R.layout.item_claim_case, null);
        }

        @Override
        public void displayImage(Context context, Object path, View view) {
            // Each path is a ClaimCase passed through banner.setImages.
            ClaimCase item = (ClaimCase) path;
            // Only "1" counts as male. Any other value, including null, shows the female icon and
            // title.
            boolean male = "1".equals(item.insurederSex);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(male ? R.mipmap.male_icon : R.mipmap.female_icon);
            ((TextView) view.findViewById(R.id.name)).setText(String.format(male ? "%s先生" : "%s女士", item.dangerName));
            ((TextView) view.findViewById(R.id.desc)).setText(item.insuranceProductName);
            ((TextView) view.findViewById(R.id.time)).setText(ClaimCaseActivity.payDate(item));
            ((TextView) view.findViewById(R.id.length)).setText(ClaimCaseActivity.claimLength(item));
            ((TextView) view.findViewById(R.id.money)).setText(String.format("%s元", item.settleAmount));
        }
    }
}
