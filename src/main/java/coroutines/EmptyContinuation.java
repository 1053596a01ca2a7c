/*
 * Provides a single continuation whose context is the empty coroutine context and whose resumeWith
 * ignores every result. It serves where a continuation is required but nothing should resume.
 */
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation {
   public static final EmptyContinuation INSTANCE = new EmptyContinuation();
   private static final CoroutineContext emptyContext;

   @Override
   public CoroutineContext getContext() {
      return emptyContext;
   }

   @Override
   public void resumeWith(Object result) {
   }

   private EmptyContinuation() {
   }

   static {
      emptyContext = EmptyCoroutineContext.INSTANCE;
   }
}
