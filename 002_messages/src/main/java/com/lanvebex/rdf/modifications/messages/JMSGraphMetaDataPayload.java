/*
 * Graph metadata message built on a change payload that adds namespace prefix entries and a graph
 * refresh flag.
 */
package com.lanvebex.rdf.modifications.messages;

import java.util.ArrayList;
import java.util.Collections;

public class JMSGraphMetaDataPayload extends JMSChangePayload {

	private static final long serialVersionUID = 7363245099995956949L;

	public ArrayList<JMSPrefixEntry> prefixes;
	public boolean graphRefresh;

	public JMSGraphMetaDataPayload() {
		super();
	}

	public JMSGraphMetaDataPayload(final String transactionUID, final String graphURI, final String tenantURI,
			final ArrayList<JMSPrefixEntry> prefixes,
			final boolean graphRefresh) {
		// The graph URI also fills the subject URI and both lists are empty, so toString reads
		// "for g in g" for a graph g.
		super(JMSEvent.GRAPHMETADATA, transactionUID, graphURI, tenantURI, graphURI, Collections.emptyList(), Collections.emptyList());
		this.prefixes = prefixes;
		this.graphRefresh = graphRefresh;
	}

	@Override
	public String toString() {
		return super.toString() + " graphRefresh: " + graphRefresh + ", prefixes: " + prefixes;
	}
}
