package app.media2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Manages the receiver for becoming noisy events (e.g. headphones being disconnected).
 */
final class AudioBecomingNoisyManager {

  private final Context context;
  private final BecomingNoisyReceiver receiver;
  private boolean registered;

  public AudioBecomingNoisyManager(Context context, Handler eventHandler,
      BecomingNoisyListener listener) {
    // The application context is kept so that registration and unregistration always go through
    // the same context.
    this.context = context.getApplicationContext();
    receiver = new BecomingNoisyReceiver(eventHandler, listener);
  }

  /**
   * Registers or unregisters the receiver.
   *
   * @param enabled Whether the receiver should be notified when audio is becoming noisy.
   */
  public void setEnabled(boolean enabled) {
    // The flag keeps the receiver from being registered twice or unregistered when it is not
    // registered. Android rejects unregistering a receiver that is not registered.
    if (enabled && !registered) {
      context.registerReceiver(
          receiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
      registered = true;
    } else if (!enabled && registered) {
      context.unregisterReceiver(receiver);
      registered = false;
    }
  }

  /**
   * Notified when audio is becoming noisy.
   */
  public interface BecomingNoisyListener {

    /**
     * Called when audio is becoming noisy.
     */
    void onAudioBecomingNoisy();
  }

  private final class BecomingNoisyReceiver extends BroadcastReceiver implements Runnable {

    private final Handler handler;
    private final BecomingNoisyListener listener;

    public BecomingNoisyReceiver(Handler handler, BecomingNoisyListener listener) {
      this.handler = handler;
      this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // Other actions are ignored even if delivered.
      if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
        // Notify the listener on the handler's thread.
        handler.post(this);
      }
    }

    @Override
    public void run() {
      // A broadcast posted before setEnabled(false) can run after it. Checking the flag here drops
      // such late events.
      if (registered) {
        listener.onAudioBecomingNoisy();
      }
    }

  }

}
