/*
 * Checks the `Json` helper: round trips of a plain object through strings, bytes, streams and
 * files, reads into generic types, and failures reported as `Json.JsonException`. The round trips
 * compare field by field through `assertItem`, because `Item` does not define `equals`.
 */
package com.lanvebex.rdf.modifications.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonTest {

	/**
	 * Private fields with no accessors or constructor, so `Json` must read and write fields
	 * directly; the expected JSON lists them in declaration order.
	 */
	static class Item {
		private String name;
		private List<Integer> values;
	}

	private static Item item(String name, Integer... values) {
		Item item = new Item();
		item.name = name;
		item.values = List.of(values);
		return item;
	}

	private static void assertItem(Item expected, Item actual) {
		assertEquals(expected.name, actual.name);
		assertEquals(expected.values, actual.values);
	}

	@Test
	void objectsRoundTripThroughStringsBytesStreamsAndFiles(@TempDir Path folder) throws Exception {
		Item item = item("a", 1, 2);
		assertEquals("{\"name\":\"a\",\"values\":[1,2]}", Json.toJson(item));

		assertItem(item, Json.fromJson(Json.toJson(item), Item.class));
		assertItem(item, Json.fromJson(Json.toJsonBytes(item), Item.class));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Json.toJson(out, item);
		assertItem(item, Json.fromJson(new ByteArrayInputStream(out.toByteArray()), Item.class));
		Path file = folder.resolve("item.json");
		Json.toJson(file, item);
		assertItem(item, Json.fromJson(file, Item.class));
	}

	@Test
	void genericTypesKeepTheirElementType() throws Exception {
		// The anonymous `GenericType` subclass keeps `List<Item>` at run time so elements become
		// `Item`s, and the unknown "extra" field is ignored rather than refused.
		List<Item> items = Json.fromJson("[{\"name\":\"x\",\"values\":[3],\"extra\":true}]", new GenericType<List<Item>>() {});
		assertItem(item("x", 3), items.get(0));

		// `convertValue` turns plain maps into typed objects without going through text, even when
		// a field such as "values" is absent.
		Map<String, List<Item>> byKey = Json.convertValue(Map.of("k", List.of(Map.of("name", "y"))),
				new GenericType<Map<String, List<Item>>>() {});
		assertEquals("y", byKey.get("k").get(0).name);
	}

	@Test
	void invalidDocumentIsAJsonException() {
		// A truncated document and a string where a list is expected both surface as
		// `JsonException`.
		assertThrows(Json.JsonException.class, () -> Json.fromJson("{\"name\":", Item.class));
		assertThrows(Json.JsonException.class, () -> Json.fromJson("{\"values\":\"x\"}".getBytes(), Item.class));
	}
}
