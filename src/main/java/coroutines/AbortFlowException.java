package coroutines;

import kotlinx.coroutines.flow.FlowCollector;

import java.util.concurrent.CancellationException;

/**
 * Stops a collector early; as a CancellationException it is treated as cancellation, not as a
 * failure.
 */
public final class AbortFlowException extends CancellationException {
   public final transient FlowCollector owner;

   public AbortFlowException(FlowCollector owner) {
      super("Flow was aborted, no more elements needed");
      this.owner = owner;
   }

   // Used for control flow only, so no stack trace is recorded.
   @Override
   public Throwable fillInStackTrace() {
      this.setStackTrace(new StackTraceElement[0]);
      return this;
   }
}
