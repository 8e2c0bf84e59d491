package com.quatelor.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Specialized <b>Thread</b> factory which is reachable by a
 * {@link #killCurrentThread()} method. It keeps track of the last thread it
 * created.
 */
public class NamedSingleThreadFactory extends NamedThreadFactory
{
  private final AtomicInteger _threadNumber = new AtomicInteger(1);
  private Thread _currentThread;

  public NamedSingleThreadFactory(final String threadFactoryName, final boolean daemon,
      final int priority, final Thread.UncaughtExceptionHandler exceptionHandler)
  {
    super(threadFactoryName, daemon, priority, exceptionHandler);
  }

  @Override
  public Thread newThread(final Runnable r)
  {
    // Thread numbers start at 1, giving prefix+"1", prefix+"2" and so on.
    final Thread thread = new Thread(getThreadGroup(), r,
        getNamePrefix() + _threadNumber.getAndIncrement());

    thread.setUncaughtExceptionHandler(getExceptionHandler());
    if (thread.isDaemon() != isDaemon())
    {
      thread.setDaemon(isDaemon());
    }
    if (thread.getPriority() != getThreadPriority())
    {
      thread.setPriority(getThreadPriority());
    }

    // Remember the last created thread
    _currentThread = thread;

    return thread;
  }

  /**
   * Kill the last thread created by this factory.
   */
  public void killCurrentThread()
  {
    if ((_currentThread != null) && _currentThread.isAlive())
    {
      // Thread.stop() raises ThreadDeath asynchronously in the target thread, wherever it is
      // executing.
      _currentThread.stop();
    }
  }
}
