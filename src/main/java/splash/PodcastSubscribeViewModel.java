/*
 * Starts a podcast content load through PodcastManager and reports the outcome as a Boolean in
 * LiveData: true when loaded, false when empty or on error.
 */
package splash;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.telvatro.radiolite.managers.LoadCallback;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.PodcastHead;

public final class PodcastSubscribeViewModel extends BaseViewModel {
  private final MutableLiveData<Boolean> liveData = new MutableLiveData<>();

  public final LiveData<Boolean> getLiveData() {
    return liveData;
  }

  public final void subscribe(final Context context, final PodcastHead podcastHead, String code) {
    // postValue accepts calls from any thread. Because empty and error both post false, observers
    // cannot tell them apart.
    PodcastManager.getInstance().loadContent(context, podcastHead, code, new LoadCallback() {

      @Override
      public void onEmpty() {
        liveData.postValue(Boolean.FALSE);
      }

      @Override
      public void onLoaded() {
        liveData.postValue(Boolean.TRUE);
      }

      @Override
      public void onError() {
        liveData.postValue(Boolean.FALSE);
      }
    });
  }
}
