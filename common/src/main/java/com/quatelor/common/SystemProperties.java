package com.quatelor.common;

/**
 * Queries of the system properties of the running JVM.
 */
public final class SystemProperties
{
  /**
   * Hidden constructor.
   */
  private SystemProperties()
  {
    // Hidden
  }

  /**
   * @return true if the os.name property names Windows
   */
  public static boolean isWindows()
  {
    return System.getProperty("os.name").toLowerCase().contains("windows");
  }
}
