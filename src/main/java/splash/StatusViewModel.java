package splash;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.telvatro.radiolite.managers.LoadCallback;
import com.telvatro.radiolite.managers.NewsManager;

public class StatusViewModel extends ViewModel {

  private MutableLiveData<Boolean> liveData = new MutableLiveData<>();

  /**
   * Static accessor through which the anonymous callback reaches the private field.
   */
  static MutableLiveData<Boolean> getLiveData(StatusViewModel viewModel) {
    return viewModel.liveData;
  }

  public LiveData<Boolean> getLiveData() {
    return liveData;
  }

  /**
   * Publishes TRUE only when the sources load; empty and error both publish FALSE.
   */
  public void refresh() {
    NewsManager.getInstance().loadSources(new LoadCallback() {

      @Override
      public void onEmpty() {
        StatusViewModel.getLiveData(StatusViewModel.this).setValue(Boolean.FALSE);
      }

      @Override
      public void onLoaded() {
        StatusViewModel.getLiveData(StatusViewModel.this).setValue(Boolean.TRUE);
      }

      @Override
      public void onError() {
        StatusViewModel.getLiveData(StatusViewModel.this).setValue(Boolean.FALSE);
      }
    });
  }
}
