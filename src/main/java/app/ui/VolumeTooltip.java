/*
 * Shows a popup slider above an anchor view that reads and sets the music stream volume. The
 * constructor shows the popup, sets the slider's range to the stream maximum, and syncs it to the
 * current volume. It then registers a settings observer so outside changes move the slider, and
 * schedules dismissal after 4 seconds. Each slider change sets the volume and restarts that timer,
 * and dismissal cancels the timer and removes the listener and observer.
 */
package app.ui;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.google.android.material.slider.Slider;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

public class VolumeTooltip implements PopupWindow.OnDismissListener, Slider.OnChangeListener {
    /**
     * The last volume applied or seen; since volumes are never negative, -1 makes the first sync
     * always set the slider.
     */
    private int lastVolume = -1;
    private final View content;
    private final Slider slider;
    private final PopupWindow popup;
    private final AudioManager audioManager;
    private final Handler handler = new Handler();
    private final Runnable hideRunnable = this::dismissPopup;
    private final VolumeObserver observer;

    public VolumeTooltip(Context context, View anchor) {
        popup = new PopupWindow(context);
        popup.setOnDismissListener(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content = inflater.inflate(R.layout.view_volume_tool_tip, null);
        // showAt uses only content and popup, so it can run before audioManager and slider are
        // assigned.
        showAt(anchor);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        slider = content.findViewById(R.id.volume_slider);
        slider.setValueTo(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        slider.addOnChangeListener(this);
        syncSliderWithVolume();
        observer = new VolumeObserver(new Handler());
        // Watches all of Settings.System, including descendants, so any change there triggers
        // syncSliderWithVolume, which ignores changes whose volume equals lastVolume.
        context.getApplicationContext().getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, observer);
        handler.postDelayed(hideRunnable, 4000);
    }

    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void showAt(View anchor) {
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setContentView(content);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());
        content.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int xPos = anchorRect.centerX() - content.getMeasuredWidth() / 2;
        // The popup's top is two content heights above the anchor's bottom edge, so the popup ends
        // one height above it; for example, a bottom of 1500 and a height of 100 give y 1300.
        int yPos = anchorRect.bottom - content.getMeasuredHeight() * 2;
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    private void syncSliderWithVolume() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume != lastVolume) {
            lastVolume = volume;
            // setValue fires onValueChange, which writes the same volume back and restarts the
            // hide timer.
            slider.setValue(volume);
        }
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        applyVolume(slider, value, fromUser);
    }

    public void applyVolume(Slider slider, float value, boolean fromUser) {
        // Truncates the float slider value to a whole volume step; storing it before the observer
        // fires keeps the next sync from moving the slider again.
        lastVolume = (int) value;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 4000);
    }

    @Override
    public void onDismiss() {
        handler.removeCallbacks(hideRunnable);
        slider.removeOnChangeListener(this);
        content.getContext().getApplicationContext().getContentResolver().unregisterContentObserver(observer);
    }

    private class VolumeObserver extends ContentObserver {

        public VolumeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            syncSliderWithVolume();
        }
    }

}
