/*
 * Stand-in for the Spotlight highlight overlay (com.takusemba.spotlight, com.github.takusemba:spotlight),
 * which the package registry does not serve. It dims the window except a circle around the target
 * view, with an optional overlay view on top, until finish(). The app holds a Spotlight and calls
 * finish(); the Builder / Target / OnSpotlightListener members are those the highlight helper that
 * starts it needs (app.battery.HighlightHelper), under the library's names.
 */
package com.takusemba.spotlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class Spotlight {

    private static final int BACKGROUND_COLOR = 0xB3000000;

    private final Activity activity;
    private final Target target;
    private final OnSpotlightListener listener;
    private SpotlightView view;

    private Spotlight(Builder builder) {
        this.activity = builder.activity;
        this.target = builder.targets[0];
        this.listener = builder.listener;
    }

    /** Shows the first target over the activity's window. */
    public void start() {
        ViewGroup container = (ViewGroup) activity.getWindow().getDecorView();
        view = new SpotlightView(activity, target);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onStarted();
        }
    }

    public void finish() {
        if (view == null) {
            return;
        }
        ((ViewGroup) view.getParent()).removeView(view);
        view = null;
        if (listener != null) {
            listener.onEnded();
        }
    }

    public static final class Builder {
        private final Activity activity;
        private Target[] targets;
        private OnSpotlightListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTargets(Target... targets) {
            this.targets = targets;
            return this;
        }

        public Builder setOnSpotlightListener(OnSpotlightListener listener) {
            this.listener = listener;
            return this;
        }

        public Spotlight build() {
            return new Spotlight(this);
        }
    }

    /** Takes every touch, so only the overlay view on top can be used while it shows. */
    private static final class SpotlightView extends FrameLayout {
        private final Target target;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SpotlightView(Context context, Target target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            setClickable(true);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (target.overlay != null) {
                addView(target.overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(BACKGROUND_COLOR);
            canvas.drawCircle(target.anchorX, target.anchorY, target.radius, clearPaint);
        }
    }
}
