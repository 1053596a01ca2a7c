package coroutines;

import execution.EmptyExecutionContext;
import execution.ExecutionContext;
import execution.Resumable;

/**
 * No-op singleton: reports the empty context, and any result passed to resumeWith is discarded.
 */
final class EmptyContinuation implements Resumable {
   public static final EmptyContinuation INSTANCE = new EmptyContinuation();
   private static final ExecutionContext emptyContext;

   @Override
   public ExecutionContext getContext() {
      return emptyContext;
   }

   @Override
   public void resumeWith(Object result) {
   }

   private EmptyContinuation() {
   }

   static {
      emptyContext = EmptyExecutionContext.INSTANCE;
   }
}
