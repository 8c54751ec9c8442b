/*
 * A refresh layout that stops claiming gestures that start on a registered horizontal scroll view
 * and move more sideways than vertically, so that view can scroll while vertical pulls still
 * refresh. onInterceptTouchEvent records the down point, then on each move compares the horizontal
 * and vertical distance from that point. A horizontal result sets a flag that makes later events
 * return false until the next down. setHorizontalScrollView must be called for this to apply,
 * because a null view is never treated as touched.
 */
package com.briterel.wtsbxw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class FindSwipeRefreshLayout extends SwipeRefreshLayout {

    int lastX=0;
    int lastY=0;
    boolean touchInScrollView=false;

    public FindSwipeRefreshLayout(Context context) {
        super(context);
    }

    public FindSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private HorizontalScrollView horizontalScrollView;   //子布局里的横向滚动view
    private boolean horizontalDragging;                  //判断是否水平拖动的标志


    public void setHorizontalScrollView(HorizontalScrollView horizontalScrollView) {
        this.horizontalScrollView = horizontalScrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        if(horizontalDragging){          //上一个事件是否被判断为水平拖动
            if(!isPointInView(horizontalScrollView,(int)ev.getX(),(int)ev.getY())){
                lastX = (int)ev.getX();
                lastY = (int)ev.getY();
            }

            if (action == MotionEvent.ACTION_DOWN)   //如果是从水平拖动开始，事件再次进入的时候标记必须修改，否则会导致竖向方向无法刷新
                horizontalDragging = false;
            // The parent still sees every event so its own gesture tracking stays in step, but its
            // answer is discarded.
            super.onInterceptTouchEvent(ev);
            return false;
        }

        switch(action) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int)ev.getX();
                lastY = (int)ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                int curX = (int)ev.getX();
                int curY = (int)ev.getY();
                touchInScrollView = isPointInView(horizontalScrollView,lastX,lastY);  //判断Touch是否在scrollView上

                if (touchInScrollView) {
                    // Distances are measured from the down point, not from the previous move: a
                    // down at (10,10) and a move to (40,20) give 30 against 10, so the drag is
                    // horizontal.
                    if (Math.abs(curX - lastX) > Math.abs(curY - lastY)) {
                        horizontalDragging = true;
                        return false;
                    } else {
                        horizontalDragging = false;
                    }
                } else {
                    horizontalDragging = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                horizontalDragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }


    public boolean isPointInView(View v,int x, int y){            //判断Touch是否在scrollView上
        if(v==null)return false;
        // Left and top edges count as inside, and right and bottom edges count as outside.
        if (x<v.getLeft()||x>=v.getRight()||y<v.getTop()||y>=v.getBottom())
            return false;
        return true;
    }


}
