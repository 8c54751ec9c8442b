package com.briterel.wtsbxw.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.briterel.wtsbxw.entry.MsgReceiver;
import com.briterel.wtsbxw.ui.activities.MessageActivity;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.CacheManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MsgView extends ImageView {


    private BaseObserver<Boolean> subscription;

    public MsgView(Context context) {
        super(context);
        init();
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), MessageActivity.class));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgReceiver(MsgReceiver msgReceiver){
        if(msgReceiver != null){
            setSelected(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void subscribeMessages() {
        disposeSubscription(subscription);
        subscription = ApiClient.getService().hasUnreadMessage()
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        try {
                            boolean hasMsg = aBoolean ? true : CacheManager.getInstance().getInt(CacheManager.KEY_UNREAD, 0) > 0;
                            setSelected(hasMsg);
                        }catch (Exception e){

                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        try {
                            boolean hasMsg = CacheManager.getInstance().getInt(CacheManager.KEY_UNREAD, 0) > 0;
                            setSelected(hasMsg);
                        }catch (Exception e){

                        }
                    }
                });
    }



    public void unsubscribeMessages() {
        disposeSubscription(subscription);
    }

    private void disposeSubscription(Disposable subscription) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
