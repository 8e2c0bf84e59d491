package com.quatelor.common.concurrent;

import java.util.concurrent.CountDownLatch;

/**
 * Simple latch which can be fired once and monitored one or more times.
 */
public final class EventLatch {
    /** latch */
    private final CountDownLatch _latch;

    /** token */
    private final CountDownLatchWaitToken _token;

    /**
     * Ctor.
     */
    public EventLatch() {
        // With a count of one, the first fire releases all waiters and later fires do nothing. The
        // latch cannot be re-armed, so the barriers replace the whole EventLatch instead.
        _latch = new CountDownLatch(1);
        _token = new CountDownLatchWaitToken(_latch);
    }

    /**
     * Fire latch.
     */
    public void fire() {
        _latch.countDown();
    }

    /** @return wait token for event */
    public IWaitToken getWaitToken() {
        // The same token is returned every time, bound to this latch for its whole life.
        return _token;
    }

    /** @return true iff the event is currently fired */
    public boolean isFired() {
        return _latch.getCount() == 0;
    }
}
