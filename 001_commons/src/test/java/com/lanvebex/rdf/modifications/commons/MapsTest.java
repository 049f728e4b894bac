/*
 * Checks the `Maps` builders. The default builder yields a map that can still be changed.
 * `unmodifiable()` seals the result whether it is called before or after the puts. `typedBuilder`
 * takes the map supplier, so a `TreeMap` keeps its keys sorted.
 */
package com.lanvebex.rdf.modifications.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class MapsTest {

	@Test
	void buildersFillModifiableOrUnmodifiableMaps() {
		Map<String, Integer> modifiable = Maps.builder().put("a", 1).put("b", 2).build();
		modifiable.put("c", 3);
		assertEquals(Map.of("a", 1, "b", 2, "c", 3), modifiable);

		Map<String, Integer> sealed = Maps.builder().unmodifiable().put("a", 1).build();
		assertThrows(UnsupportedOperationException.class, () -> sealed.put("b", 2));
		assertEquals(Map.of(), Maps.builder().unmodifiable().build());

		// `unmodifiable()` comes after the puts here and still seals the map; the `TreeMap` puts
		// "a" before "z" although "z" was added first.
		Map<String, Integer> typed = Maps.<String, Integer>typedBuilder(TreeMap::new).put("z", 26).put("a", 1).unmodifiable().build();
		assertEquals("a", typed.keySet().iterator().next());
		assertThrows(UnsupportedOperationException.class, () -> typed.put("b", 2));
	}
}
