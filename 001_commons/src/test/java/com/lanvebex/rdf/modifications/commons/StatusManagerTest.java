/*
 * Checks `StatusManager` across threads. `later` changes the status from another thread while the
 * test thread is blocked waiting. Blocked waits end when the awaited status is set, when the
 * timeout passes, or when waiting is disabled. The conditional setters change the status only when
 * the current value matches.
 */
package com.lanvebex.rdf.modifications.commons;

import static com.lanvebex.rdf.modifications.commons.StandardServiceStatus.STARTED;
import static com.lanvebex.rdf.modifications.commons.StandardServiceStatus.STARTING;
import static com.lanvebex.rdf.modifications.commons.StandardServiceStatus.STOPPED;
import static com.lanvebex.rdf.modifications.commons.StandardServiceStatus.STOPPING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class StatusManagerTest {

	private final StatusManager<StandardServiceStatus> status = new StatusManager<>(STOPPED);

	/**
	 * Sleeps 50 ms before acting, so the test thread is already blocked in its wait; an
	 * interrupted sleep skips the action.
	 */
	private void later(Runnable action) {
		new Thread(() -> {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			action.run();
		}).start();
	}

	@Test
	void waitEndsWhenAnotherThreadSetsTheStatus() throws Exception {
		later(() -> status.set(STARTING));
		// Blocks until another thread sets STARTING, then moves the status to STARTED.
		status.waitAndSet(STARTING, STARTED, 5, ChronoUnit.SECONDS);

		assertEquals(STARTED, status.getStatus());
	}

	@Test
	@Timeout(30)
	void waitTimesOutOrEndsWhenWaitingIsDisabled() {
		assertThrows(TimeoutException.class, () -> status.waitStatus(STARTED, 50, ChronoUnit.MILLIS));

		later(status::disableWaiting);
		// `disableWaiting` ends a one-minute wait early with `InterruptedException`.
		assertThrows(InterruptedException.class, () -> status.waitStatus(STARTED, 1, ChronoUnit.MINUTES));
	}

	@Test
	void conditionalSetsFollowTheCurrentStatus() {
		// Trace from STOPPED: not in {STARTED, STARTING}, so no change; in {STOPPED, STOPPING}, so
		// it becomes STARTING; STARTING is excluded, so no change; STARTING is outside {STOPPED,
		// STOPPING}, so it becomes STARTED.
		assertFalse(status.setIfEither(STOPPING, STARTED, STARTING));
		assertTrue(status.setIfEither(STARTING, STOPPED, STOPPING));
		assertFalse(status.setIfNeither(STOPPED, STARTING));
		assertTrue(status.setIfNeither(STARTED, STOPPED, STOPPING));

		assertEquals(STARTED, status.getStatus());
	}
}
