/*
 * Shows a countdown either as separate hour, minute and second boxes or as one prefixed line, and
 * falls back to a description text when not counting. startCountdown drives the visible ticks
 * through an RxJava interval observed on the main thread. prepareCountdown first shows a
 * not-started message and runs a silent Handler countdown; when repeatSeconds is set, that
 * countdown hands over to startCountdown. Both paths share remainingSeconds, so each one cancels
 * any running handler task and subscription before it starts. stopCountdown, which also runs on
 * detach from the window, cancels both.
 */
package com.briterel.wtsbxw.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.wtsbxw.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import unnamed.DensityUtils;

public class TimeView extends LinearLayout {
    /**
     * Kept between calls: startCountdown replaces it only when given a non-null listener, so the
     * handler path can restart with null and still reach the listener set by prepareCountdown.
     */
    TimeListener listener;
    private Disposable disposable;
    private TextView descText, hourText, minuteText, secondText, typeText;
    private LinearLayout timeLayout;
    private FrameLayout timeFrame;
    /**
     * Read on every tick and by setGradientColors, so a change shows from the next tick; set it
     * before setGradientColors so the description gets the matching background.
     */
    private int timeType = TYPE_SPLIT;
    public static int TYPE_SPLIT = 1;
    public static int TYPE_LIMIT = 2;
    private Handler handler = new Handler();
    /**
     * Whole seconds left; shared by both countdown paths and read afresh by the Rx mapping on each
     * emission.
     */
    private long remainingSeconds = 0;
    /**
     * -1 means no visible countdown follows when the handler phase reaches zero.
     */
    private long repeatSeconds = -1;

    public TimeView(Context context) {
        this(context,null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public void setTimeType(int _timeType){
        timeType = _timeType;
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this view itself, so the findViewById calls below resolve its
        // children; the time frame stays hidden until the first tick.
        inflate(context, R.layout.layout_time_view,this);
        typeText = findViewById(R.id.tvType2);
        hourText = findViewById(R.id.tvHour);
        minuteText = findViewById(R.id.tvMinute);
        secondText = findViewById(R.id.tvSecond);
        descText = findViewById(R.id.timeDesc);
        timeLayout = findViewById(R.id.llTime);
        timeFrame = findViewById(R.id.flTime);
        timeFrame.setVisibility(GONE);
    }

    public void startCountdown(long millisUntilFinished, TimeListener listener) {
        if(listener != null) this.listener = listener;
        setVisibility(View.VISIBLE);
        // Truncates to whole seconds: 3500 ms gives 3, and anything from 1 to 999 ms gives 0,
        // whose first tick finishes straight away.
        remainingSeconds = millisUntilFinished / 1000;
        // 如果已经有handler在运行，先停止它
        if (handler != null && countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }

        // 如果剩余时间小于等于0，直接结束
        if (millisUntilFinished <= 0) {
            if (this.listener != null) {
                this.listener.onFinish();
            }
            showDescOnly();
            return;
        }

        if (this.listener != null) {
            this.listener.onStart();
        }

        // Drops any earlier subscription so two intervals never update the same text views.
        disposeSubscription();
        // The first item comes at once because the initial delay is 0, so the starting value shows
        // without waiting a second.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(millisUntilFinished + 1)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        // Item n shows remainingSeconds minus n: with 3 left, the ticks show 3, 2
                        // and 1, and then 0 finishes.
                        return remainingSeconds - aLong;
                    }
                })
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new Observer<Long>() {
                     @Override
                     public void onSubscribe(Disposable d) {
                         disposable = d;
                     }

                     @Override
                     public void onNext(Long aLong) {
                         // Runs on the main thread because of observeOn, so the text views can be
                         // changed directly.
                         showTick(aLong);
                     }

                     @Override
                     public void onError(Throwable e) {
                         e.printStackTrace();
                     }

                     @Override
                     public void onComplete() {
                     }

                     public void showTick(Long aLong){
                         // Reaching zero ends the stream here by disposing the subscription.
                         if(aLong <= 0){
                             //结束回调一次
                             if(TimeView.this.listener != null){
                                 TimeView.this.listener.onFinish();
                                 showDescOnly();
                             }
                             disposeSubscription();
                             return;
                         }
                         timeFrame.setVisibility(VISIBLE);
                         descText.setVisibility(GONE);
                         // Each tick also shows the time frame and hides the description, undoing
                         // what setTimeDesc or showDescOnly did.
                         String[] times = splitTime(aLong);
                         timeLayout.setVisibility(VISIBLE);
                         typeText.setVisibility(GONE);
                         //拆分模式：时、分、秒分别显示
                         if (timeType == TYPE_SPLIT) {
                             // Hours stay unpadded while minutes and seconds get two digits: 3725
                             // seconds shows 1, 02 and 05.
                             hourText.setText(times[0]);
                             minuteText.setText(padTwoDigits(times[1]));
                             secondText.setText(padTwoDigits(times[2]));
                         } else if (timeType == TYPE_LIMIT) {
                             //非拆分模式：整段文字显示
                             timeLayout.setVisibility(GONE);
                             typeText.setVisibility(VISIBLE);
                             // Uses the same padding in one string, so 3725 seconds gives the
                             // prefix followed by 1:02:05.
                             typeText.setText(String.format("限时 %s:%s:%s", times[0], padTwoDigits(times[1]), padTwoDigits(times[2])));
                         }
                     }
                 });

    }

    public void prepareCountdown(long millisUntilFinished, long repeatMillis, TimeListener listener) {
        setVisibility(View.VISIBLE);
        remainingSeconds = millisUntilFinished / 1000;
        // Any value other than -1 makes countdownTask start the visible countdown once this phase
        // reaches zero.
        this.repeatSeconds = repeatMillis;
        this.listener = listener;
        // Cancels both timing paths first so an earlier visible countdown cannot overwrite the
        // message set below.
        disposeSubscription();
        // 如果已经有handler在运行，先停止它
        if (handler != null && countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }

        // 设置初始显示
        setTimeDesc("活动未开始");

        // 如果剩余时间小于等于0，直接返回
        if (millisUntilFinished <= 0) {
            // With nothing left, no handler task is posted, so the message stays and no repeat
            // phase follows.
            return;
        }

        // 启动handler开始计时
        if (handler != null) {
            // post queues the task without delay, so the first decrement happens at once: starting
            // from 3 seconds, the task sees 2, then 1 a second later, then 0 after another second.
            handler.post(countdownTask);
        }
    }

    /**
     * Silent countdown for prepareCountdown: it only lowers remainingSeconds and reschedules
     * itself every 1000 ms, without updating any view.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            
            if (remainingSeconds > 0) {
                // 继续计时
                handler.postDelayed(this, 1000);
            } else {
                // 计时结束
                if (repeatSeconds != -1) {
                    // 如果设置了重复，重置时间并开始倒计时
                    remainingSeconds = repeatSeconds;
                    // Passes a null listener so startCountdown keeps the one stored by
                    // prepareCountdown.
                    startCountdown(remainingSeconds, null);
                }
            }
        }
    };

    /**
     * Only a single digit from 0 to 9 gets a leading zero; longer strings such as 12, or an hour
     * value of 100, come back unchanged.
     */
    private String padTwoDigits(String numberStr) {
        switch (numberStr) {
            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
                numberStr = String.format("0%s", numberStr);
                break;
        }
        return numberStr;
    }

    public interface TimeListener {
        void onStart();
        void onFinish();
    }

    /**
     * Hides the time frame so only the description shows; the next tick of startCountdown swaps
     * them back.
     */
    public void setTimeDesc(final String desc) {
        if (descText != null) {
            descText.setText(desc);
            timeFrame.setVisibility(GONE);
            descText.setVisibility(VISIBLE);
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, e.g. 3725 becomes {"1","2","5"}. Exact
     * boundaries carry over: 60 gives {"0","1","0"}.
     */
    public String[] splitTime(Long remainingValue) {
        long hours = 0;
        long minutes = 0;
        long seconds = remainingValue;


        // Values under 60 skip both steps; hours are not wrapped, so 90000 seconds gives
        // {"25","0","0"}.
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }

        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }

        return new String[]{
                "" + hours,
                "" + minutes,
                "" + seconds
        };
    }

    /**
     * Like setTimeDesc, but keeps whatever description text was last set.
     */
    private void showDescOnly(){
        if (timeFrame != null) {
            timeFrame.setVisibility(GONE);
            descText.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the handler task and the subscription so neither keeps updating a detached view.
        stopCountdown();
    }


    public void stopCountdown() {
        if (handler != null && countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }

        disposeSubscription();
    }

    private void disposeSubscription() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * 设置渐变色背景
     */
    public void setGradientColors(int startColor, int endColor) {
        // In split mode the description gets the shape with only two rounded corners; otherwise
        // every text view gets the fully rounded shape.
        if(timeType == TYPE_SPLIT) {
            descText.setBackground(createLeftRoundedDrawable(startColor, endColor));
        }else{
            descText.setBackground(createRoundedDrawable(startColor, endColor));
        }
        hourText.setBackground(createRoundedDrawable(startColor, endColor));
        minuteText.setBackground(createRoundedDrawable(startColor, endColor));
        secondText.setBackground(createRoundedDrawable(startColor, endColor));
        typeText.setBackground(createRoundedDrawable(startColor, endColor));
    }

    private Drawable createLeftRoundedDrawable(int startColor, int endColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        final int cornerRadius = DensityUtils.dpToPx(getContext(),5);

        // 设置左上和右下圆角
        float[] radii = new float[8];
        // setCornerRadii takes x and y radius pairs in the order top-left, top-right,
        // bottom-right, bottom-left, so the first and third pairs carry the radius.
        radii[0] = cornerRadius;
        radii[1] = cornerRadius;
        radii[2] = 0f;
        radii[3] = 0f;
        radii[4] = cornerRadius;
        radii[5] = cornerRadius;
        radii[6] = 0f;
        radii[7] = 0f;
        drawable.setCornerRadii(radii);
        return drawable;
    }

    private  Drawable createRoundedDrawable(int startColor, int endColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        // Each call builds its own drawable, so the five text views do not share one drawable's
        // state.
        final int cornerRadius = DensityUtils.dpToPx(getContext(),3);

        // 设置圆角
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
