/*
 * Receives playback state, resume positions, completion and errors from the player; onStopped is
 * also sent when audio focus is refused.
 */
package app.player;

import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;

public interface PlaybackCallback {
    void onPlaying();

    void onPaused();

    void onStopped();

    void onRendererError();

    void saveResumePosition(Podcast podcast);

    void onCompleted(Playable playable);

    void onBuffering();

    void reportError(String category, String errorMessage);
}
