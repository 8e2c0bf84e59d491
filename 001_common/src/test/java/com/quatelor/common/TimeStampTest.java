package com.quatelor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeStampTest
{
  @Test
  void convertsAsWritten()
  {
    final TimeStamp stamp = new TimeStamp(2, 500999);
    assertEquals(2000500L, stamp.toMillis());
    assertEquals(2000500999L, stamp.toNanos());
    assertEquals(2000500L, TimeStamp.toMillis(2, 500999));
    assertEquals(2000500999L, TimeStamp.toNanos(2, 500999));
  }

  @Test
  void intArrayFormShiftsNegativeSeconds()
  {
    assertEquals(-3000000L + 1, new TimeStamp(new int[] { -1, 1000 }).toMillis());
    assertEquals(-3000000L + 1, TimeStamp.toMillis(new int[] { -1, 1000 }));
    assertEquals(-3000000000L + 1000, new TimeStamp(new int[] { -1, 1000 }).toNanos());
    assertEquals(1000001L, TimeStamp.toMillis(new int[] { 1, 1000 }));
  }
}
