/*
 * Commands and status queries for one player; seekTo takes a relative offset in seconds and
 * seekToPercent a share of the duration.
 */
package app.player;

import android.os.Bundle;

import com.telvatro.radiolite.models.Playable;

public interface PlayerControls {
    void play(Playable playable);
    void resume();
    void onPause();
    void onStop();
    void release();
    boolean isPlaying();
    void seekToPercent(long progress);
    long getPosition();
    Bundle getPlaybackInfo();
    void saveProgress();

    void seekTo(int time);
}
