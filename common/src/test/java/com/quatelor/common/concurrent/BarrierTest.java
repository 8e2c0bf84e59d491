/*
 * Tests the concurrent barriers. SetResetBarrier hands out wait tokens that finish when the
 * barrier next becomes set or reset. CountDownBarrier counts as set while its count is above zero.
 * EventLatch waits throw ThreadInterruptedException while keeping the thread's interrupt flag.
 */
package com.quatelor.common.concurrent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

import com.quatelor.common.ThreadInterruptedException;

class BarrierTest {

    @Test
    void setResetBarrierReleasesWaiters() throws Exception {
        final SetResetBarrier barrier = new SetResetBarrier();
        // The token is taken before another thread sets the barrier, and await returns once the
        // set happens.
        final IWaitToken setToken = barrier.getSetToken();
        final Thread setter = new Thread(barrier::set);
        setter.start();
        setToken.await(5, TimeUnit.SECONDS);
        assertTrue(setToken.isFinished());
        assertTrue(barrier.isSet());
        setter.join(5000);

        final IWaitToken resetToken = barrier.getResetToken();
        // The timed await gives TimeoutException while the barrier stays set.
        assertThrows(TimeoutException.class, () -> resetToken.await(20, TimeUnit.MILLISECONDS));
        // compareAndSet changes the state only when the current value equals the expected one;
        // true-to-false then acts as a reset and finishes the pending reset token.
        assertFalse(barrier.compareAndSet(false, true));
        assertTrue(barrier.compareAndSet(true, false));
        assertTrue(resetToken.isFinished());
        assertFalse(barrier.isSet());
        // A set token taken after the reset is fresh and unfinished.
        assertFalse(barrier.getSetToken().isFinished());
        assertTrue(new SetResetBarrier(true).isSet());
    }

    @Test
    void repeatedSetOrResetKeepsPendingTokens() {
        final SetResetBarrier barrier = new SetResetBarrier(true);
        // The reset token is taken while the barrier is already set. After a redundant set and
        // then a reset, it is finished; the same check follows for a set token.
        final IWaitToken resetToken = barrier.getResetToken();
        barrier.set();
        barrier.reset();
        assertTrue(resetToken.isFinished());
        final IWaitToken setToken = barrier.getSetToken();
        barrier.reset();
        barrier.set();
        assertTrue(setToken.isFinished());
    }

    @Test
    void countDownBarrierIsSetWhileCountAboveZero() throws Exception {
        final CountDownBarrier barrier = new CountDownBarrier();
        // countDown at zero stays at zero. The count then goes 0, 1, 2, 1, so the barrier is still
        // set and the reset token still pending until the next countDown reaches 0.
        barrier.countDown();
        assertFalse(barrier.isSet());
        barrier.countUp();
        barrier.countUp();
        final IWaitToken resetToken = barrier.getResetToken();
        barrier.countDown();
        assertTrue(barrier.isSet());
        assertFalse(resetToken.isFinished());
        barrier.countDown();
        resetToken.await(5, TimeUnit.SECONDS);
        assertFalse(barrier.isSet());
        barrier.countUp();
        assertTrue(barrier.isSet());
        // A starting count of 2 means the barrier begins set, so a new set token is already
        // finished.
        assertTrue(new CountDownBarrier(2).getSetToken().isFinished());
    }

    @Test
    void interruptedWaitThrowsAndKeepsTheFlag() {
        final EventLatch latch = new EventLatch();
        // With the flag raised beforehand, both await forms throw. Thread.interrupted checks that
        // the flag survived and clears it for the next step.
        Thread.currentThread().interrupt();
        assertThrows(ThreadInterruptedException.class, () -> latch.getWaitToken().await());
        assertTrue(Thread.interrupted());
        Thread.currentThread().interrupt();
        assertThrows(ThreadInterruptedException.class,
                () -> latch.getWaitToken().await(5, TimeUnit.SECONDS));
        assertTrue(Thread.interrupted());
        // Once fired, await returns immediately and the latch reports fired.
        latch.fire();
        latch.getWaitToken().await();
        assertTrue(latch.isFired());
    }
}
