package com.quatelor.common.concurrent;

/**
 * An implementation of a barrier synchronization mechanism which is similar to
 * {@link java.util.concurrent.CountDownLatch}, except the barrier can be re-used by calling
 * {@link #reset()} after {@link #set()}.
 * <p>
 * A {@link SetResetBarrier} is initialized with either set or reset item state.
 * </p>A task can then await completion of the count by waiting on an {@link IWaitToken} received via
 * {@link #getSetToken()} or {@link #getResetToken()} depending on whether it wants to synchronize
 * with barrier begin (i.e., enter barrier), or barrier completion (i.e., exit barrier).
 * </p>
 */
public final class SetResetBarrier {
    /** lock */
    private final Object _lock = new Object();

    /** event fired when latched */
    private EventLatch _setEvent;

    /** event fired when count has reset */
    private EventLatch _resetEvent;

    /**
     * Ctor.
     */
    public SetResetBarrier() {
        this(false);
    }

    /**
     * Ctor.
     * 
     * @param initialState
     *            initial item state
     */
    public SetResetBarrier(final boolean initialState) {
        // After construction exactly one of the two latches is fired; set and reset swap which one
        // that is.
        synchronized (_lock) {
            _setEvent = new EventLatch();
            _resetEvent = new EventLatch();

            if (initialState) {
                _setEvent.fire();
            } else {
                // already reset
                _resetEvent.fire();
            }
        }
    }

    /**
     * Set the barrier.
     */
    public void set() {
        // Calling set while already set keeps the pending reset latch, so reset tokens already
        // handed out are released by the next reset; firing the set latch again has no effect.
        synchronized (_lock) {
            if (_resetEvent.isFired()) {
                _resetEvent = new EventLatch();
            }
            _setEvent.fire();
        }
    }

    /**
     * Reset the barrier.
     */
    public void reset() {
        synchronized (_lock) {
            // Set tokens taken after this point block until the next set; tokens taken before keep
            // their old, fired latch. Calling reset while already reset keeps the pending latch.
            if (_setEvent.isFired()) {
                _setEvent = new EventLatch();
            }
            _resetEvent.fire();
        }
    }

    /** @return true iff barrier is currently set */
    public boolean isSet() {
        synchronized (_lock) {
            return _setEvent.isFired();
        }
    }

    /**
     * @param expect
     *            expected value
     * @param update
     *            new value
     * @return true if the current value matched the expected value
     */
    public boolean compareAndSet(final boolean expect, final boolean update) {
        // The lock is reentrant, so isSet, set and reset run within the same hold, and the check
        // and the change form one atomic step.
        synchronized (_lock) {
            if (expect != isSet()) {
                return false;
            }
            // When expect equals update, no latch is touched and true is still returned.
            if (update != expect) {
                if (update) {
                    set();
                } else {
                    reset();
                }
            }
            return true;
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
        // The token is bound to the latch that is current at the time of the call; later resets do
        // not affect tokens already handed out.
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
        return "Barrier set: " + isSet();
    }
}
