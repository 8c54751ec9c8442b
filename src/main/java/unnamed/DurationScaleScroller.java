/*
 * A Scroller whose five-argument startScroll multiplies the requested duration by a settable
 * factor, 1.0 by default, and truncates the result. For example, 250 ms at 1.5 becomes 375 ms, and
 * 333 ms at 0.5 becomes 166 ms.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScaleScroller extends Scroller {

    private double durationScale;

    public DurationScaleScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
        durationScale = 1.0;
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
    }

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
	}
}
