package splash;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.t_2;

import com.telvatro.radiolite.managers.LoadCallback;
import com.telvatro.radiolite.managers.NewsManager;

public class StatusViewModel extends ViewModel {

  private t_2 liveData = new t_2();

  /**
   * Static accessor through which the anonymous callback reaches the private field.
   */
  static t_2 getLiveData(StatusViewModel viewModel) {
    return viewModel.liveData;
  }

  public LiveData getLiveData() {
    return liveData;
  }

  /**
   * Publishes TRUE only when the sources load; empty and error both publish FALSE.
   */
  public void refresh() {
    NewsManager.getInstance().loadSources(new LoadCallback() {

      @Override
      public void onEmpty() {
        StatusViewModel.getLiveData(StatusViewModel.this).k(Boolean.FALSE);
      }

      @Override
      public void onLoaded() {
        StatusViewModel.getLiveData(StatusViewModel.this).k(Boolean.TRUE);
      }

      @Override
      public void onError() {
        StatusViewModel.getLiveData(StatusViewModel.this).k(Boolean.FALSE);
      }
    });
  }
}
