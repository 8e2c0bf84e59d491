/*
 * Pins down how InterfaceVersion parses dotted strings, orders versions numerically field by
 * field, and decides whether an available version satisfies a required one.
 */
package com.quatelor.common.versioning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InterfaceVersionTest
{
	@Test
	void parsesComparesAndChecksCompatibility()
	{
		InterfaceVersion v = InterfaceVersion.parse("2.3.6");
		assertEquals(2, v.getReleaseVersion());
		assertEquals(3, v.getVersion());
		assertEquals(6, v.getSubversion());
		assertEquals("2.3.6", v.toString());

		// Receiver 2.3.6 accepts required 2.3.5 and 2.3.6 but not 2.3.7, so a higher subversion
		// meets a lower requirement.
		assertTrue(v.isCompatible(InterfaceVersion.parse("2.3.5")));
		assertTrue(v.isCompatible(InterfaceVersion.parse("2.3.6")));
		assertFalse(v.isCompatible(InterfaceVersion.parse("2.3.7")));
		// A lower version or release on the receiver fails even when the subversions are equal.
		assertFalse(InterfaceVersion.parse("2.2.5").isCompatible(InterfaceVersion.parse("2.3.5")));
		assertFalse(InterfaceVersion.parse("1.3.5").isCompatible(InterfaceVersion.parse("2.3.5")));
		assertThrows(IllegalArgumentException.class, () -> v.isCompatible(null));

		// Fields compare as numbers, so 3 < 10 puts 2.3.6 before 2.10.0, which a string comparison
		// would not.
		assertTrue(v.compareTo(InterfaceVersion.parse("2.10.0")) < 0);
		assertTrue(v.compareTo(InterfaceVersion.parse("2.3.5")) > 0);
		assertEquals(0, v.compareTo(InterfaceVersion.parse("2.3.6")));
		assertEquals(v, InterfaceVersion.parse("2.3.6"));
		assertEquals(v.hashCode(), InterfaceVersion.parse("2.3.6").hashCode());
		assertNotEquals(v, InterfaceVersion.parse("2.3.7"));
	}

	@Test
	void parseRules()
	{
		// With two fields, the release is 0 and the two fields become version and subversion.
		InterfaceVersion twoFields = InterfaceVersion.parse("3.5");
		assertEquals(0, twoFields.getReleaseVersion());
		assertEquals(3, twoFields.getVersion());
		assertEquals(5, twoFields.getSubversion());
		// A fourth field is ignored.
		assertEquals(InterfaceVersion.parse("1.2.3"), InterfaceVersion.parse("1.2.3.4"));

		// A single field, a negative number and a non-digit field are each rejected.
		assertThrows(IllegalArgumentException.class, () -> InterfaceVersion.parse("7"));
		assertThrows(IllegalArgumentException.class, () -> InterfaceVersion.parse("1.-2.3"));
		assertThrows(IllegalArgumentException.class, () -> InterfaceVersion.parse("1.b.3"));
	}
}
