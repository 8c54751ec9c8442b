/*
 * getItemOffsets reserves one pixel below every row except the adapter's last, and onDraw paints
 * that pixel in the divider color. Both methods test the same condition, so each line lands in the
 * space that was reserved for it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;

/**
 * A one-pixel divider line below each row but the last, inset by the given size on both sides.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final int inset;
    private final Paint paint = new Paint();

    public ListDividerDecoration(int inset) {
        this.inset = inset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With 5 items, positions 0 to 3 get the gap and position 4 does not; a view at
        // NO_POSITION, such as one being removed, gets none.
        if (adapter != null && position != RecyclerView.NO_POSITION && position < adapter.getItemCount() - 1) {
            outRect.bottom = 1;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The color is looked up on every draw, so it follows the current context's resources.
        paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.divider));
        RecyclerView.Adapter adapter = parent.getAdapter();
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1) {
                continue;
            }
            // The line starts below the child's bottom margin, in the pixel that getItemOffsets
            // added.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + 1, paint);
        }
    }
}
