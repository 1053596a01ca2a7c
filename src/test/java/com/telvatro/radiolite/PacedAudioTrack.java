package com.telvatro.radiolite;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;

/**
 * Robolectric's AudioTrack takes any amount of audio at once and counts it as played, so ExoPlayer
 * "plays" a whole podcast in a moment. This one plays at the pace of Robolectric's clock (what the
 * tests advance), from a buffer of half a second, as an audio device does.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long written;
    private long played;
    private long lastUptime = -1;

    private synchronized long head() {
        long now = SystemClock.uptimeMillis();
        if (lastUptime >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            played = Math.min(written, played + (now - lastUptime) * track.getSampleRate() / 1000);
        }
        lastUptime = now;
        return played;
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return (int) head();
    }

    @Implementation
    @Override
    protected int native_write_native_bytes(ByteBuffer audioData, int position, int sizeInBytes, int format, boolean isBlocking) {
        int frameSize = track.getChannelCount() * (format == AudioFormat.ENCODING_PCM_FLOAT ? 4 : format == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
        long room = track.getSampleRate() / 2 - (written - head());
        int frames = (int) Math.max(0, Math.min(room, sizeInBytes / frameSize));
        synchronized (this) {
            written += frames;
        }
        return frames * frameSize;
    }

    @Implementation
    @Override
    protected synchronized void flush() {
        super.flush();
        written = played;
    }
}
