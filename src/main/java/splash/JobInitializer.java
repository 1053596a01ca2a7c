package splash;

import coroutines.CompletableTask;
import coroutines.Tasks;
import functions.Producer;
import runtime.LambdaBase;

/**
 * Gives each view model's lazy scope a fresh job. One instance is shared because it holds no
 * state.
 */
final class JobInitializer extends LambdaBase implements Producer {

  public static final JobInitializer INSTANCE = new JobInitializer();

  @Override
  public final CompletableTask invoke() {
    return Tasks.newTask(null, 1, null);
  }

  JobInitializer() {
    super(0);
  }
}
