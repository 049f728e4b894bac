/*
 * Standalone serializable message, not a JMSPayload subclass, carrying a FORCERESYNC type tag, its
 * construction time in epoch milliseconds and the tenant URI to resync.
 */
package com.lanvebex.rdf.modifications.messages;

import com.lanvebex.rdf.modifications.commons.SemanticVersion;

import java.io.Serializable;
import java.util.Date;

public class ForceResyncPayload implements Serializable {

    private static final long serialVersionUID = 5964374502428225135L;
    public static final SemanticVersion CURRENT_PAYLOAD_VERSION = new SemanticVersion(1, 0, 0);

    public JMSEvent payloadType = JMSEvent.FORCERESYNC;
    public long timestamp = new Date().getTime();
    public String tenantURI;
}
