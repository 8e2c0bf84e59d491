/*
 * Tests params.ParameterSet. A builder collects IParameter instances keyed by their concrete
 * class, and a later add of the same class replaces the earlier one. Lookups by class come in
 * required forms that throw and optional forms that give null or a default. combine merges sets,
 * keeping the first set's parameter for each class.
 */
package com.quatelor.common.params;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class ParameterSetTest {

	/**
	 * A plain value holder. Speed and Label subclass it only to give each value its own class key.
	 */
	static class Param<V> implements IParameter<V> {
		private final V _value;

		Param(V value) {
			_value = value;
		}

		@Override
		public V value() {
			return _value;
		}
	}

	static final class Speed extends Param<Integer> {
		Speed(Integer value) {
			super(value);
		}
	}

	static final class Label extends Param<String> {
		Label(String value) {
			super(value);
		}
	}

	@Test
	void buildsAndLooksUpTypedParameters() {
		Speed speed = new Speed(3);
		// The second Speed replaces the first, leaving one parameter with value 3.
		ParameterSet set = ParameterSet.builder().name("motion").add(new Speed(1)).add(speed).build();
		assertEquals("motion", set.name());
		assertEquals(1, set.paramCount());
		assertEquals(Integer.valueOf(3), set.requiredValue(Speed.class));
		assertSame(speed, set.requiredParameter(Speed.class));
		assertSame(speed, set.optionalParameter(Speed.class));
		assertTrue(set.contains(Speed.class));

		assertFalse(set.contains(Label.class));
		assertNull(set.optionalParameter(Label.class));
		assertEquals("none", set.optionalValue(Label.class, "none"));
		assertThrows(NoSuchElementException.class, () -> set.requiredParameter(Label.class));
		assertThrows(NoSuchElementException.class, () -> set.requiredValue(Label.class));
		assertTrue(ParameterSet.builder().build().isEmpty());

		Iterator<IParameter<?>> it = set.iterator();
		assertSame(speed, it.next());
		// The iterator does not allow removal.
		assertThrows(UnsupportedOperationException.class, it::remove);
	}

	@Test
	void combineKeepsTheEarlierSetsParameters() {
		ParameterSet primary = ParameterSet.builder().name("primary").add(new Speed(1)).build();
		ParameterSet second = ParameterSet.builder().add(new Speed(2)).add(new Label("b")).build();
		ParameterSet third = ParameterSet.builder().add(new Label("c")).build();

		// Null sets are skipped and the name comes from the first set. Speed is 1 from primary
		// rather than 2 from second, and Label is "b" from second rather than "c" from third.
		ParameterSet combined = ParameterSet.combine(primary, null, second, third);
		assertEquals("primary", combined.name());
		assertEquals(Integer.valueOf(1), combined.requiredValue(Speed.class));
		assertEquals("b", combined.requiredValue(Label.class));

		// The instance form puts the receiver first: third's Label "c" wins, Speed 2 comes from
		// second, for 2 parameters.
		IParameterSet other = third.combine(second);
		assertEquals("c", other.requiredValue(Label.class));
		assertEquals(Integer.valueOf(2), other.requiredValue(Speed.class));
		assertEquals(2, other.paramCount());
		// Building from an existing set yields a set equal to it.
		assertEquals(combined, ParameterSet.builder(combined).build());
	}
}
