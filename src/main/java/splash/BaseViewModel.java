package splash;

import androidx.lifecycle.ViewModel;

import coroutines.CompletableTask;
import coroutines.Task;
import coroutines.TaskDispatchers;
import coroutines.TaskScope;
import coroutines.TaskScopes;
import functions.Producer;
import lang.Lazies;
import lang.LazyValue;
import runtime.LambdaBase;

public abstract class BaseViewModel extends ViewModel {

  private static CompletableTask scopeOf(final BaseViewModel viewModel) {
    return viewModel.getViewModelScope();
  }

  /**
   * The job is created only on first use.
   */
  private final LazyValue scopeDelegate = Lazies.lazy(JobInitializer.INSTANCE);

  private final CompletableTask getViewModelScope() {
    return (CompletableTask) scopeDelegate.getValue();
  }

  private final LazyValue scope = Lazies.lazy(new MainScopeProvider());

  protected final TaskScope getMainScope() {
    return (TaskScope) scope.getValue();
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    // Cancelling the job stops every task started in the main scope, since that scope carries this
    // job. If the scope was never used, the job is created here just to be cancelled.
    Task.Defaults.cancel(this.getViewModelScope(), null, 1, null);
  }

  /** Builds the main-thread scope bound to this view model's job. */
  private final class MainScopeProvider extends LambdaBase implements Producer {

    MainScopeProvider() {
      super(0);
    }

    @Override
    public final TaskScope invoke() {
      // Adds this view model's job to the main dispatcher, so the scope ends when onCleared
      // cancels the job.
      return TaskScopes.create(TaskDispatchers.main().plus(scopeOf(BaseViewModel.this)));
    }
  }

}
