/*
 * Adapts a CountDownLatch to IWaitToken so callers can block until its count reaches zero, wait
 * with a time limit, or poll; an interrupt during either wait is handed to
 * ThreadInterruptedException.interruptAndThrow instead of being declared.
 */
package com.quatelor.common.concurrent;

import com.quatelor.common.ThreadInterruptedException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Implementation of {@link IWaitToken} which is backed by a CountDownLatch.
 */
public final class CountDownLatchWaitToken implements IWaitToken {
    /** latch wrapped by this token */
    private final CountDownLatch _latch;

    /**
     * Ctor.
     * 
     * @param latch
     *            latch to wait on
     */
    public CountDownLatchWaitToken(final CountDownLatch latch) {
        // Rejecting null here makes the failure show at construction rather than at the first
        // wait.
        if (latch == null) {
            throw new NullPointerException("latch is null");
        }
        _latch = latch;
    }

    @Override
    public void await() {
        try {
            _latch.await();
        } catch (final InterruptedException ex) {
            ThreadInterruptedException.interruptAndThrow(ex);
        }
    }

    @Override
    public void await(final long timeout, final TimeUnit unit) throws TimeoutException {
        try {
            // A false result means the time ran out before the count hit zero.
            if (!_latch.await(timeout, unit)) {
                throw new TimeoutException("timed out waiting for " + _latch);
            }
        } catch (final InterruptedException ex) {
            ThreadInterruptedException.interruptAndThrow(ex);
        }
    }

    @Override
    public boolean isFinished() {
        // A CountDownLatch count never rises again, so once true this stays true.
        return _latch.getCount() == 0;
    }

}
