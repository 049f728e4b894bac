/*
 * Checks `SemanticVersion`: parsing "major.minor.patch", ordering by numeric components, equality
 * with the three-number constructor, and the compatibility rule.
 */
package com.lanvebex.rdf.modifications.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class SemanticVersionTest {

	@Test
	void versionsParseAndOrderByMajorMinorPatch() {
		// As text "1.10.0" would sort before "1.2.3", so the expected order proves each part is
		// compared as a number, with 10 above 2.
		List<String> sorted = Stream.of("2.0.0", "1.10.0", "1.2.10", "1.2.3").map(SemanticVersion::new).sorted()
				.map(SemanticVersion::toString).collect(Collectors.toList());

		assertEquals(List.of("1.2.3", "1.2.10", "1.10.0", "2.0.0"), sorted);
		assertEquals(new SemanticVersion(1, 2, 3), new SemanticVersion("1.2.3"));
		assertEquals("1.2.3", new SemanticVersion(1, 2, 3).toString());
		// A non-numeric part gives `NumberFormatException`, and only two parts gives
		// `NoSuchElementException`, so all three are required.
		assertThrows(NumberFormatException.class, () -> new SemanticVersion("1.x.0"));
		assertThrows(NoSuchElementException.class, () -> new SemanticVersion("1.2"));
	}

	@Test
	void compatibleWithSameMajorAndNoOlderMinor() {
		SemanticVersion current = new SemanticVersion(2, 2, 0);

		// Compatible means the same major and a minor at least the current one. With current
		// 2.2.0, 2.2.7 and 2.3.0 pass, 2.1.9 fails, and majors 3 and 1 both fail.
		assertTrue(current.isCompatibleWith(new SemanticVersion(2, 2, 7)));
		assertTrue(current.isCompatibleWith(new SemanticVersion(2, 3, 0)));
		assertFalse(current.isCompatibleWith(new SemanticVersion(2, 1, 9)));
		assertFalse(current.isCompatibleWith(new SemanticVersion(3, 2, 0)));
		assertFalse(current.isCompatibleWith(new SemanticVersion(1, 2, 0)));
	}
}
