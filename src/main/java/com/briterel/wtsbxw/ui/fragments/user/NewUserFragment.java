/*
 * Builds a user-center page from a server-supplied layout description: on view creation it reads
 * the description from the cache, or fetches it once and caches it as JSON, then fills a banner,
 * grouped menu cards and two rows of tiles, each opening its link through Navigator. Each time the
 * page becomes visible it shows the saved user's name, phone and avatar, starts the message badge,
 * and requests counts that are written into tile value views captured while the tiles were built.
 * The member level and policyCount come from that same response. Tapping the user header goes to
 * login, phone binding or the detail page, depending on the saved user.
 */
package com.briterel.wtsbxw.ui.fragments.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.entry.UserCenter;
import com.briterel.wtsbxw.entry.UserInfo;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.BindPhoneActivity;
import com.briterel.wtsbxw.ui.activities.LoginProxyActivity;
import com.briterel.wtsbxw.ui.activities.SettingActivity;
import com.briterel.wtsbxw.ui.activities.UserInfoDetailActivity;
import com.briterel.wtsbxw.ui.widget.MsgView;
import com.briterel.wtsbxw.ui.widget.NiceImageView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionBarHelper;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.CacheManager;
import unnamed.DensityUtils;
import unnamed.ScreenUtils;
import unnamed.ImageLoader;
import unnamed.JsonUtils;
import unnamed.Navigator;
import unnamed.PageConstants;
import unnamed.RequestBodies;
import unnamed.UserSession;
import unnamed.ClickUtils;

public class NewUserFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.ivAvatar)
    ImageView mIvAvatar;
    @BindView(R.id.tvName)
    TextView mTvName;
    @BindView(R.id.tvPhone)
    TextView mTvPhone;
    @BindView(R.id.llMenuContainer)
    LinearLayout mLlMenuContainer;
    @BindView(R.id.iv_msg)
    MsgView mIvMsg;
    @BindView(R.id.llWdfw)
    LinearLayout llWdfw;
    @BindView(R.id.llContainer)
    LinearLayout mLlContainer;
    @BindView(R.id.ivInvite)
    ImageView mIvInvite;
    @BindView(R.id.llRoot)
    LinearLayout mLlRoot;
    @BindView(R.id.userLayout)
    ConstraintLayout mUserLayout;
    @BindView(R.id.ivMember)
    ImageView ivMember;
    @BindView(R.id.tvMember)
    TextView tvMember;
    @BindView(R.id.llUserLevel)
    LinearLayout llUserLevel;
    private Unbinder unbinder;
    /**
     * In-flight count request; loadUserInfo disposes a previous one before starting another,
     * because dispatchUserVisible can run many times.
     */
    private BaseObserver userInfoSubscriber;
    /**
     * Value views of the service tiles whose code is card, integral, wdzzfw or flhd. They stay
     * null until bindUserCenter meets such a tile, so every write goes through setTextOrEmpty.
     */
    private TextView cardValue, integralValue, addedServicesValue, flhdValue;
    /**
     * Last policy count from the server. It selects the VIP or ordinary label and is passed to
     * UserInfoDetailActivity. It is 0 until a response arrives.
     */
    private int policyCount;

    public static NewUserFragment newInstance() {
        return new NewUserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_new, container, false);
        // ButterKnife fills the @BindView fields from the inflated view; the returned Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBarHelper.fitStatusBar(getContext(), view.findViewById(R.id.rlTitle));
        mIvAvatar.setImageResource(R.mipmap.default_avatar);
        mUserLayout.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        // An empty cached string means no description is stored yet, so it is fetched. Once a
        // description is cached, this method never fetches it again, so server changes appear only
        // after the cache is cleared.
        String json = CacheManager.getInstance(PageConstants.PAGE_NAME).getString(PageConstants.PAGE_NAME, "");
        if (TextUtils.isEmpty(json)) {
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("code", PageConstants.PAGE_NAME);
            // On success the response is serialized to JSON and cached before binding, so later
            // views take the cached branch. onError only defers to super, so a failed fetch leaves
            // the dynamic sections empty. The disposable is registered through addDisposable.
            Disposable subscriber = ApiClient.getService().getWebUserInfoJson(RequestBodies.buildJsonBody(requestParams))
                    .compose(ApiTransformer.applySchedulers())
                    .subscribeWith(new BaseObserver<UserCenter>() {
                        @Override
                        public void onSuccess(UserCenter userCenter) {
                            super.onSuccess(userCenter);
                            CacheManager.getInstance(PageConstants.PAGE_NAME).putString(PageConstants.PAGE_NAME,
                                    JsonUtils.getInstance().toJson(userCenter));
                            bindUserCenter(userCenter);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
            addDisposable(subscriber);
        } else {
            // The cached path binds at once, with no request.
            bindUserCenter(JsonUtils.getInstance().fromJson(json, UserCenter.class));
        }
    }

    /**
     * Rebuilds every dynamic section from the description: page_hd banner, page_ucmenu groups,
     * page_ucwdfw tiles and page_uczxfw tiles. Each container is emptied first, so a repeated call
     * does not duplicate views.
     */
    private void bindUserCenter(UserCenter userCenter) {
        // 横幅banner
        final List<UserCenter.PageUcmenuBean> pageHd = userCenter.getPage_hd();
        // Only the first banner entry is shown. When there is none, the listener is cleared as
        // well as hidden, so an old link can no longer open.
        if (pageHd != null && pageHd.size() > 0) {
            ImageLoader.loadImageWithPlaceholder(getContext(), pageHd.get(0).getIcon(),
                    mIvInvite, R.mipmap.default_horizontal_loading);
            mIvInvite.setVisibility(View.VISIBLE);
            final String appUrl = pageHd.get(0).getAppUrl();
            mIvInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When isClickAllowed returns false for this view within the 1000 ms window,
                    // the tap is dropped, so a quick double tap does not open the link twice.
                    if (!ClickUtils.isClickAllowed(v, 1000L)) {
                        return;
                    }
                    Navigator.openLink(getActivity(), appUrl);
                }
            });
        } else {
            mIvInvite.setVisibility(View.GONE);
            mIvInvite.setOnClickListener(null);
        }

        final List<UserCenter.PageUcmenuBean> pageUcmenu = userCenter.getPage_ucmenu();
        mLlMenuContainer.removeAllViews();

        // 根据group分组
        Map<String, List<UserCenter.PageUcmenuBean>> map = new LinkedHashMap<>();
        // LinkedHashMap keeps groups in order of first appearance. For example, items with groups
        // A, B, A give a card for A with two rows, then a card for B. A null group is a valid key,
        // so ungrouped items share one card.
        if (pageUcmenu != null && pageUcmenu.size() > 0) {
            for (int i = 0; i < pageUcmenu.size(); i++) {
                UserCenter.PageUcmenuBean bean = pageUcmenu.get(i);
                String key = bean.group;
                if (map.containsKey(key)) {
                    map.get(key).add(bean);
                } else {
                    List<UserCenter.PageUcmenuBean> list = new ArrayList<>();
                    list.add(bean);
                    map.put(key, list);
                }
            }
        }

        // 为每组生成布局
        for (String key : map.keySet()) {
            List<UserCenter.PageUcmenuBean> list = map.get(key);
            if (list != null && list.size() > 0) {
                // Each group becomes a vertical white card with a 10dp bottom margin.
                LinearLayout linearLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = DensityUtils.dpToPx(getContext(), 10.0F);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setBackgroundResource(R.drawable.common_white_bg);
                for (int i = 0; i < list.size(); i++) {
                    View childView = View.inflate(getContext(), R.layout.item_user_center, null);
                    ImageView image = (ImageView) childView.findViewById(R.id.image);
                    TextView title = (TextView) childView.findViewById(R.id.title);
                    title.setText(list.get(i).getTitle());
                    ImageLoader.loadImageWithPlaceholder(getContext(), list.get(i).getIcon(), image, R.mipmap.default_circle_loading);
                    final String appUrl = list.get(i).getAppUrl();
                    childView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ClickUtils.isClickAllowed(v, 1000L)) {
                                return;
                            }
                            Navigator.openLink(getActivity(), appUrl);
                        }
                    });
                    // The last row hides its divider, so no line is drawn under the card's final
                    // item.
                    if (i == list.size() - 1) {
                        childView.findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                    linearLayout.addView(childView);
                }
                mLlMenuContainer.addView(linearLayout);
            }
        }

        // 我的服务
        final List<UserCenter.PageUcwdfwBean> pageUcwdfw = userCenter.getPage_ucwdfw();
        llWdfw.removeAllViews();
        // Each tile gets weight 1 and a 5dp right margin, so the tiles share the row width
        // equally.
        if (pageUcwdfw != null && pageUcwdfw.size() > 0) {
            for (final UserCenter.PageUcwdfwBean bean : pageUcwdfw) {
                ViewGroup itemLayout = (ViewGroup) View.inflate(getContext(), R.layout.item_user_center_wdfw, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = DensityUtils.dpToPx(getContext(), 5.0F);
                layoutParams.weight = 1;
                itemLayout.setLayoutParams(layoutParams);

                // 标题
                TextView textView = (TextView) itemLayout.findViewById(R.id.title);
                textView.setText(bean.getTitle());
                // 图片
                NiceImageView icon = (NiceImageView) itemLayout.findViewById(R.id.icon);
                icon.setCornerRadius(DensityUtils.dpToPx(getContext(), 4.0F));
                // The tile's first child must carry ConstraintLayout params, or the cast fails.
                // Its width is a quarter of (screen width − 18dp), and its height keeps a 120:165
                // ratio. Example: 1080px at density 3 gives 18dp = 54px, w = (1080 − 54) / 4 =
                // 256, height = 256 × 120 / 165 = 186.
                View card = itemLayout.getChildAt(0);
                ConstraintLayout.LayoutParams cardParams = (ConstraintLayout.LayoutParams) card.getLayoutParams();
                int width = ScreenUtils.getScreenWidth(getContext());
                int w = (int) ((width - DensityUtils.dpToPx(getContext(), 18.0F)) / 4f);
                cardParams.width = w;
                cardParams.height = w * 120 / 165;
                card.setLayoutParams(cardParams);
                ImageLoader.loadImageWithPlaceholder(getContext(), bean.icon, icon
                        , R.mipmap.default_horizontal_loading);
                llWdfw.addView(itemLayout);

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickUtils.isClickAllowed(v, 1000L)) {
                            return;
                        }
                        Navigator.openLink(getActivity(), bean.getAppUrl());
                    }
                });
                boolean showRed;
                if (!TextUtils.isEmpty(bean.redPoint) && "receivingIntegral".equals(bean.redPoint)) {
                    showRed = true;
                } else {
                    showRed = false;
                }
                // The value view is remembered by code. If two tiles share a code, the later one
                // wins; tiles with other codes never receive counts.
                String code = bean.getCode();
                TextView tvValue = (TextView) itemLayout.findViewById(R.id.value);
                if (TextUtils.equals(code, "card")) {
                    cardValue = tvValue;
                } else if (TextUtils.equals(code, "integral")) {
                    integralValue = tvValue;
                } else if (TextUtils.equals(code, "wdzzfw")) {
                    addedServicesValue = tvValue;
                } else if (TextUtils.equals(code, "flhd")) {
                    flhdValue = tvValue;
                }
            }
        } else {
            // The container is hidden here, and nothing in this method sets it back to VISIBLE.
            llWdfw.setVisibility(View.GONE);
        }


        final List<UserCenter.PageUczxfwBean> pageUczxfw = userCenter.getPage_uczxfw();
        mLlContainer.removeAllViews();
        if (pageUczxfw != null && pageUczxfw.size() > 0) {
            for (final UserCenter.PageUczxfwBean bean : pageUczxfw) {
                View childView = View.inflate(getContext(), R.layout.item_user_center1, null);
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Weight 1 spreads these items evenly across the row.
                childParams.weight = 1;
                childView.setLayoutParams(childParams);
                ImageView image = (ImageView) childView.findViewById(R.id.image);
                TextView title = (TextView) childView.findViewById(R.id.title);
                title.setText(bean.getTitle());
                ImageLoader.loadImageWithPlaceholder(getContext(), bean.getIcon(), image, R.mipmap.default_circle_loading);
                mLlContainer.addView(childView);
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickUtils.isClickAllowed(v, 1000L)) {
                            return;
                        }
                        Navigator.openLink(getActivity(), bean.getAppUrl());
                    }
                });
            }
        } else {
            mLlContainer.setVisibility(View.GONE);
        }
        ((View) mIvInvite.getParent()).setBackgroundResource(R.drawable.bottom_white_bg);
    }

    @Override
    public void onDestroyView() {
        // The bindings are cleared before super, so the bound view fields are null after this
        // point.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // With no saved user, the header opens login. A saved user without a mobile number goes to
        // phone binding. Otherwise the detail page opens with the last known policyCount.
        if (v == mUserLayout) {
            if (UserSession.getInstance().hasSavedUser(getContext())) {
                String mobile = UserSession.getInstance().loadUser().getData().getMobile();
                if (TextUtils.isEmpty(mobile)) { // 去手机绑定页面
                    startActivity(new Intent(getContext(), BindPhoneActivity.class));
                } else {
                    UserInfoDetailActivity.start(getContext(), policyCount);
                }
            } else {
                startActivity(new Intent(getContext(), LoginProxyActivity.class));
            }
        } else if (v == mIvSetting) {
            startActivity(new Intent(getContext(), SettingActivity.class));
        }
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        // Stopping the message subscription here pairs with subscribeMessages in
        // dispatchUserVisible, so it runs only while the page is shown.
        mIvMsg.unsubscribeMessages();
    }

    @Override
    public void dispatchUserVisible() {
        // Runs on every show, so the header and counts follow logins and logouts made elsewhere.
        super.dispatchUserVisible();
        mIvMsg.subscribeMessages();
        User user = UserSession.getInstance().loadUser();
        if (user != null) {
            String name = user.getData().getNickname();
            // Names longer than 15 characters are cut. A 20-character name shows its first 15
            // characters followed by "...". A null name reaches setText unchanged.
            if (!TextUtils.isEmpty(name) && name.length() > 15) {
                mTvName.setText(String.format("%s...", name.substring(0, 15)));
            } else {
                mTvName.setText(name);
            }
            String mobile = user.getData().getMobile();
            // An empty mobile number shows a fixed "not bound" label instead.
            mTvPhone.setText(TextUtils.isEmpty(mobile) ? "未绑定手机号" : mobile);
            mTvPhone.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundImage(getActivity(), user.getData().getHeadimgurl(), mIvAvatar
                    , R.mipmap.default_avatar);
            loadUserInfo(user.getData().getId());
        } else {
            mTvName.setText("未登录");
            mIvAvatar.setImageResource(R.mipmap.default_avatar);
            mTvPhone.setVisibility(View.GONE);
            llUserLevel.setVisibility(View.GONE);
            // In the logged-out state all counts reset to "0" and the level row is hidden.
            setTextOrEmpty(cardValue, "0");
            setTextOrEmpty(integralValue, "0");
            setTextOrEmpty(addedServicesValue, "0");
            setTextOrEmpty(flhdValue, "0");
        }
    }

    private void loadUserInfo(String id) {
        // With no id, no request is made, and the counts keep whatever text they had.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // The previous pending request is disposed and dropped from the tracked set, so an older,
        // slower response cannot overwrite a newer one.
        if (userInfoSubscriber != null && !userInfoSubscriber.isDisposed()) {
            userInfoSubscriber.dispose();
            removeDisposable(userInfoSubscriber);
        }
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("userId", id);
        userInfoSubscriber = ApiClient.getService().getPolicyCount(RequestBodies.buildJsonBody(params))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<UserInfo>() {

                    @Override
                    public void onSuccess(UserInfo data) {
                        // A policyCount above 0 selects the VIP icon and label in orange;
                        // otherwise the ordinary label is shown in blue.
                        setTextOrEmpty(cardValue, data.card);
                        setTextOrEmpty(integralValue, data.integral);
                        setTextOrEmpty(addedServicesValue, data.addedServices);
                        setTextOrEmpty(flhdValue, data.flhd);
                        policyCount = data.policyCount;
                        llUserLevel.setVisibility(View.VISIBLE);
                        if (policyCount > 0) {
                            ivMember.setImageResource(R.mipmap.vip_member);
                            tvMember.setText("VIP会员");
                            tvMember.setTextColor(Color.parseColor("#FCA003"));
                        } else {
                            ivMember.setImageResource(R.mipmap.ordinary_member);
                            tvMember.setText("普通会员");
                            tvMember.setTextColor(Color.parseColor("#43A3D4"));
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                        setTextOrEmpty(cardValue, "0");
                        setTextOrEmpty(integralValue, "0");
                        setTextOrEmpty(addedServicesValue, "0");
                        setTextOrEmpty(flhdValue, "0");
                    }
                });
        addDisposable(userInfoSubscriber);
    }

    /**
     * The null check is needed because a value view exists only when the description contained a
     * tile with the matching code.
     */
    private void setTextOrEmpty(TextView view, String value) {
        if (view != null) {
            view.setText(value);
        }
    }
}
