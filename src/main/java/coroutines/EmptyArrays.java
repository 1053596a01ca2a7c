package coroutines;

import execution.Resumable;

public abstract class EmptyArrays {
   /**
    * Shared zero-length array, returned instead of allocating a new empty one.
    */
   public static final Resumable[] EMPTY = new Resumable[0];
}
