/*
 * Reloads news sources on refresh and exposes true when they loaded and false when they were empty
 * or failed.
 */
package splash;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.telvatro.radiolite.managers.LoadCallback;
import com.telvatro.radiolite.managers.NewsManager;

public class StatusViewModel extends ViewModel {

  private MutableLiveData<Boolean> liveData = new MutableLiveData<>();

  public LiveData<Boolean> getLiveData() {
    return liveData;
  }

  public void refresh() {
    // setValue must be called on the main thread, so these callbacks must arrive there; from
    // another thread setValue throws.
    NewsManager.getInstance().loadSources(new LoadCallback() {

      @Override
      public void onEmpty() {
        liveData.setValue(Boolean.FALSE);
      }

      @Override
      public void onLoaded() {
        liveData.setValue(Boolean.TRUE);
      }

      @Override
      public void onError() {
        liveData.setValue(Boolean.FALSE);
      }
    });
  }
}
