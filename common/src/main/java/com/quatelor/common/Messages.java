package com.quatelor.common;

import java.util.ResourceBundle;

/**
 * Externalised messages of this package, read from com/quatelor/common/messages.properties.
 */
public final class Messages
{
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle("com.quatelor.common.messages"); //$NON-NLS-1$

  /**
   * Hidden constructor.
   */
  private Messages()
  {
    // Hidden
  }

  /**
   * @param key
   *          key of the message
   * @return the message stored under the key
   */
  public static String getString(final String key)
  {
    return RESOURCE_BUNDLE.getString(key);
  }
}
