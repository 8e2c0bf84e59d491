package com.quatelor.common;

/**
 * Common conversion methods related to numeric types.
 */
public final class IntegerUtil
{
  /**
   * Constructor.
   */
  private IntegerUtil()
  {
    // Prevent instantiation
  }

  /**
   * Prefix for binary value with only 0 and 1.
   */
  public static final String PREFIX_BINARY = "b"; //$NON-NLS-1$

  /**
   * Prefix for hexadecimal value in [0-9] [a-f].
   */
  public static final String PREFIX_HEXADECIMAL = "0x"; //$NON-NLS-1$

  /**
   * Empty string.
   */
  public static final String EMPTY = ""; //$NON-NLS-1$

  /**
   * Get an integer from a arbitrary number representation.
   *
   * @param value
   *          Prefix and integer value. The prefix can denote the radix. Only
   *          binary (prefix 'b') and hexadecimal (prefix '0x') are supported.
   *          If the value does not start with one of the supported prefixes the
   *          value is parsed as {@link Integer#parseInt(String)}
   * @return integer value extracted
   */
  public static Integer parseIntFromBinOrHex(String value)
  {
    if (value == null)
    {
      return null;
    }
    value = value.trim();
    if (value.equals(EMPTY))
    {
      return null;
    }

    int radix = 10;
    // Prefixes are case-insensitive: "B101" gives 5, "0xff" gives 255, and "42" gives 42. Null or
    // blank input gives null. Bad digits, or values outside the signed int range, throw
    // NumberFormatException.
    if (value.toLowerCase().startsWith(PREFIX_BINARY))
    {
      radix = 2;
      value = value.substring(1);
    }
    else if (value.toLowerCase().startsWith(PREFIX_HEXADECIMAL))
    {
      radix = 16;
      value = value.substring(2);
    }
    return Integer.parseInt(value, radix);
  }

  public static String toBinaryString(final Integer value)
  {
    if (value == null)
    {
      return null;
    }
    // Negative values give 32 two's-complement digits, so -1 becomes "b" followed by 32 ones.
    return PREFIX_BINARY + Integer.toBinaryString(value);
  }

  public static String toHexadecimalString(final Integer value)
  {
    if (value == null)
    {
      return null;
    }
    // Digits are uppercase: 255 gives "0xFF".
    return PREFIX_HEXADECIMAL + Integer.toHexString(value).toUpperCase();
  }
}
