package com.quatelor.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <b>Thread</b> factory giving its threads a common name prefix followed by a running number
 * starting at 1. The threads belong to the thread group of the thread that created the factory
 * and get the given daemon flag, priority and uncaught exception handler.
 */
public class NamedThreadFactory implements ThreadFactory
{
  private final AtomicInteger _threadNumber = new AtomicInteger(1);
  private final ThreadGroup _threadGroup;
  private final String _namePrefix;
  private final boolean _daemon;
  private final int _threadPriority;
  private final Thread.UncaughtExceptionHandler _exceptionHandler;

  /**
   * @param threadFactoryName
   *          name of the factory, used as prefix of the thread names
   * @param daemon
   *          whether the created threads are daemon threads
   * @param priority
   *          priority of the created threads
   * @param exceptionHandler
   *          handler for exceptions the created threads do not catch
   */
  public NamedThreadFactory(final String threadFactoryName, final boolean daemon,
      final int priority, final Thread.UncaughtExceptionHandler exceptionHandler)
  {
    _threadGroup = Thread.currentThread().getThreadGroup();
    _namePrefix = threadFactoryName + "-";
    _daemon = daemon;
    _threadPriority = priority;
    _exceptionHandler = exceptionHandler;
  }

  /**
   * Threads of normal priority whose uncaught exceptions go to an
   * {@link UnhandledExceptionHandler}.
   *
   * @param threadFactoryName
   *          name of the factory, used as prefix of the thread names
   * @param daemon
   *          whether the created threads are daemon threads
   */
  public NamedThreadFactory(final String threadFactoryName, final boolean daemon)
  {
    this(threadFactoryName, daemon, Thread.NORM_PRIORITY, new UnhandledExceptionHandler());
  }

  @Override
  public Thread newThread(final Runnable r)
  {
    final Thread thread = new Thread(_threadGroup, r, _namePrefix + _threadNumber.getAndIncrement());
    thread.setUncaughtExceptionHandler(_exceptionHandler);
    thread.setDaemon(_daemon);
    thread.setPriority(_threadPriority);
    return thread;
  }

  protected ThreadGroup getThreadGroup()
  {
    return _threadGroup;
  }

  protected String getNamePrefix()
  {
    return _namePrefix;
  }

  protected Thread.UncaughtExceptionHandler getExceptionHandler()
  {
    return _exceptionHandler;
  }

  protected boolean isDaemon()
  {
    return _daemon;
  }

  protected int getThreadPriority()
  {
    return _threadPriority;
  }
}
