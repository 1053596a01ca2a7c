/*
 * Pairs a coroutine context with a Throwable cause and forwards get, fold, minusKey and plus to
 * the wrapped context. The results of minusKey and plus come straight from the delegate, so the
 * cause is not carried onto them.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class FailedContext implements CoroutineContext {
   private final CoroutineContext delegate;
   public final Throwable cause;

   @Override
   public CoroutineContext.Element get(CoroutineContext.Key key) {
      return this.delegate.get(key);
   }

   @Override
   public Object fold(Object initial, Function2 operation) {
      return this.delegate.fold(initial, operation);
   }

   @Override
   public CoroutineContext minusKey(CoroutineContext.Key key) {
      return this.delegate.minusKey(key);
   }

   @Override
   public CoroutineContext plus(CoroutineContext context) {
      return this.delegate.plus(context);
   }

   public FailedContext(Throwable cause, CoroutineContext delegate) {
      this.cause = cause;
      this.delegate = delegate;
   }
}
