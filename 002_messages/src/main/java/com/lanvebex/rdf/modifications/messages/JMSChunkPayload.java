/*
 * Carries one string chunk of data for a graph under a given event and transaction id; toString
 * adds only the graph to the base text and leaves the chunk out.
 */
package com.lanvebex.rdf.modifications.messages;

public class JMSChunkPayload extends JMSPayload {

	private static final long serialVersionUID = 3890770135916663392L;

	public String graphURI;
	public String bstnChunk;

	public JMSChunkPayload() {
		super();
	}

	public JMSChunkPayload(final JMSEvent event, final String transactionUID, final String graphURI, final String bstnChunk) {
		super(event, transactionUID);

		this.graphURI = graphURI;
		this.bstnChunk = bstnChunk;
	}

	@Override
	public String toString() {
		return super.toString() + " in " + graphURI;
	}
}
