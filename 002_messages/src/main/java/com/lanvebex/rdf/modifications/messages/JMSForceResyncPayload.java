/*
 * Force-resync message on the JMSPayload base; both constructors tag it FORCERESYNC.
 */
package com.lanvebex.rdf.modifications.messages;

public class JMSForceResyncPayload extends JMSPayload {
    private static final long serialVersionUID = 278582748996521717L;

    public String tenantURI;

    public JMSForceResyncPayload() {
        super(JMSEvent.FORCERESYNC, "");
    }

    /**
     * The user argument is stored as transactionUID, and the given offset and timestamp replace
     * the unassigned marker and the construction time.
     */
    public JMSForceResyncPayload(final long offset, final String user, final long timestamp) {
        super(JMSEvent.FORCERESYNC, user);
        this.offset = offset;
        this.timestamp = timestamp;
    }

    @Override
    public String getTenantURI() {
        return tenantURI;
    }
}
