package com.briterel.wtsbxw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ExpandTextView extends AppCompatTextView {

    CharSequence text = "";

    final int collapsedLines = 3;

    boolean expanded;

    LineCountListener lineCountListener;

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!expanded){
            // Reports how many lines the full text needs at the current width
            StaticLayout staticLayout = new StaticLayout(text, getPaint(), (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
            int needLines = staticLayout.getLineCount();
            if(lineCountListener != null){
                lineCountListener.onLineCountReady(needLines);
            }
        }
    }

    public interface LineCountListener{
        void onLineCountReady(int lines);
    }

    public void setExpandText(CharSequence text
            , boolean expanded
            , boolean lastEllipsize
            , LineCountListener callback){
        this.text           = text;
        this.lineCountListener   = callback;
        this.expanded       = expanded;
        if(this.expanded){
            setMaxLines(Integer.MAX_VALUE);
        }else{
            setMaxLines(collapsedLines);
            if(lastEllipsize){
                setEllipsize(TextUtils.TruncateAt.END);
            }
        }
        setText(text);
    }

    public void setExpandTextNoEllipsis(CharSequence text
            , boolean expanded
            , LineCountListener callback){
        setExpandText(text, expanded, false, callback);
    }
}
