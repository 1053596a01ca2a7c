package coroutines;

import execution.ExecutionContext;
import functions.BinaryFunction;

/**
 * Wraps a context and records the failure behind it; every lookup, fold and combine goes to the
 * delegate.
 */
public final class FailedContext implements ExecutionContext {
   private final ExecutionContext delegate;
   public final Throwable cause;

   @Override
   public ExecutionContext.Element get(ExecutionContext.Key key) {
      return this.delegate.get(key);
   }

   @Override
   public Object fold(Object initial, BinaryFunction operation) {
      return this.delegate.fold(initial, operation);
   }

   @Override
   public ExecutionContext minusKey(ExecutionContext.Key key) {
      return this.delegate.minusKey(key);
   }

   @Override
   public ExecutionContext plus(ExecutionContext context) {
      // The result is the delegate's sum, not a FailedContext, so the cause is dropped.
      return this.delegate.plus(context);
   }

   public FailedContext(Throwable cause, ExecutionContext delegate) {
      this.cause = cause;
      this.delegate = delegate;
   }
}
