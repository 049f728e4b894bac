/*
 * Standalone serializable health-check message, not a JMSPayload subclass, holding only the
 * HEALTHCHECK type tag and the epoch-millisecond time at which it was constructed.
 */
package com.lanvebex.rdf.modifications.messages;

import com.lanvebex.rdf.modifications.commons.SemanticVersion;

import java.io.Serializable;
import java.util.Date;

public class HealthCheckPayload implements Serializable {

    private static final long serialVersionUID = 5964374502428225135L;
    public static final SemanticVersion CURRENT_PAYLOAD_VERSION = new SemanticVersion(1, 0, 0);

    public JMSEvent payloadType = JMSEvent.HEALTHCHECK;
    public long timestamp = new Date().getTime();
}
