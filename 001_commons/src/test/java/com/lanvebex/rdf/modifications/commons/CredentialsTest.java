/*
 * Checks that the bus and Cassandra credential tools write a credentials file and that later
 * instances read it back. Each test points the tool's `main` at a file through a JVM system
 * property. It then reads the same file through an `Environment` whose user level holds that path.
 * The tests show that a later `main` run merges into the file instead of replacing it. They also
 * show that the password never appears as plain bytes, that `check` names the first missing key,
 * that a missing file leaves the defaults in place, and that a file too short for its seed is
 * refused.
 */
package com.lanvebex.rdf.modifications.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CredentialsTest {

	@TempDir
	Path folder;

	@AfterEach
	void clearPaths() {
		// `main` finds its file through these JVM-wide properties, so they are cleared after each
		// test to keep one test's path from being used by the next.
		System.clearProperty("rdf.modifications.bus.creds");
		System.clearProperty("rdf.modifications.cassandra.creds");
	}

	/**
	 * Puts the file path in the user level of a fresh `Environment`, so an instance reads the same
	 * file `main` wrote without depending on system properties.
	 */
	private Environment pointingAt(String property, Path file) {
		Environment environment = new Environment();
		environment.setProperty(property, file);
		return environment;
	}

	@Test
	void busToolWritesAnEncryptedFileThatALaterRunMergesInto() throws IOException {
		Path file = folder.resolve("bus.creds");
		System.setProperty("rdf.modifications.bus.creds", file.toString());

		// The second run supplies only the topic, yet all four values are read back afterwards, so
		// `main` merges new options into the existing file.
		BusCredentials.main(new String[] { "-user", "alice", "-password", "secret", "-broker", "tcp://localhost:61616" });
		BusCredentials.main(new String[] { "-topic", "Topic.Test" });

		// ISO-8859-1 maps every byte to one character, so the whole file decodes without error and
		// the search for "secret" covers every byte.
		assertFalse(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("secret"));
		BusCredentials credentials = new BusCredentials(pointingAt("rdf.modifications.bus.creds", file));
		credentials.load();
		credentials.check();
		assertEquals("alice", credentials.getUser());
		assertEquals("secret", credentials.getPassword());
		assertEquals("tcp://localhost:61616", credentials.getBroker());
		assertEquals("Topic.Test", credentials.getTopic());
	}

	@Test
	void cassandraToolMergesAndCheckNamesTheMissingValue() throws IOException {
		Path file = folder.resolve("cassandra.creds");
		System.setProperty("rdf.modifications.cassandra.creds", file.toString());
		Environment environment = pointingAt("rdf.modifications.cassandra.creds", file);

		CassandraCredentials.main(new String[] { "-user", "bob" });
		CassandraCredentials partial = new CassandraCredentials(environment);
		partial.load();
		// Only the user is stored so far, so `check` fails and its message names the password key.
		RuntimeException missing = assertThrows(RuntimeException.class, partial::check);
		assertEquals("Missing credential property: rdf.modifications.cassandra.password", missing.getMessage());

		CassandraCredentials.main(new String[] { "-password", "pw" });
		CassandraCredentials credentials = new CassandraCredentials(environment);
		credentials.load();
		credentials.check();
		assertEquals("bob", credentials.getUser());
		assertEquals("pw", credentials.getPassword());
	}

	@Test
	void missingFileKeepsTheDefaults() throws IOException {
		BusCredentials credentials = new BusCredentials(pointingAt("rdf.modifications.bus.creds", folder.resolve("none")));
		credentials.setDefaultUser("carol");
		credentials.load();

		// The topic has a built-in default even with no file, and a default user set before `load`
		// survives because nothing in a file overrides it.
		assertEquals("Topic.UserGroupService.UserGroupSync", credentials.getTopic());
		assertEquals("carol", credentials.getUser());
		assertThrows(RuntimeException.class, credentials::check);
	}

	@Test
	void fileShorterThanItsSeedIsRefused() throws IOException {
		// A nine-byte file is shorter than the seed the reader expects at its start, so `load`
		// throws "Invalid file" rather than decrypting garbage.
		Path file = Files.write(folder.resolve("short.creds"), "too short".getBytes(StandardCharsets.US_ASCII));

		IOException refused = assertThrows(IOException.class,
				() -> new BusCredentials(pointingAt("rdf.modifications.bus.creds", file)).load());
		assertEquals("Invalid file", refused.getMessage());
	}
}
