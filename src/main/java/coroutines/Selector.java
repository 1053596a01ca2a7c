package coroutines;

import kotlin.coroutines.Continuation;

/**
 * allocateLocked claims this slot for a value; freeLocked frees it and returns the continuations
 * to resume.
 */
public abstract class Selector {
   public abstract boolean allocateLocked(Object value);

   public abstract Continuation[] freeLocked(Object value);
}
