package coroutines;

import execution.Resumable;

/**
 * accepts tests a value; split maps that value to continuations.
 */
public abstract class Selector {
   public abstract boolean accepts(Object value);

   public abstract Resumable[] split(Object value);
}
