/*
 * Checks `Environment`'s layered lookup: user-set values win over system properties, which win
 * over environment variables, which win over the defaults. `isolated` installs a `Properties` and
 * a `Map` owned by the test in place of the JVM's system properties and the process environment.
 * Tests can therefore add a level partway through and see the result change, without the real
 * machine affecting anything. Further tests cover typed conversion, key objects with built-in
 * defaults and on/off flags, `${}` substitution including header lookups, loading a properties
 * file, and listing names across every level.
 */
package com.lanvebex.rdf.modifications.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvironmentTest {

	/**
	 * JUnit creates a new test instance per method by default, so these two levels start empty in
	 * every test.
	 */
	private final Properties system = new Properties();
	private final Map<String, String> variables = new HashMap<>();

	private Environment isolated(Properties defaults) {
		Environment environment = new Environment(defaults);
		environment.setSystemProperties(system);
		environment.setEnv(variables);
		return environment;
	}

	@Test
	void lookupGoesUserThenSystemThenEnvironmentThenDefaults() {
		Properties defaults = new Properties();
		defaults.setProperty("a.b", "default");
		Environment environment = isolated(defaults);

		assertEquals("default", environment.getProperty("a.b"));
		// Environment variables are looked up with dots turned into underscores, so "a.b" finds
		// "a_b"; each level added here hides the ones below it.
		variables.put("a_b", "environment");
		assertEquals("environment", environment.getProperty("a.b"));
		system.setProperty("a.b", "system");
		assertEquals("system", environment.getProperty("a.b"));
		environment.setProperty("a.b", "user");
		assertEquals("user", environment.getProperty("a.b"));
		// A key missing from every level gives null rather than an exception.
		assertNull(environment.getProperty("c"));
	}

	@Test
	void typedValuesAreConvertedOrRefused() {
		Environment environment = isolated(null);
		environment.setProperty("number", 42);
		environment.setProperty("status", "STARTED");

		// The stored Integer 42 comes back as is, the string "STARTED" is converted to the enum
		// constant, and a missing key with a typed default returns that default, 7L.
		assertEquals(42, environment.getProperty("number", Integer.class));
		assertEquals(StandardServiceStatus.STARTED, environment.getProperty("status", StandardServiceStatus.class));
		assertEquals(7L, environment.getProperty("missing", 7L));
		// Conversions that cannot work throw: "STARTED" cannot become an Integer and 42 names no
		// enum constant.
		assertThrows(RuntimeException.class, () -> environment.getProperty("status", Integer.class));
		assertThrows(RuntimeException.class, () -> environment.getProperty("number", StandardServiceStatus.class));
		RuntimeException noConstructor = assertThrows(RuntimeException.class, () -> environment.getProperty("number", Object.class));
		// Asking for `Object` fails with a `RuntimeException` whose cause is a
		// `NoSuchMethodException`.
		assertInstanceOf(NoSuchMethodException.class, noConstructor.getCause());
	}

	@Test
	void keysWithDefaultAndActivation() {
		Environment environment = isolated(null);

		// Key constants carry their own default: the events topic is "searchIndexEvent" and
		// transaction packing is on while nothing is set.
		assertEquals("searchIndexEvent", environment.getProperty(RDFModificationsProperties.KAFKA_EVENTS_TOPIC));
		assertTrue(environment.isActivated(RDFModificationsProperties.PACK_TRANSACTIONS));
		environment.setProperty(RDFModificationsProperties.PROPERTY_KAFKA_EVENTS_TOPIC, "otherTopic");
		// Setting the matching `PROPERTY_` name overrides the key's default, and "no" switches the
		// flag off.
		environment.setProperty(RDFModificationsProperties.PROPERTY_PACK_TRANSACTIONS, "no");
		assertEquals("otherTopic", environment.getProperty(RDFModificationsProperties.KAFKA_EVENTS_TOPIC));
		assertFalse(environment.isActivated(RDFModificationsProperties.PACK_TRANSACTIONS));

		// "1", "TRUE" in upper case and "yes" all count as on, even with a default of false.
		for (String yes : List.of("1", "TRUE", "yes")) {
			environment.setProperty("flag", yes);
			assertTrue(environment.isActivated("flag", false), yes);
		}
		// "on" is not among the accepted words, and an explicit value beats a default of true.
		environment.setProperty("flag", "on");
		assertFalse(environment.isActivated("flag", true));
		// An unset flag falls back to false with the one-argument form and to the given default
		// otherwise.
		assertFalse(environment.isActivated("unset"));
		assertTrue(environment.isActivated("unset", true));
	}

	@Test
	void variablesAndHeadersAreReplaced() {
		Environment environment = isolated(null);
		environment.setProperty("name", "world");

		// Only a complete `${name}` with a known name is replaced. Unknown names, a `$` without a
		// brace and an unclosed `${name` stay as written.
		assertEquals("hello world, ${unknown} costs $5 ${name",
				environment.replaceVariables("hello ${name}, ${unknown} costs $5 ${name"));
		Map<String, String> headers = Map.of("Host", "example.org:8080", "Origin-Host", "plain.org");
		// The `h:` prefix reads the header map, ignoring case ("host" finds "Host"). `.host` and
		// `.port` split "example.org:8080". A value without a port, like "plain.org", comes back
		// whole for `.port`, and an absent header stays literal.
		assertEquals("example.org:8080 example.org 8080 plain.org ${h:absent}", environment.replaceVariables(
				"${h:host} ${h:host.host} ${h:host.port} ${h:origin-host.port} ${h:absent}", headers));
	}

	@Test
	void propertiesFileFillsTheUserLevel(@TempDir Path folder) throws IOException {
		Path file = Files.writeString(folder.resolve("app.properties"), "from.file=yes\n");

		// Values read from the file are returned by `getProperty`.
		Environment environment = Environment.loadFromPropertiesFile(file.toString());
		assertEquals("yes", environment.getProperty("from.file"));
		// A missing file throws `IOException` instead of giving an empty `Environment`.
		assertThrows(IOException.class, () -> Environment.loadFromPropertiesFile(folder.resolve("missing").toString()));
	}

	@Test
	void propertyNamesComeFromEveryLevel() {
		Properties defaults = new Properties();
		defaults.setProperty("from.default", "d");
		Environment environment = isolated(defaults);
		environment.setProperty("from.user", "u");
		system.setProperty("from.system", "s");
		variables.put("from_environment", "e");

		// The list is compared as a whole, so order matters: defaults, user, system, then
		// environment. Environment names come back with underscores turned into dots.
		assertEquals(List.of("from.default", "from.user", "from.system", "from.environment"),
				Collections.list(environment.getPropertyNames()));
	}
}
