package com.quatelor.common;

/**
 * Unchecked replacement of an {@link InterruptedException}, thrown after the interrupt flag of
 * the current thread has been restored.
 */
public class ThreadInterruptedException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  /**
   * @param cause
   *          the interruption that ended the wait
   */
  public ThreadInterruptedException(final InterruptedException cause)
  {
    super(cause);
  }

  /**
   * Restore the interrupt flag of the current thread and throw a
   * {@link ThreadInterruptedException} caused by the given interruption.
   *
   * @param ex
   *          the caught interruption
   */
  public static void interruptAndThrow(final InterruptedException ex)
  {
    Thread.currentThread().interrupt();
    throw new ThreadInterruptedException(ex);
  }
}
