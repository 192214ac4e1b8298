/*
 * A Scroller that multiplies the duration passed to the five-argument startScroll by speedScale.
 */
package app.ui.scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SpeedScroller extends Scroller {

    public SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    // 控制滑动时间的缩放比例，数值越小滑动越快
    public double speedScale = 1.0;
    public void setSpeedScale(double speedScale) {
        this.speedScale = speedScale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The cast truncates toward zero, so a duration of 251 at scale 0.4 gives 100.4, which
        // becomes 100.
        super.startScroll(startX, startY, dx, dy, (int)(duration * speedScale));
    }
}
