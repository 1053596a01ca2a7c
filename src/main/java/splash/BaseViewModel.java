/*
 * Gives subclasses a coroutine scope on the main dispatcher, bound to one job that is cancelled
 * when the view model is cleared. The job and the scope are both created lazily on first use, and
 * the scope reuses that job. Cancelling it in onCleared therefore stops every coroutine launched
 * through getUiScope.
 */
package splash;

import androidx.lifecycle.ViewModel;

import java.util.concurrent.CancellationException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

public abstract class BaseViewModel extends ViewModel {

  private final Lazy job = LazyKt.lazy(JobInitializer.INSTANCE);

  private final CompletableJob getViewModelJob() {
    return (CompletableJob) job.getValue();
  }

  private final Lazy uiScope = LazyKt.lazy(new MainScopeProvider());

  protected final CoroutineScope getUiScope() {
    return (CoroutineScope) uiScope.getValue();
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    // If no scope was ever requested, this call first creates the job and then cancels it.
    this.getViewModelJob().cancel((CancellationException) null);
  }

  /** Builds the main-thread scope bound to this view model's job. */
  private final class MainScopeProvider extends Lambda implements Function0 {

    MainScopeProvider() {
      super(0);
    }

    @Override
    public final CoroutineScope invoke() {
      return CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(getViewModelJob()));
    }
  }

}
