/*
 * Describes a ripple: draw paints it at a point and radius, while duration and interpolator time
 * its animation.
 */
package ui.ripple;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Ripple {
    TimeInterpolator getInterpolator();

    void draw(Canvas canvas, PointF point, float radius, Paint paint);

    long getDuration();
}
