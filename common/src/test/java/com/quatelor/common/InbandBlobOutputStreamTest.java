/*
 * Checks how the stream splits written bytes into length-prefixed frames of at most the window
 * size, and how it rejects bad ranges and writes after close.
 */
package com.quatelor.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class InbandBlobOutputStreamTest
{
  @Test
  void framesSegmentsOfAtMostWindowSize() throws IOException
  {
    final ByteArrayOutputStream raw = new ByteArrayOutputStream();
    final InbandBlobOutputStream out = new InbandBlobOutputStream(raw, 4);
    out.write(1);
    out.write(new byte[] { 9, 2, 3, 4, 5, 9 }, 1, 5);
    out.flush();
    out.write(new byte[] { 7 });
    out.close();
    // Each frame is a 4-byte little-endian length followed by its data: 1,2,3,4 fill the window,
    // flush sends the leftover 5,9, and close sends 7 and then a zero-length frame.
    assertArrayEquals(new byte[] { 4, 0, 0, 0, 1, 2, 3, 4, 2, 0, 0, 0, 5, 9, 1, 0, 0, 0, 7, 0, 0, 0, 0 },
        raw.toByteArray());
    assertThrows(IOException.class, () -> out.write(1));
    assertThrows(IOException.class, () -> out.write(new byte[1], 0, 1));
  }

  @Test
  void rejectsRangesOutsideTheArray()
  {
    final InbandBlobOutputStream out = new InbandBlobOutputStream(new ByteArrayOutputStream(), 4);
    assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[2], -1, 1));
    assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[2], 0, -1));
    assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[2], 1, 2));
  }
}
