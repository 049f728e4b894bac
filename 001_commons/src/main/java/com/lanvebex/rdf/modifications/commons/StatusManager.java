package com.lanvebex.rdf.modifications.commons;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;
import java.util.Optional;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;

/**
 * <T> state type
 */
public class StatusManager<T extends Enum<T>> implements Stateful<T>
{
    private Optional<Logger> logger = Optional.empty();
    private String logId;

    private volatile T status;

    /**
     * When false, waitStatus returns or throws at once instead of blocking, unless the status
     * already matches.
     */
    private volatile boolean waitingEnabled = true;




    public StatusManager( final T initialStatus )
    {
        this(
                    initialStatus,
                    null,
                    null
             );
    }


    /**
     *
     * @param initialStatus the starting status
     * @param logger if {@code null}, logging is disabled
     * @param logId prefix of the log messages
     */
    public StatusManager(
                    final T             initialStatus,
                    final Logger        logger,
                    final String        logId )
    {
        super( );

        this.configureLogger(
                logger,
                logId
               );

        this.status = initialStatus;
    }

    /**
     * Configure the logger
     *
     * @param newLogger if {@code null}, logging is disabled
     * @param newLogId prefix of the log messages
     */
    public synchronized void configureLogger( final Logger newLogger, final String newLogId )
    {
        this.logger = Optional.ofNullable( newLogger );
        this.logId = newLogId;
    }

    public synchronized void enableWaiting()
    {
        logger.ifPresent( l -> l.debug( "{} - Waiting for status is now enabled", this.logId ) );

        this.waitingEnabled = true;
    }

    public synchronized void disableWaiting()
    {
        this.waitingEnabled = false;

        logger.ifPresent( l -> l.debug( "{} - Waiting for status is now disabled", this.logId ) );

        // Wakes every waiter so they leave the loop and throw InterruptedException instead of
        // waiting out the timeout.
        this.notifyAll();
    }


    public boolean is( final T state )
    {
        return ( this.status == state );
    }

    /**
     * @return {@code true} if the current status is one of the given statuses
     */
    @SafeVarargs
    public final boolean isEither( final T ... ts )
    {
        // Read once so all comparisons use one snapshot of the volatile field; an empty list
        // always gives false.
        final T currentStatus = this.status;

        for ( final T t: ts )
        {
            if ( currentStatus == t )
            {
                return true;
            }
        }

        return false;
    }


    public synchronized void set( final T newStatus )
    {
        this.status = newStatus;

        logger.ifPresent( l -> l.info( "{} - Status: {}", this.logId, this.status ) );

        // Wakes all waiters; each checks for its own expected status.
        this.notifyAll();
    }

    /**
     * Helper to set a new status if it is one among expected current statuses.
     *
     * @param newStatus status to set
     * @param currentStatuses statuses the current one must be among
     * @return {@code true} if the status was set
     */
    @SafeVarargs
    public final boolean setIfEither( final T newStatus, final T ... currentStatuses )
    {
        if ( this.isEither( currentStatuses ) )
        {
            synchronized ( this )
            {
                // Checked again under the lock because another thread may have changed the status
                // between the unlocked check and taking the monitor.
                if ( ! this.isEither( currentStatuses ) )
                {
                    return false;
                }
                this.set( newStatus );
            }
            return true;
        }

        return false;
    }

    /**
     * Helper to set a new status if it is none of expected current statuses.
     *
     * @param newStatus status to set
     * @param currentStatuses statuses the current one must not be among
     * @return {@code true} if the status was set
     */
    @SafeVarargs
    public final boolean setIfNeither( final T newStatus, final T ... currentStatuses )
    {
        if ( ! this.isEither( currentStatuses ) )
        {
            synchronized ( this )
            {
                // Same re-check as setIfEither, so the status cannot turn into one of the excluded
                // ones before the set.
                if ( this.isEither( currentStatuses ) )
                {
                    return false;
                }
                this.set( newStatus );
            }
            return true;
        }

        return false;
    }


    public synchronized void waitAndSet(
            final T currentStatus,
            final T newStatus,
            final long timeout, final TemporalUnit timeoutUnit )
                throws InterruptedException, TimeoutException
    {
        // Runs while holding the monitor; wait releases it, so set can still be called by other
        // threads, and the new status is set before another thread can act on the awaited one.
        this.waitStatus( currentStatus, timeout, timeoutUnit );
        this.set( newStatus );
    }


    @Override
    public T getStatus()
    {
        return this.status;
    }

    @Override
    public void waitStatus(
            final T      expectedStatus,
            final long   timeout, final TemporalUnit timeoutUnit )
                    throws InterruptedException, TimeoutException
    {
        // Fast path without the lock; status is volatile so the read sees the latest set.
        if ( this.status == expectedStatus )
        {
            return;
        }

        logger.ifPresent( l -> l.info( "{} - Waiting for status: {}", this.logId, expectedStatus ) );

        LocalDateTime      now     = LocalDateTime.now();
        final LocalDateTime deadline = now.plus( timeout, timeoutUnit );

        synchronized ( this )
        {
            // Loop guards against spurious wakeups and against notifyAll from set calls for other
            // statuses; each pass re-reads the clock to shorten the remaining wait.
            while (
                   ( status != expectedStatus )
                && waitingEnabled
                && now.isBefore( deadline )
            )
            {
                // wait(0) would block without limit, so wait at least 1 ms
                wait(
                        Math.max( 1L, ChronoUnit.MILLIS.between(
                                    now,
                                    deadline
                                   ) )
                     );

                now = LocalDateTime.now();
            }

            // Checks for the reason of leaving the loop; disabled waiting takes precedence over
            // the timeout in the exception chosen.
            if ( this.status != expectedStatus )
            {
                if ( ! waitingEnabled )
                {
                    logger.ifPresent( l -> l.info( "{} - Wait for status {} aborted", this.logId, expectedStatus ) );

                    throw new InterruptedException( "Wait for status " + expectedStatus + " waitingEnabled" );
                }
                else
                {
                    logger.ifPresent( l -> l.warn( "{} - Wait for status {} timed-out (current status: {})", this.logId, expectedStatus, this.status ) );

                    throw new TimeoutException( "Wait for status " + expectedStatus
                                               + " timed-out (current status: " + this.status + ")" );
                }
            }
        }
    }

}
