package com.quatelor.common;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small helpers used throughout the library.
 */
public final class CommonUtil
{
  private static final Logger LOG = LoggerFactory.getLogger(CommonUtil.class);

  /**
   * Hidden constructor.
   */
  private CommonUtil()
  {
    // Hidden
  }

  /**
   * Close the given resource if it is not null. An IOException on closing is logged and
   * swallowed.
   *
   * @param closeable
   *          resource to close, may be null
   */
  public static void close(final Closeable closeable)
  {
    if (closeable == null)
    {
      return;
    }
    try
    {
      closeable.close();
    }
    catch (final IOException e)
    {
      LOG.info("Discarding exception on close", e);
    }
  }

  /**
   * Null-safe equality.
   *
   * @return true if both are null or a equals b
   */
  public static boolean objectEquals(final Object a, final Object b)
  {
    return (a == null) ? (b == null) : a.equals(b);
  }
}
