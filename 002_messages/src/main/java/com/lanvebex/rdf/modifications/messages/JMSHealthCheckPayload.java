/*
 * Health-check message on the JMSPayload base; both constructors tag it HEALTHCHECK.
 */
package com.lanvebex.rdf.modifications.messages;

public class JMSHealthCheckPayload extends JMSPayload {
    private static final long serialVersionUID = 278582748926521717L;

    public JMSHealthCheckPayload() {
        super(JMSEvent.HEALTHCHECK, "");
    }

    /**
     * The user argument goes into transactionUID; the given offset and timestamp replace the
     * defaults.
     */
    public JMSHealthCheckPayload(final long offset, final String user, final long timestamp) {
        super(JMSEvent.HEALTHCHECK, user);
        this.offset = offset;
        this.timestamp = timestamp;
    }
}
