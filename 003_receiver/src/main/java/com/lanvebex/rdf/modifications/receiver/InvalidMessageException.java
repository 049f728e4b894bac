package com.lanvebex.rdf.modifications.receiver;

/**
 * Carries a Cause code plus optional sourceId and tenantURI so callers can tell a resync or gap
 * from a malformed message.
 */
public class InvalidMessageException extends Exception {

    private static final long serialVersionUID = 5878232196668189002L;

    public enum Cause {
        InvalidMessage,

        InvalidMessageVersion,

        /**
         * A missing intermediate offset has been detected in the incoming messages.
         */
        MissingMessage,

        /**
         * A forceResync has been requested by the source
         */
        ForceResync,

        Unknown
    }

    public String sourceId = null;
    public String tenantURI = null;
    /**
     * Named cause but distinct from Throwable.getCause(); the wrapped exception is passed as
     * rootCause.
     */
    public Cause cause;

    public InvalidMessageException(Cause cause, String message) {
        super(message);
        this.cause = cause;
    }

    public InvalidMessageException(Cause cause, Throwable rootCause) {
        super(rootCause);
        this.cause = cause;
    }

    public InvalidMessageException(Cause cause, String message, Throwable rootCause) {
        super(message, rootCause);
        this.cause = cause;
    }

    public InvalidMessageException(Cause cause, String sourceId, String message) {
        // Delegates to the message constructor, so sourceId is set and tenantURI stays null.
        this(cause, message);
        this.sourceId = sourceId;
    }

    public InvalidMessageException(Cause cause, String sourceId, String tenantURI, String message) {
        this(cause, message);
        this.sourceId = sourceId;
        this.tenantURI = tenantURI;
    }
}
