package bingo.util;

/** <code>Prioritized</code> is a simple interface for objects with a numeric priority.
 *
 */
public interface Prioritized {

  /** Get Priority. */
  public float getPriority();
}
