/*
 * Checks TimeStamp's seconds-plus-nanoseconds conversions. Milliseconds truncate the nanosecond
 * part, so 2 s and 500999999 ns give 2500 ms. The int-array form handles a negative seconds value
 * differently from a positive one.
 */
package com.quatelor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeStampTest
{
  @Test
  void convertsAsWritten()
  {
    final TimeStamp stamp = new TimeStamp(2, 500999999);
    assertEquals(2500L, stamp.toMillis());
    assertEquals(2500999999L, stamp.toNanos());
    assertEquals(2500L, TimeStamp.toMillis(2, 500999999));
    assertEquals(2500999999L, TimeStamp.toNanos(2, 500999999));
  }

  @Test
  void intArrayFormShiftsNegativeSeconds()
  {
    // For {-1, 1000000} the expected millis are -2999, i.e. -3000 plus the 1 ms from the
    // nanoseconds, so -1 seconds becomes -3 seconds here. {1, 1000000} gives a plain 1001.
    assertEquals(-3000L + 1, new TimeStamp(new int[] { -1, 1000000 }).toMillis());
    assertEquals(-3000L + 1, TimeStamp.toMillis(new int[] { -1, 1000000 }));
    assertEquals(-3000000000L + 1000000, new TimeStamp(new int[] { -1, 1000000 }).toNanos());
    assertEquals(1001L, TimeStamp.toMillis(new int[] { 1, 1000000 }));
  }
}
