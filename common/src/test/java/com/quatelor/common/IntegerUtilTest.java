/*
 * Checks IntegerUtil's text conversions. Parsing trims the input, then reads a "b"/"B" prefix as
 * binary, a "0x"/"0X" prefix as hexadecimal in either letter case, and anything else as decimal.
 * Formatting writes binary with a lowercase "b" prefix and hexadecimal as "0x" with uppercase
 * digits, and null formats to null.
 */
package com.quatelor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class IntegerUtilTest
{
  @Test
  void convertsBetweenTextFormsAndIntegers()
  {
    assertEquals(Integer.valueOf(5), IntegerUtil.parseIntFromBinOrHex(" B101 "));
    assertEquals(Integer.valueOf(255), IntegerUtil.parseIntFromBinOrHex("0XfF"));
    assertEquals(Integer.valueOf(42), IntegerUtil.parseIntFromBinOrHex("42"));
    assertEquals("b101", IntegerUtil.toBinaryString(5));
    assertEquals("0xFF", IntegerUtil.toHexadecimalString(255));
    assertNull(IntegerUtil.toBinaryString(null));
    assertNull(IntegerUtil.toHexadecimalString(null));
  }

  @Test
  void parseRules()
  {
    // Null or blank input gives null rather than an exception. A digit outside the chosen radix
    // throws NumberFormatException: '2' in binary, 'g' in hex, and the letter in "12a" read as
    // decimal.
    assertNull(IntegerUtil.parseIntFromBinOrHex(null));
    assertNull(IntegerUtil.parseIntFromBinOrHex("   "));
    assertThrows(NumberFormatException.class, () -> IntegerUtil.parseIntFromBinOrHex("b102"));
    assertThrows(NumberFormatException.class, () -> IntegerUtil.parseIntFromBinOrHex("0xfg"));
    assertThrows(NumberFormatException.class, () -> IntegerUtil.parseIntFromBinOrHex("12a"));
  }
}
