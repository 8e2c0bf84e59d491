package com.quatelor.common;

/**
 * Receives progress messages of long running file operations.
 */
public interface IProgressListener
{
  /**
   * @param message
   *          describes the step that is about to be done
   */
  void workingOn(String message);

  /**
   * @param message
   *          describes the step that has been done
   */
  void succeededOn(String message);
}
