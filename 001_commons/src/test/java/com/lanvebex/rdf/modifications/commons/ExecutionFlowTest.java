/*
 * Checks `ExecutionFlow`'s static helpers. These are a retry that hands only the final failure to
 * a fallback, a reflective builder that throws an exception of a chosen type, and the
 * `OrDie`/`OrThrow`/`logAndThrow` wrappers. The wrappers return or do nothing on success and turn
 * failures into exceptions that carry the given message and the original cause.
 */
package com.lanvebex.rdf.modifications.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExecutionFlowTest {

	/**
	 * Has only the implicit no-argument constructor, so `throwException` can find no constructor
	 * taking a message.
	 */
	static class NoMessageException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	@Test
	void tryOrFallbackRetriesThenFallsBack() throws InterruptedException {
		// A one-element array lets the lambda change the count, because captured locals must be
		// effectively final.
		int[] attempts = { 0 };
		List<Exception> failures = new ArrayList<>();

		// Three attempts run, and the fallback is called once with only the last failure, "down
		// 3", not with each one.
		ExecutionFlow.tryOrFallback(() -> {
			attempts[0]++;
			throw new IOException("down " + attempts[0]);
		}, 3, 1, failures::add);
		assertEquals(3, attempts[0]);
		assertEquals(1, failures.size());
		assertEquals("down 3", failures.get(0).getMessage());

		attempts[0] = 0;
		// Fails on the first try and succeeds on the second, so the retry stops early and the
		// fallback is not called; the list still holds one entry.
		ExecutionFlow.tryOrFallback(() -> {
			if (++attempts[0] < 2) {
				throw new IOException("once");
			}
		}, 3, 1, failures::add);
		assertEquals(2, attempts[0]);
		assertEquals(1, failures.size());
	}

	@Test
	void throwExceptionBuildsTheGivenTypeOrDies() {
		IllegalStateException thrown = assertThrows(IllegalStateException.class,
				() -> ExecutionFlow.throwException("bad state", IllegalStateException.class));
		assertEquals("bad state", thrown.getMessage());

		IOException cause = new IOException("io");
		assertSame(cause, assertThrows(IllegalStateException.class,
				() -> ExecutionFlow.throwException("wrapped", IllegalStateException.class, cause)).getCause());

		// Without a suitable constructor the helper throws a `RuntimeException` instead, keeping
		// the message and carrying the `NoSuchMethodException` as cause.
		RuntimeException died = assertThrows(RuntimeException.class,
				() -> ExecutionFlow.throwException("no constructor", NoMessageException.class));
		assertEquals("no constructor", died.getMessage());
		assertInstanceOf(NoSuchMethodException.class, died.getCause());
	}

	@Test
	void failuresDieOrThrowWhileSuccessesPassThrough() {
		assertEquals(5, ExecutionFlow.computeOrDie(() -> 5, "compute"));
		ExecutionFlow.doOrDie(() -> {}, "nothing");
		ExecutionFlow.assertOrDie(true, "holds");

		// A checked exception from the action is wrapped in a `RuntimeException` whose message is
		// the text passed in.
		RuntimeException died = assertThrows(RuntimeException.class,
				() -> ExecutionFlow.doOrDie(() -> { throw new IOException("io"); }, "doing"));
		assertEquals("doing", died.getMessage());
		assertInstanceOf(IOException.class, died.getCause());
		assertInstanceOf(IOException.class, assertThrows(RuntimeException.class,
				() -> ExecutionFlow.computeOrDie(() -> { throw new IOException("io"); }, "computing")).getCause());
		assertEquals("broken", assertThrows(RuntimeException.class, () -> ExecutionFlow.assertOrDie(false, "broken")).getMessage());
		assertThrows(IllegalArgumentException.class,
				() -> ExecutionFlow.assertOrThrow(false, "invalid", IllegalArgumentException.class));
		ExecutionFlow.assertOrThrow(true, "valid", IllegalArgumentException.class);
		IOException logged = new IOException("logged");
		// `logAndThrow` rethrows the very same instance, with or without an extra message.
		assertSame(logged, assertThrows(IOException.class, () -> ExecutionFlow.logAndThrow(logged)));
		assertSame(logged, assertThrows(IOException.class, () -> ExecutionFlow.logAndThrow("message", logged)));
	}
}
