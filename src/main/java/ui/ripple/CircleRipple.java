/*
 * Implements Ripple as a filled circle whose drawn radius is the given radius times radiusScale.
 * Its duration and interpolator default to 500 ms and a DecelerateInterpolator with factor 2.
 */
package ui.ripple;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

public final class CircleRipple implements Ripple {
    public static final Defaults DEFAULTS = new Defaults(null);
    private static final long DEFAULT_DURATION;
    private static final DecelerateInterpolator DEFAULT_INTERPOLATOR;
    private final float radiusScale;
    private final long duration;
    private final TimeInterpolator interpolator;

    @Override
    public TimeInterpolator getInterpolator() {
        return this.interpolator;
    }

    @Override
    public void draw(Canvas canvas, PointF point, float radius, Paint paint) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(point, "point");
        Intrinsics.checkNotNullParameter(paint, "paint");
        // Radius 40 with radiusScale 1.5 draws a circle of radius 60 around point, using paint as
        // given.
        canvas.drawCircle(point.x, point.y, radius * this.radiusScale, paint);
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    public CircleRipple(float radiusScale, long duration, TimeInterpolator interpolator) {
        // Throws if interpolator is null; radiusScale and duration are stored unchecked.
        Intrinsics.checkNotNullParameter(interpolator, "interpolator");
        this.radiusScale = radiusScale;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    // Default-arguments constructor: bit 2 of the mask selects the default duration, bit 4 the default interpolator.
    public CircleRipple(float radiusScale, long duration, TimeInterpolator interpolator, int defaultsMask, DefaultConstructorMarker marker) {
        // A mask of 6 takes both defaults, while 2 keeps the given interpolator; radiusScale is
        // always used as passed.
        this(radiusScale, (defaultsMask & 2) != 0 ? DEFAULT_DURATION : duration,
                (defaultsMask & 4) != 0 ? DEFAULT_INTERPOLATOR : interpolator);
    }

    static {
        DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(500L);
        DEFAULT_INTERPOLATOR = new DecelerateInterpolator(2.0F);
    }

    /**
     * Has no fields or methods; DEFAULTS holds its instance.
     */
    public static final class Defaults {
        private Defaults() {
        }

        public Defaults(DefaultConstructorMarker marker) {
            this();
        }
    }
}
