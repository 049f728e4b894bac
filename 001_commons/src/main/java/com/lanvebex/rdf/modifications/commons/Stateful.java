package com.lanvebex.rdf.modifications.commons;

import java.time.temporal.TemporalUnit;
import java.util.concurrent.TimeoutException;

/**
 * A {@link Stateful} provides primitive signaling capabilities related
 * to 'state' management.
 *
 * <T> state type
 */
public interface Stateful<T extends Enum<T>>
{
    /**
     * @return the current state
     */
    T getStatus();
    /**
     * Wait for a status
     *
     * @param state the status to wait for
     * @param timeout maximum time to wait
     * @param timeoutUnit unit of the timeout
     *
     * @throws InterruptedException if the thread is interrupted while waiting
     * @throws TimeoutException if the status is not reached after 'timeout'
     */
    void waitStatus( T state, long timeout, TemporalUnit timeoutUnit )
                throws InterruptedException, TimeoutException;

}
