/*
 * Tests the two uncaught-exception handlers by letting real threads die with chosen exceptions.
 * The log handler must record an executor death by its message alone and any other failure with
 * the thread name and cause. The unhandled handler must stay silent for ThreadDeath and
 * IllegalMonitorStateException and report anything else on System.err.
 */
package com.quatelor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.quatelor.common.exceptions.ExecutorDeathException;

class ExceptionHandlerTest
{
  /**
   * The handler runs in the dying thread before that thread ends, so its output exists once join
   * returns; the 5 second bound keeps a stuck thread from hanging the test.
   */
  private static void runAndDie(final String name, final Runnable body,
      final Thread.UncaughtExceptionHandler handler) throws InterruptedException
  {
    final Thread thread = new Thread(body, name);
    thread.setUncaughtExceptionHandler(handler);
    thread.start();
    thread.join(5000);
  }

  @Test
  void logHandlerLogsExecutorDeathByMessageOnly() throws InterruptedException
  {
    final Logger logger = Logger.getAnonymousLogger();
    // Keeps the records off the console, so they reach only the list below.
    logger.setUseParentHandlers(false);
    final List<LogRecord> records = new ArrayList<LogRecord>();
    logger.addHandler(new Handler()
    {
      @Override
      public void publish(final LogRecord record)
      {
        records.add(record);
      }

      @Override
      public void flush()
      {
      }

      @Override
      public void close()
      {
      }
    });
    final UncaughtExceptionLogHandler handler = new UncaughtExceptionLogHandler(logger);
    runAndDie("executor", () -> {
      throw new ExecutorDeathException("executor ended");
    }, handler);
    final RuntimeException boom = new IllegalStateException("boom");
    runAndDie("worker", () -> {
      throw boom;
    }, handler);

    // There is one record per thread, in start order, because each thread is joined before the
    // next one starts. The executor death carries no throwable, while the other failure reads
    // 'Thread <name>: <message>' and keeps the cause.
    assertEquals(2, records.size());
    assertEquals(Level.SEVERE, records.get(0).getLevel());
    assertEquals("executor ended", records.get(0).getMessage());
    assertNull(records.get(0).getThrown());
    assertEquals("Thread worker: boom", records.get(1).getMessage());
    assertSame(boom, records.get(1).getThrown());
  }

  @Test
  @SuppressWarnings("removal")
  void unhandledHandlerSkipsThreadDeathAndMonitorState() throws InterruptedException
  {
    final PrintStream err = System.err;
    final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    // Captures stderr with autoflush; the finally block puts the original stream back even if a
    // thread body throws.
    System.setErr(new PrintStream(captured, true));
    try
    {
      final UnhandledExceptionHandler handler = new UnhandledExceptionHandler();
      runAndDie("quietDeath", () -> {
        throw new ThreadDeath();
      }, handler);
      runAndDie("quietMonitor", () -> {
        throw new IllegalMonitorStateException();
      }, handler);
      runAndDie("loud", () -> {
        throw new IllegalStateException("boom");
      }, handler);
    }
    finally
    {
      System.setErr(err);
    }
    final String log = captured.toString();
    assertTrue(log.contains("Uncaught exception in loud"), log);
    // Both silent threads have 'quiet' in their names, so any output for them would show up here.
    assertFalse(log.contains("quiet"), log);
  }
}
