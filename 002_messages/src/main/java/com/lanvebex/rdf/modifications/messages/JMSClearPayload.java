/*
 * Clear message naming a graph, tenant, subject and the subject's class hierarchy, on top of the
 * event, transaction id and timestamp kept by the JMSPayload base.
 */
package com.lanvebex.rdf.modifications.messages;

import java.util.List;

public class JMSClearPayload extends JMSPayload {

    public String graphURI;
    public String subjectURI;
    public String tenantURI;
    public List<String> subjectClassHierarchy;
    /**
     * Property entries here are plain strings, unlike the predicate/object pairs in
     * JMSChangePayload.
     */
    public List<String> properties;

    public JMSClearPayload() {
        super();
    }

    public JMSClearPayload(final JMSEvent event, final String transactionUID, final String graphURI,
            final String tenantURI, final String subjectURI, final List<String> subjectClassHierarchy,
            final List<String> properties) {
        super(event, transactionUID);

        this.graphURI = graphURI;
        this.subjectURI = subjectURI;
        this.tenantURI = tenantURI;
        this.subjectClassHierarchy = subjectClassHierarchy;
        this.properties = properties;
    }

    /**
     * Returns the tenant field where the base returns null, so tenant-based filtering also applies
     * to clear messages.
     */
    @Override
    public String getTenantURI() {
        return tenantURI;
    }

    @Override
    public String toString() {
        return super.toString() + " for " + subjectURI + " in " + graphURI;
    }
}
