package unnamed;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {
    private int mScrollDuration = 800;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    /**
     * 以固定时长滚动
     *
     * @param startX    起始偏移x位置
     * @param startY    起始偏移y位置
     * @param dx        x需要移动的偏移量
     * @param dy        y需要移动的偏移量
     * @param duration  传入的时长，不使用
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // 忽略传入的时长，使用固定的 mScrollDuration
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    /**
     * 以固定时长滚动
     *
     * @param startX    起始偏移x位置
     * @param startY    起始偏移y位置
     * @param dx        x需要移动的偏移量
     * @param dy        y需要移动的偏移量
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }
}
