/*
 * Holds one shared zero-length Continuation array, so callers can return no continuations without
 * allocating.
 */
package coroutines;

import kotlin.coroutines.Continuation;

public abstract class EmptyArrays {
   public static final Continuation[] EMPTY = new Continuation[0];
}
