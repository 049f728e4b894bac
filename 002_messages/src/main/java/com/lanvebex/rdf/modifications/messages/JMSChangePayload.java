/*
 * Describes a change to one subject in one graph. The JMSPayload base supplies the event,
 * transaction id and timestamp, and this class adds the graph, tenant, subject, the subject's
 * class hierarchy and its predicate/object pairs.
 */
package com.lanvebex.rdf.modifications.messages;

import java.util.List;

public class JMSChangePayload extends JMSPayload {

	private static final long serialVersionUID = 7586422379109877985L;

	public String graphURI;
	public String subjectURI;
	public String tenantURI;
	public List<String> subjectClassHierarchy;
	public List<JMSPredicateObject> properties;

	public JMSChangePayload() {
		super();
	}

	public JMSChangePayload(final JMSEvent event, final String transactionUID, final String graphURI,
			final String tenantURI, final String subjectURI, final List<String> subjectClassHierarchy,
			final List<JMSPredicateObject> properties) {
		super(event, transactionUID);

		this.graphURI = graphURI;
		this.subjectURI = subjectURI;
		this.tenantURI = tenantURI;
		this.subjectClassHierarchy = subjectClassHierarchy;
		this.properties = properties;
	}

	/**
	 * Overrides the base version, which returns null, so tenant-based filtering sees the tenant of
	 * change messages.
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
