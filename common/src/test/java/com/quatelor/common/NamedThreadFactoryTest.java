/*
 * Checks that NamedThreadFactory names threads as the prefix, a dash and a counter starting at 1.
 * It also applies the given daemon flag, priority and uncaught-exception handler. The two-argument
 * constructor falls back to NORM_PRIORITY and an UnhandledExceptionHandler.
 * NamedSingleThreadFactory's killCurrentThread is shown to end only its most recently created
 * thread.
 */
package com.quatelor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class NamedThreadFactoryTest
{
  /**
   * A no-op handler whose identity assertSame compares, proving the same instance reaches the
   * thread.
   */
  private static final Thread.UncaughtExceptionHandler HANDLER = (t, e) -> { };

  @Test
  void namesThreadsAndAppliesSettings()
  {
    final NamedThreadFactory factory = new NamedThreadFactory("worker", true, Thread.MIN_PRIORITY, HANDLER);
    final Thread first = factory.newThread(() -> { });
    final Thread second = factory.newThread(() -> { });
    assertEquals("worker-1", first.getName());
    assertEquals("worker-2", second.getName());
    assertTrue(first.isDaemon());
    assertEquals(Thread.MIN_PRIORITY, first.getPriority());
    assertSame(HANDLER, first.getUncaughtExceptionHandler());

    final Thread plain = new NamedThreadFactory("plain", false).newThread(() -> { });
    assertFalse(plain.isDaemon());
    assertEquals(Thread.NORM_PRIORITY, plain.getPriority());
    // Without an explicit handler, each thread gets an UnhandledExceptionHandler instance.
    assertTrue(plain.getUncaughtExceptionHandler() instanceof UnhandledExceptionHandler);
  }

  @Test
  void singleThreadFactoryKillsTheLastThread() throws InterruptedException
  {
    final NamedSingleThreadFactory factory = new NamedSingleThreadFactory("single", true,
        Thread.MAX_PRIORITY, new UnhandledExceptionHandler());
    // Both threads block on this latch, so the only way the last one can finish early is the kill.
    final CountDownLatch release = new CountDownLatch(1);
    final Runnable waiter = () -> {
      try
      {
        release.await();
      }
      catch (final InterruptedException e)
      {
        // Restores the interrupt flag that await cleared before the runnable returns.
        Thread.currentThread().interrupt();
      }
    };
    final Thread first = factory.newThread(waiter);
    final Thread last = factory.newThread(waiter);
    assertEquals("single-2", last.getName());
    assertEquals(Thread.MAX_PRIORITY, last.getPriority());
    assertTrue(last.isDaemon());
    first.start();
    last.start();

    // After the kill the last thread must end within the join timeout while the first still waits,
    // showing that only the newest thread is targeted.
    factory.killCurrentThread();
    last.join(5000);
    assertFalse(last.isAlive());
    assertTrue(first.isAlive());
    // Releases the surviving thread so it does not outlive the test.
    release.countDown();
    first.join(5000);
  }
}
