package com.briterel.wtsbxw.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.widget.viewflipper.MarqueeFrameLayout;
import com.briterel.wtsbxw.ui.widget.viewflipper.ViewFlipper;

import java.util.Map;

import unnamed.ImageLoader;
import unnamed.Navigator;

public class HomeNewsViewFlipper extends LinearLayout {

    private TextView title1;
    private TextView title2;
    private ViewFlipper flipper1;
    private ViewFlipper flipper2;
    private ImageView image1;
    private ImageView image2;
    private MarqueeFrameLayout marquee1;
    private MarqueeFrameLayout marquee2;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public int intervalMillis = 4000;

    public HomeNewsViewFlipper(Context context) {
        this(context,null);
    }

    public HomeNewsViewFlipper(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    public HomeNewsViewFlipper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_home_news_view_flipper,this);
        title1 = findViewById(R.id.marqueeTitle1);
        title2 = findViewById(R.id.marqueeTitle2);
        flipper1 = findViewById(R.id.viewFlipper1);
        flipper2 = findViewById(R.id.viewFlipper2);
        image1 = findViewById(R.id.viewFlipperImage1);
        image2 = findViewById(R.id.viewFlipperImage2);
        marquee1 = findViewById(R.id.marqueeFrameLayout1);
        marquee2 = findViewById(R.id.marqueeFrameLayout2);

    }

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            flipper1.flipNext();
            flipper2.flipNext();
            mainHandler.postDelayed(scrollRunnable,intervalMillis);
        }
    };

    public void showFirstNews(String imageUrl, Map<String,String> titles){
        bindNewsSection(imageUrl, titles,image1, title1, flipper1,marquee1);
    }

    public void showSecondNews(String imageUrl, Map<String,String> titles){
        bindNewsSection(imageUrl, titles,image2, title2, flipper2,marquee2);
    }



    private void bindNewsSection(String imageUrl, Map<String, String> titles, ImageView imageView, TextView marqueeTitle, ViewFlipper flipper, MarqueeFrameLayout marqueeFrameLayout){
        if(titles != null && titles.size() > 0){
            ImageLoader.loadImage(imageView.getContext(), imageUrl,imageView);
            if(titles.size() == 1){
                marqueeTitle.setVisibility(VISIBLE);
                String id = "";
                for (String s : titles.keySet()) {
                    marqueeTitle.setText(s);
                    id = titles.get(s);
                }
                String finalId = id;
                marqueeFrameLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openLink((Activity) getContext(), finalId);
                    }
                });
                marqueeTitle.setSelected(true);
                flipper.setVisibility(GONE);
            }else {
                marqueeTitle.setVisibility(GONE);
                flipper.setVisibility(VISIBLE);

                flipper.stopFlip();
                flipper.removeAllViews();
                for (String s : titles.keySet()) {
                    View view = View.inflate(getContext(), R.layout.layout_item_home_viewflipper,null);
                    TextView title = view.findViewById(R.id.title);
                    title.setText(s);
                    title.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.openLink((Activity) getContext(), titles.get(s));
                        }
                    });
                    flipper.addView(view);
                }
            }
            ((ViewGroup) marqueeFrameLayout.getParent()).setVisibility(VISIBLE);
        }else {
            ((ViewGroup) marqueeFrameLayout.getParent()).setVisibility(GONE);
        }
    }



    public void startFlipping(){
        flipper1.startFlip(false);
        flipper2.startFlip(false);
        mainHandler.postDelayed(scrollRunnable,intervalMillis);
    }

    public void stopFlipping(){
        flipper1.stopFlip();
        flipper2.stopFlip();
        mainHandler.removeCallbacks(scrollRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mainHandler.removeCallbacks(scrollRunnable);
    }
}
