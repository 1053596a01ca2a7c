package splash;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.t_2;

import com.telvatro.radiolite.managers.LoadCallback;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.PodcastHead;

public final class PodcastSubscribeViewModel extends BaseViewModel {
  private final t_2 liveData = new t_2();

  /**
   * Static accessor through which the anonymous callback reaches the private field.
   */
  public static final t_2 getMutableLiveData(PodcastSubscribeViewModel viewModel) {
    return viewModel.liveData;
  }

  public final LiveData getLiveData() {
    return liveData;
  }

  /**
   * Publishes TRUE only when content loads. Empty and error both publish FALSE, so observers
   * cannot tell them apart.
   */
  public final void subscribe(final Context context, final PodcastHead podcastHead, String code) {
    PodcastManager.getInstance().loadContent(context, podcastHead, code, new LoadCallback() {

      @Override
      public void onEmpty() {
        PodcastSubscribeViewModel.getMutableLiveData(PodcastSubscribeViewModel.this).i(Boolean.FALSE);
      }

      @Override
      public void onLoaded() {
        PodcastSubscribeViewModel.getMutableLiveData(PodcastSubscribeViewModel.this).i(Boolean.TRUE);
      }

      @Override
      public void onError() {
        PodcastSubscribeViewModel.getMutableLiveData(PodcastSubscribeViewModel.this).i(Boolean.FALSE);
      }
    });
  }
}
