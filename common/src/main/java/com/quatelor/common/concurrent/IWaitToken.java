package com.quatelor.common.concurrent;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Token to wait on until an event has happened.
 */
public interface IWaitToken {
    /**
     * Wait until the event has happened.
     */
    void await();

    /**
     * Wait until the event has happened, at most the given time.
     * 
     * @param timeout
     *            maximum time to wait
     * @param unit
     *            unit of timeout
     * @throws TimeoutException
     *             if the event did not happen in time
     */
    void await(long timeout, TimeUnit unit) throws TimeoutException;

    /** @return true iff the event has happened */
    boolean isFinished();
}
