/*
 * Serves as the lazy initializer for BaseViewModel's job. Each invoke creates a new CompletableJob
 * with no parent, so cancelling it does not cancel any other job.
 */
package splash;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

final class JobInitializer extends Lambda implements Function0 {

  public static final JobInitializer INSTANCE = new JobInitializer();

  @Override
  public final CompletableJob invoke() {
    return JobKt.Job((Job) null);
  }

  JobInitializer() {
    super(0);
  }
}
