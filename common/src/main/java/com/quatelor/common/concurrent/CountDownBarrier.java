package com.quatelor.common.concurrent;

/**
 * An implementation of a barrier synchronization mechanism similar to
 * {@link java.util.concurrent.CountDownLatch}, except the count can be increased and decreased
 * dynamically.
 * <p>
 * A {@link CountDownBarrier} is initialized with an integer count (by default, 0). As each
 * {@link #countUp()} operation is performed, the count is incremented by 1. As each
 * {@link #countDown()} operation is performed, the count is decrement by 1, unless the count is
 * already at 0, in which case the call is ignored.
 * </p>A task can then await completion of the count by waiting on an {@link IWaitToken} received
 * via {@link #getSetToken()} or {@link #getResetToken()} depending on whether it wants to
 * synchronize with barrier begin (i.e., enter barrier), or barrier completion (i.e., exit barrier).
 * </p>
 */
public class CountDownBarrier {
    /** lock */
    private final Object _lock = new Object();

    /** event fired when latched */
    private EventLatch _setEvent;

    /** event fired when count has reset */
    private EventLatch _resetEvent;

    /** current count */
    private int _count;

    /**
     * Ctor.
     */
    public CountDownBarrier() {
        this(0);
    }

    /**
     * Ctor with initial semaphore count.
     * 
     * @param initialCount
     *            initial count
     */
    public CountDownBarrier(final int initialCount) {
        // Invariant kept under _lock: while count is above zero the set latch is fired and the
        // reset latch is not; at zero it is the reverse.
        synchronized (_lock) {
            _setEvent = new EventLatch();
            _resetEvent = new EventLatch();
            _count = initialCount;

            // A negative initial count is treated like zero, so the barrier starts reset.
            if (_count > 0) {
                _setEvent.fire();
            } else {
                // already reset
                _resetEvent.fire();
            }
        }
    }

    /**
     * Increment count.
     */
    public void countUp() {
        synchronized (_lock) {
            // Only the 0 to 1 step changes state. A fresh reset latch replaces the fired one, so
            // reset tokens taken from now on block until the count returns to zero; tokens taken
            // earlier stay released.
            if (_count == 0) {
                _resetEvent = new EventLatch();
                _setEvent.fire();

            }
            ++_count;
        }
    }

    /**
     * Decrement count.
     */
    public void countDown() {
        synchronized (_lock) {
            if (_count == 0) {
                return;
            }

            // Example: two countUp calls and one countDown leave a count of 1, and the barrier
            // stays set. The next countDown reaches 0, fires reset and installs a fresh set latch.
            --_count;
            if (_count == 0) {
                _setEvent = new EventLatch();
                _resetEvent.fire();
            }
        }
    }

    /** @return true iff barrier is currently set */
    public boolean isSet() {
        synchronized (_lock) {
            return _setEvent.isFired();
        }
    }

    /**
     * Return an object which can be used wait for completion of <b>pending</b> sets. Note that this
     * method will not wait for any threads which are in the process of calling set(), but for which
     * the current thread is not yet in a waiting state.
     * 
     * @return wait token for <b>pending</b> sets.
     */
    public IWaitToken getSetToken() {
        synchronized (_lock) {
            return _setEvent.getWaitToken();
        }
    }

    /**
     * Return an object which can be used wait for completion of <b>pending</b> resets. Note that
     * this method will not wait for any threads which are in the process of calling reset(), but
     * for which the current thread is not yet in a waiting state.
     * 
     * @return wait token for <b>pending</b> resets.
     */
    public IWaitToken getResetToken() {
        synchronized (_lock) {
            return _resetEvent.getWaitToken();
        }
    }

    @Override
    public String toString() {
        return "Barrier set: " + isSet() + ". Count= " + _count;
    }
}
