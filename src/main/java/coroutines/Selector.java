package coroutines;

import kotlin.coroutines.Continuation;

/**
 * accepts tests a value; split maps that value to continuations.
 */
public abstract class Selector {
   public abstract boolean accepts(Object value);

   public abstract Continuation[] split(Object value);
}
