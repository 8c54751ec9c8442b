/*
 * Shows the signed-in user's profile: avatar, nickname, mobile number, a province/city address and
 * a membership badge. The badge depends on a policy count passed in the launching intent. Views
 * are bound once in onCreate. The fields are refilled from UserSession on every onResume, which
 * also covers coming back from ChangePhoneActivity. start is the entry point that puts the count
 * into the intent.
 */
package com.briterel.wtsbxw.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.ui.BaseActivity;

import unnamed.ImageLoader;
import unnamed.UserSession;

public class UserInfoDetailActivity extends BaseActivity {


    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.phone)
    TextView mPhone;
    @BindView(R.id.address)
    TextView mAddress;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.ll_change_phone)
    LinearLayout mLlChangePhone;
    @BindView(R.id.ivMember)
    ImageView ivMember;
    @BindView(R.id.tvMember)
    TextView tvMember;
    /**
     * Extra key written by start and read in onResume; both sides must use this same key.
     */
    private static String EXTRA_POLICY_COUNT = "PolicyCount";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_detail);
        ButterKnife.bind(this);
        initHeader("个人信息");
        mLlChangePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserInfoDetailActivity.this, ChangePhoneActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the session has no user, nothing is filled in and the views keep their layout
        // defaults.
        User user = UserSession.getInstance().loadUser();
        if (null != user) {
            ImageLoader.loadRoundImage(this, user.getData().getHeadimgurl(), mImage, R.mipmap.default_avatar);
            mName.setText(user.getData().getNickname());
            mPhone.setText(user.getData().getMobile());

            // Fallback label when both parts are empty. For example, province "A" and city "B"
            // give "A,B", a city alone gives "B", and neither gives this default.
            String address = "未知";
            User.DataBean data = user.getData();
            String province = data.getProvince();
            String city = data.getCity();
            if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                address = province + "," + city;
            } else if (!TextUtils.isEmpty(province)) {
                address = province;
            } else if (!TextUtils.isEmpty(city)) {
                address = city;
            }
            mAddress.setText(address);

            //判断是否为vip会员
            if (getIntent().getIntExtra(EXTRA_POLICY_COUNT, 0) > 0) {
                // A missing extra reads as 0, so launching without start shows the ordinary badge;
                // any count of 1 or more shows VIP.
                ivMember.setImageResource(R.mipmap.vip_member);
                tvMember.setText("VIP会员");
                tvMember.setTextColor(Color.parseColor("#FCA003"));
            } else {
                ivMember.setImageResource(R.mipmap.ordinary_member);
                tvMember.setText("普通会员");
                tvMember.setTextColor(Color.parseColor("#43A3D4"));
            }
        }
    }

    public static void start(Context context, int policyCount) {
        Intent intent = new Intent(context, UserInfoDetailActivity.class);
        intent.putExtra(EXTRA_POLICY_COUNT, policyCount);
        context.startActivity(intent);
    }
}
