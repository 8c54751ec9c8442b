/*
 * Shows the signed-in user's invite statistics and up to three reward product cards, and handles
 * taps on the rule dialog, share and "show more". onCreate binds the views, groups the three
 * product cards into parallel arrays indexed 0 to 2, and sizes two margins from the screen width.
 * It then starts two network requests whose observers fill the counters and the cards on success,
 * and passes both subscriptions to addDisposable from BaseActivity. onClick picks a branch by
 * comparing the clicked view with the bound fields, and the rule dialog is built on first use and
 * kept in ruleDialog for reuse.
 */
package com.briterel.wtsbxw.ui.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.briterel.wtsbxw.ui.widget.NiceImageView;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.ClickUtils;
import unnamed.DensityUtils;
import unnamed.ScreenUtils;
import unnamed.ImageLoader;
import unnamed.JsonUtils;
import unnamed.Navigator;
import unnamed.RequestBodies;
import unnamed.StatusBarHelper;
import unnamed.UserSession;

/**
 * APP邀请活动Activity
 * 用于显示用户邀请信息、查看邀请奖励规则等
 */
public class AppInviteActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.llRule)
    LinearLayout llRule;
    
    @BindView(R.id.cl3)
    ConstraintLayout cl3;
    
    @BindView(R.id.cl2)
    ConstraintLayout cl2;

    @BindView(R.id.cl1)
    ConstraintLayout cl1;
    
    @BindView(R.id.iv_share)
    ImageView ivShare;
    
    @BindView(R.id.llShowMore)
    LinearLayout llShowMore;

    @BindView(R.id.tv_allNum)
    TextView tvAllNum;
    
    @BindView(R.id.tv_inviteNum)
    TextView tvInviteNum;
    
    @BindView(R.id.tv_inviteCount)
    TextView tvInviteCount;
    
    @BindView(R.id.productJiFen3)
    TextView productJiFen3;

    @BindView(R.id.productJiFen2)
    TextView productJiFen2;

    @BindView(R.id.productJiFen1)
    TextView productJiFen1;
    
    @BindView(R.id.productName3)
    TextView productName3;
    
    @BindView(R.id.productName2)
    TextView productName2;
    
    @BindView(R.id.productName1)
    TextView productName1;

    @BindView(R.id.ivProductIcon3)
    NiceImageView ivProductIcon3;

    @BindView(R.id.ivProductIcon2)
    NiceImageView ivProductIcon2;

    @BindView(R.id.ivProductIcon1)
    NiceImageView ivProductIcon1;

    @BindView(R.id.clJiFen)
    ConstraintLayout clJiFen;

    /**
     * Created on the first rule tap and kept, so later taps can show the same dialog again instead
     * of inflating a new layout.
     */
    private AlertDialog ruleDialog;
    /**
     * Parallel arrays built in onCreate from the bound fields: index i in each refers to the same
     * product card, so list item i fills the name, points, icon and visibility at that same index.
     */
    private TextView[] productNameViews;
    private TextView[] productJiFenViews;
    private ImageView[] productIconViews;
    private View[] productItemViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_invite);
        // Binding must come after setContentView and before the arrays below are built, because
        // the bound fields are null until then and the arrays would capture nulls.
        ButterKnife.bind(this);

        // 初始化状态栏
        StatusBarHelper.with(this)
                .titleBar(R.id.llBack)
                .darkFont(false)
                .navigationBarDarkIcon(false)
                .init();

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        productNameViews = new TextView[]{productName1, productName2, productName3};
        productJiFenViews = new TextView[]{productJiFen1, productJiFen2, productJiFen3};
        productIconViews = new ImageView[]{ivProductIcon1, ivProductIcon2, ivProductIcon3};
        productItemViews = new View[]{cl1, cl2, cl3};

        // 初始化产品项视图，隐藏默认显示
        for (int i = 0; i < productItemViews.length; i++) {
            // Cards start INVISIBLE rather than GONE, so they keep their layout space; only cards
            // filled by the product list are revealed later, and with an empty list or a failed
            // request all three stay hidden.
            applyRoundedBackground(productItemViews[i]);
            productItemViews[i].setVisibility(View.INVISIBLE);
        }

        // 根据屏幕宽度动态设置规则按钮底部间距
        ConstraintLayout.LayoutParams ruleParams = (ConstraintLayout.LayoutParams) llRule.getLayoutParams();
        // The bottom margin scales with screen width; on a 1080 px wide screen it is (int)(1080 ×
        // 0.19466667) = 210 px.
        ruleParams.bottomMargin = (int) (ScreenUtils.getScreenWidth(this) * 0.19466667f);
        llRule.setLayoutParams(ruleParams);
        llRule.setOnClickListener(this);

        // 设置分享和查看更多的点击监听
        ivShare.setOnClickListener(this);
        llShowMore.setOnClickListener(this);

        // 根据屏幕宽度动态设置积分区域顶部间距
        ConstraintLayout.LayoutParams jiFenParams = (ConstraintLayout.LayoutParams) clJiFen.getLayoutParams();
        // Same scaling for the points area: a 1080 px wide screen gives (int)(1080 × 0.848) = 915
        // px of top margin.
        jiFenParams.topMargin = (int) (ScreenUtils.getScreenWidth(this) * 0.848f);
        clJiFen.setLayoutParams(jiFenParams);

        // 请求用户邀请信息数据
        addDisposable((Disposable)
                ApiClient.getService().getInviteNum()
                        .compose(ApiTransformer.applySchedulers())
                        .subscribeWith(new BaseObserver<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                super.onSuccess(o);
                                try {
                                    // The untyped response is serialized back to JSON through
                                    // JsonUtils and reparsed as a JSONObject so fields can be read
                                    // by key; optInt gives 0 for a missing or non-numeric key.
                                    JSONObject jsonObject = new JSONObject(JsonUtils.getInstance().toJson(o));
                                    int allNum = jsonObject.optInt("allNum");
                                    int inviteNum = jsonObject.optInt("inviteNum");
                                    int inviteCount = jsonObject.optInt("inviteCount");
                                    tvAllNum.setText(String.valueOf(allNum));
                                    tvInviteNum.setText(String.valueOf(inviteNum));
                                    tvInviteCount.setText(String.valueOf(inviteCount));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // 出错时设置默认值
                                tvAllNum.setText(String.valueOf(0));
                                tvInviteNum.setText(String.valueOf(0));
                                tvInviteCount.setText(String.valueOf(0));
                            }
                        })
        );

        // 请求积分产品列表数据
        Map<String, Object> params = new HashMap<>();
        // The request body is a JSON object whose "code" is "dlappIntegral", built by
        // RequestBodies; each item of the returned list is read as one product entry.
        params.put("code", "dlappIntegral");
        RequestBody requestBody = RequestBodies.buildJsonBody(params);
        addDisposable((Disposable)
                ApiClient.getService().getInfoByCode(requestBody)
                        .compose(ApiTransformer.applySchedulers())
                        .subscribeWith(new BaseObserver<List<Object>>() {
                            @Override
                            public void onSuccess(List<Object> objects) {
                                super.onSuccess(objects);
                                try {
                                    if (objects != null && objects.size() > 0) {
                                        // 遍历填充产品信息
                                        for (int i = 0; i < objects.size(); i++) {
                                            // Only as many items as there are cards are used: with
                                            // five items, indices 3 and 4 are skipped; with two,
                                            // cl1 and cl2 are shown and cl3 stays invisible.
                                            if (i < productNameViews.length) {
                                                // The card is made visible before its item is
                                                // parsed, so if parsing throws, the catch below ends
                                                // the whole loop and any later cards remain hidden.
                                                productItemViews[i].setVisibility(View.VISIBLE);
                                                Object data = objects.get(i);
                                                JSONObject jsonObject = new JSONObject(JsonUtils.getInstance().toJson(data));
                                                String title = jsonObject.optString("title");
                                                String num = jsonObject.optString("num");
                                                String imgUrl = jsonObject.optString("imgUrl");
                                                productNameViews[i].setText(title);
                                                productJiFenViews[i].setText(num);
                                                // The icon view's own context is used for loading,
                                                // and default_vertical_loading is passed as the
                                                // placeholder resource.
                                                ImageLoader.loadImageWithPlaceholder(
                                                        productIconViews[i].getContext(),
                                                        imgUrl,
                                                        productIconViews[i],
                                                        R.mipmap.default_vertical_loading
                                                );
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure nothing is filled, so all three cards keep the hidden
                                // state set in onCreate.
                                super.onError(e);
                            }
                        })
        );
    }

    /**
     * 为视图设置圆角背景
     *
     * @param view 要设置背景的视图
     */
    private void applyRoundedBackground(View view) {
        // Each card gets its own GradientDrawable with a fixed fill colour and a 10 dp corner
        // radius converted to pixels, so the cards never share one drawable instance.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#FFF5D8"));
        drawable.setCornerRadius(DensityUtils.dpToPx(this, 10.0F));
        view.setBackground(drawable);
    }

    /**
     * 处理点击事件
     *
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        // Every click first goes through ClickUtils with a 1000 ms argument; a click it rejects is
        // dropped before any branch runs.
        if (!ClickUtils.isClickAllowed(v, 1000L)) {
            return;
        }
        if (v == llRule) {
            // 显示邀请规则弹窗
            if (ruleDialog != null && !ruleDialog.isShowing()) {
                ruleDialog.show();
                return;
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            View conentView = View.inflate(this, R.layout.dialog_invite_rule, null);
            alertDialogBuilder.setView(conentView);
            ruleDialog = alertDialogBuilder.show();
            Window window = ruleDialog.getWindow();
            // The dialog's default window background is replaced with a fully transparent one, and
            // its width is set to 85% of the screen width, e.g. 918 px on a 1080 px screen.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (ScreenUtils.getScreenWidth(this) * 0.85);
            window.setAttributes(params);
            conentView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close button passes through the same click check before dismissing the
                    // stored dialog.
                    if (!ClickUtils.isClickAllowed(view, 1000L)) {
                        return;
                    }
                    if (ruleDialog != null && ruleDialog.isShowing()) {
                        ruleDialog.dismiss();
                    }
                }
            });
        } else if (v == ivShare) {
            // 分享功能
            User user = UserSession.getInstance().loadUser();
            // Sharing needs the stored user and its data; without them the tap does nothing. The
            // title is the user's nickname plus a fixed phrase, and the user's id is passed as the
            // last argument.
            if (user != null && user.getData() != null) {
                User.DataBean userData = user.getData();
                Navigator.shareToApp(this,
                        userData.getNickname() + "向你推荐了示例平台",
                        "示例平台产品种类丰富、顾问专业服务好，在线一键理赔，快速、省心，现在推荐给你！",
                        userData.getId()
                );
            }
        } else if (v == llShowMore) {
            // 打开积分页面
            Navigator.openLink(this, "wts://web?force=1&url=https://www.insurance.example/points");
        }
    }
}
