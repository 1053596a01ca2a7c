/*
 * Shows a popup with a slider bound to the music stream volume, placed near an anchor view, as
 * soon as it is constructed. Slider moves set the stream volume and restart a four-second
 * auto-dismiss timer; a content observer on system settings pulls the current volume back into the
 * slider when it changes elsewhere. mValueVolume, shared by both directions, prevents writing a
 * value back when it already matches. Dismissal, by timer or outside touch, cancels the timer and
 * unregisters both listeners.
 */
package com.telvatro.radiolite.views;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.telvatro.radiolite.R;
import com.google.android.material.slider.Slider;

public class VolumeTooltip implements PopupWindow.OnDismissListener,
        Slider.OnChangeListener {
    /**
     * Milliseconds without slider movement before the popup closes itself.
     */
    private static final int TOOLTIP_DURATION = 4000;

    private final Handler mHandler;
    private final Runnable mRunnable;
    private final PopupWindow mTooltip;
    private final AudioManager mAudioManager;
    private final Slider mSlider;
    private final View mContentView;

    private final SettingsContentObserver mContentObserver;

    /**
     * -1 matches no real volume, so the first setVolume always copies the stream volume into the
     * slider.
     */
    private int mValueVolume = -1;

    public VolumeTooltip(Context context, View view) {
        // Bound to the constructing thread's Looper, so the tooltip must be created on a thread
        // that has one, such as the main thread.
        mHandler = new Handler();
        mRunnable = this::dismissTooltip;

        mTooltip = new PopupWindow(context);
        mTooltip.setOnDismissListener(this);
        mContentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_volume_tool_tip, null);

        setTooltipPosition(view);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSlider = mContentView.findViewById(R.id.volume_slider);
        // The slider's top end equals the highest music stream volume, so slider values map
        // directly to volume levels.
        mSlider.setValueTo(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mSlider.addOnChangeListener(this);

        setVolume();

        mContentObserver = new SettingsContentObserver(new Handler());
        context
                .getApplicationContext()
                .getContentResolver()
                .registerContentObserver(
                        Settings.System.CONTENT_URI,
                        true,
                        mContentObserver);

        // Starts the auto-dismiss countdown; each slider change restarts it.
        mHandler.postDelayed(mRunnable, TOOLTIP_DURATION);
    }

    private void setTooltipPosition(View view) {
        mTooltip.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mTooltip.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mTooltip.setOutsideTouchable(true);
        mTooltip.setTouchable(true);
        mTooltip.setFocusable(true);
        mTooltip.setBackgroundDrawable(new BitmapDrawable());
        mTooltip.setContentView(mContentView);

        int[] position = new int[2];
        view.getLocationOnScreen(position);

        Rect anchorRect = new Rect(
                position[0],
                position[1],
                position[0] + view.getWidth(),
                position[1] + view.getHeight());

        mContentView.measure(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Centres the popup horizontally on the anchor.
        int x = anchorRect.centerX() -
                (mContentView.getMeasuredWidth() / 2);
        // Example: an anchor bottom at 1800 px and a popup height of 150 px give y = 1500, so the
        // popup's bottom edge lands 150 px above the anchor's bottom.
        int y = anchorRect.bottom -
                (mContentView.getMeasuredHeight() * 2);

        mTooltip.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    private void dismissTooltip() {
        if (mTooltip != null && mTooltip.isShowing()) {
            mTooltip.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Removes the pending dismiss runnable and the listeners registered in the constructor, so
        // nothing keeps calling into this closed tooltip.
        mHandler.removeCallbacks(mRunnable);

        mSlider.removeOnChangeListener(this);

        mContentView.getContext()
                .getApplicationContext()
                .getContentResolver()
                .unregisterContentObserver(mContentObserver);
    }

    @Override
    public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
        int volume = (int) value;
        // Recording the value first lets setVolume, when the observer reports this same change,
        // see no difference and leave the slider alone.
        mValueVolume = volume;
        // Flags of 0 change the volume without showing the system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, TOOLTIP_DURATION);
    }

    private void setVolume() {
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (volume != mValueVolume) {
            mValueVolume = volume;
            mSlider.setValue(volume);
        }
    }

    private class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            setVolume();
        }
    }
}
