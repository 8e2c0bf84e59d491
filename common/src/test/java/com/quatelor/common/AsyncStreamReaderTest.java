/*
 * Runs a shell command whose output has blank lines and checks the text and thread name the reader
 * collects from it.
 */
package com.quatelor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class AsyncStreamReaderTest
{
  @Test
  void capturesProcessOutputWithoutBlankLines() throws Exception
  {
    final Process process = new ProcessBuilder("sh", "-c", "printf 'first\\n\\n   \\nsecond'").start();
    final AsyncStreamReader reader = new AsyncStreamReader(process.getInputStream(), "stdout");
    reader.start();
    reader.join(10000);
    assertFalse(reader.isAlive());
    // Empty and whitespace-only lines are dropped, and each kept line ends in a newline, even
    // 'second', which had none.
    assertEquals("first\nsecond\n", reader.bufferedStream());
    assertEquals("stdout StreamThread", reader.getName());
  }
}
