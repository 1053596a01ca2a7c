package app.media2;

import android.util.Pair;

import y4.p0_2;

/**
 * Abstract class for defining the timeline of a concatenated source.
 */
public abstract class ConcatenatedTimeline extends j4_2 {

  private final int childCount;
  private final boolean shuffleDisabled;
  private final p0_2 shuffleOrder;

  public ConcatenatedTimeline(boolean shuffleDisabled, p0_2 shuffleOrder) {
    this.shuffleDisabled = shuffleDisabled;
    this.shuffleOrder = shuffleOrder;
    // The child count is fixed from the shuffle order at construction, and every index walk below
    // is bounded by it.
    this.childCount = shuffleOrder.c();
  }

  protected abstract Object getChildUid(int childIndex);

  @Override
  public int i(int windowIndex, int repeatMode,
      boolean shuffleModeEnabled) {
    // With shuffling disabled, repeat mode 1 behaves like mode 2, so the whole concatenation
    // repeats.
    if (shuffleDisabled) {
      // Ignore shuffle mode being enabled.
      shuffleModeEnabled = false;
      // Repeat mode 1 is treated as repeat mode 2.
      if (repeatMode == 1) {
        repeatMode = 2;
      }
    }
    // Window indices are global. The child's window offset is subtracted before asking the child
    // and added back after. If a child starts at window 5, global window 7 is child window 2.
    int childIndex = getChildIndexByWindowIndex(windowIndex);
    int firstWindowIndexInChild = getWindowOffset(childIndex);
    // Check whether the next window is in the same child first.
    int nextWindowIndexInChild = getChildTimeline(childIndex).i(
        windowIndex - firstWindowIndexInChild, repeatMode == 2
            ? 0 : repeatMode, shuffleModeEnabled);
    if (nextWindowIndexInChild != -1) {
      return firstWindowIndexInChild + nextWindowIndexInChild;
    }
    // Check whether the first window of the next non-empty child.
    int nextChildIndex = getNextChildIndex(childIndex, shuffleModeEnabled);
    // Children for which u() holds are skipped, so the result always lands in a child that has
    // windows.
    while (nextChildIndex != -1 && getChildTimeline(nextChildIndex).u()) {
      nextChildIndex = getNextChildIndex(nextChildIndex, shuffleModeEnabled);
    }
    if (nextChildIndex != -1) {
      return getWindowOffset(nextChildIndex)
          + getChildTimeline(nextChildIndex).e(shuffleModeEnabled);
    }
    // Check whether we can start another repetition.
    if (repeatMode == 2) {
      // Wraps around to the first window of the whole concatenation.
      return e(shuffleModeEnabled);
    }
    // We reached the end.
    return -1;
  }

  @Override
  public int p(int windowIndex, int repeatMode,
      boolean shuffleModeEnabled) {
    if (shuffleDisabled) {
      // Ignore shuffle mode being enabled.
      shuffleModeEnabled = false;
      // Repeat mode 1 is treated as repeat mode 2.
      if (repeatMode == 1) {
        repeatMode = 2;
      }
    }
    int childIndex = getChildIndexByWindowIndex(windowIndex);
    int firstWindowIndexInChild = getWindowOffset(childIndex);
    // Check whether the previous window is in the same child first.
    int previousWindowIndexInChild = getChildTimeline(childIndex).p(
        windowIndex - firstWindowIndexInChild, repeatMode == 2
            ? 0 : repeatMode, shuffleModeEnabled);
    if (previousWindowIndexInChild != -1) {
      return firstWindowIndexInChild + previousWindowIndexInChild;
    }
    // Check whether the last window of the previous non-empty child.
    int previousChildIndex = getPreviousChildIndex(childIndex, shuffleModeEnabled);
    while (previousChildIndex != -1 && getChildTimeline(previousChildIndex).u()) {
      previousChildIndex = getPreviousChildIndex(previousChildIndex, shuffleModeEnabled);
    }
    if (previousChildIndex != -1) {
      return getWindowOffset(previousChildIndex) + getChildTimeline(previousChildIndex).g(
          shuffleModeEnabled);
    }
    // Check whether we can start another repetition.
    if (repeatMode == 2) {
      return g(shuffleModeEnabled);
    }
    // We reached the start.
    return -1;
  }

  @Override
  public int e(boolean shuffleModeEnabled) {
    // With no children there is no child timeline to ask, so the result is -1 before any lookup.
    if (childCount == 0) {
      return -1;
    }
    if (shuffleDisabled) {
      // Ignore shuffle mode being enabled.
      shuffleModeEnabled = false;
    }
    // Find first non-empty child.
    int childIndex = shuffleModeEnabled ? shuffleOrder.b() : 0;
    while (getChildTimeline(childIndex).u()) {
      childIndex = getNextChildIndex(childIndex, shuffleModeEnabled);
      if (childIndex == -1) {
        // All children are empty.
        return -1;
      }
    }
    return getWindowOffset(childIndex)
        + getChildTimeline(childIndex).e(shuffleModeEnabled);
  }

  @Override
  public int g(boolean shuffleModeEnabled) {
    if (childCount == 0) {
      return -1;
    }
    if (shuffleDisabled) {
      // Ignore shuffle mode being enabled.
      shuffleModeEnabled = false;
    }
    // Find last non-empty child.
    int childIndex = shuffleModeEnabled ? shuffleOrder.g() : childCount - 1;
    while (getChildTimeline(childIndex).u()) {
      childIndex = getPreviousChildIndex(childIndex, shuffleModeEnabled);
      if (childIndex == -1) {
        // All children are empty.
        return -1;
      }
    }
    return getWindowOffset(childIndex) + getChildTimeline(childIndex).g(shuffleModeEnabled);
  }

  @Override
  public final j4_2.b_2 k(int periodIndex, j4_2.b_2 period,
      boolean setIds) {
    int childIndex = getChildIndexByPeriodIndex(periodIndex);
    int firstWindowIndexInChild = getWindowOffset(childIndex);
    int firstPeriodIndexInChild = getPeriodOffset(childIndex);
    getChildTimeline(childIndex).k(
        periodIndex - firstPeriodIndexInChild, period, setIds);
    // Shifts the period's window index into global numbering. Child window 1 in a child starting
    // at window 4 becomes 5.
    period.c += firstWindowIndexInChild;
    if (setIds) {
      // The period uid is wrapped as (child uid, child period uid), the same form that l() and f()
      // take apart.
      period.b = createPair(getChildUid(childIndex), t5.a_2.e(period.b));
    }
    return period;
  }

  @Override
  public final j4_2.b_2 l(Object uid, j4_2.b_2 period) {
    Object childUid = getPairFirst(uid);
    Object childPeriodUid = getPairSecond(uid);
    int childIndex = getChildIndexByUid(childUid);
    int firstWindowIndexInChild = getWindowOffset(childIndex);
    getChildTimeline(childIndex).l(childPeriodUid, period);
    period.c += firstWindowIndexInChild;
    // The caller's pair uid is kept as given, so the result matches what q() returned for the same
    // period.
    period.b = uid;
    return period;
  }

  @Override
  public final Object q(int periodIndex) {
    int childIndex = getChildIndexByPeriodIndex(periodIndex);
    int firstPeriodIndexInChild = getPeriodOffset(childIndex);
    Object periodUidInChild = getChildTimeline(childIndex).q(periodIndex - firstPeriodIndexInChild);
    return createPair(getChildUid(childIndex), periodUidInChild);
  }

  @Override
  public final j4_2.d_2 s(int windowIndex,
      j4_2.d_2 window, long defaultPositionProjectionUs) {
    int childIndex = getChildIndexByWindowIndex(windowIndex);
    int firstWindowIndexInChild = getWindowOffset(childIndex);
    int firstPeriodIndexInChild = getPeriodOffset(childIndex);
    getChildTimeline(childIndex).s(windowIndex - firstWindowIndexInChild,
        window, defaultPositionProjectionUs);
    Object childUid = getChildUid(childIndex);
    // A window uid equal to that shared constant is replaced by the child uid alone. Any other uid
    // is paired with the child uid so it stays unique across children.
    window.a = j4_2.d_2.x.equals(window.a)
        ? childUid : createPair(childUid, window.a);
    // The window's period indices are shifted into global numbering, matching the offsets used by
    // k() and q().
    window.u += firstPeriodIndexInChild;
    window.v += firstPeriodIndexInChild;
    return window;
  }

  @Override
  public final int f(Object uid) {
    // Uids not built by createPair cannot belong to this timeline, so they map to -1 without being
    // cast.
    if (!(uid instanceof Pair)) {
      return -1;
    }
    Pair<?, ?> childUidAndChildPeriodUid = (Pair<?, ?>) uid;
    Object childUid = getPairFirst(childUidAndChildPeriodUid);
    Object childPeriodUid = getPairSecond(childUidAndChildPeriodUid);
    int childIndex = getChildIndexByUid(childUid);
    if (childIndex == -1) {
      return -1;
    }
    int periodIndexInChild = getChildTimeline(childIndex).f(childPeriodUid);
    if (periodIndexInChild == -1) {
      return -1;
    }
    return getPeriodOffset(childIndex) + periodIndexInChild;
  }

  /**
   * Returns the timeline of the child at the given index.
   */
  protected abstract j4_2 getChildTimeline(int childIndex);
  /** Returns the first window index that child at {@code childIndex} contains. */
  protected abstract int getWindowOffset(int childIndex);
  /** Returns the first period index that child at {@code childIndex} contains. */
  protected abstract int getPeriodOffset(int childIndex);
  /** Returns the index of the child that contains window with {@code windowIndex}. */
  protected abstract int getChildIndexByWindowIndex(int windowIndex);
  /** Returns the index of the child that contains period with {@code periodIndex}. */
  protected abstract int getChildIndexByPeriodIndex(int periodIndex);
  /** Returns the index of the child with {@code uid}. */
  protected abstract int getChildIndexByUid(Object uid);

  private int getNextChildIndex(int childIndex, boolean shuffleModeEnabled) {
    // Without shuffling, the walk is linear and returns -1 after the last child. With three
    // children, child 2 gives -1.
    return shuffleModeEnabled ? shuffleOrder.e(childIndex)
        : childIndex < childCount - 1 ? childIndex + 1 : -1;
  }

  private int getPreviousChildIndex(int childIndex, boolean shuffleModeEnabled) {
    // Without shuffling, returns -1 before child 0.
    return shuffleModeEnabled ? shuffleOrder.d(childIndex)
        : childIndex > 0 ? childIndex - 1 : -1;
  }

  /**
   * Returns the first element of the given pair.
   */
  public static Object getPairFirst(Object pair) {
    return ((Pair) pair).first;
  }

  /**
   * Returns the second element of the given pair.
   */
  public static Object getPairSecond(Object pair) {
    return ((Pair) pair).second;
  }

  /**
   * Returns a pair with the provided objects.
   */
  public static Object createPair(Object first, Object second) {
    return Pair.create(first, second);
  }

}
