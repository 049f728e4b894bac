package com.lanvebex.rdf.modifications.messages;

import java.util.List;

public class JMSUpdatePayload extends JMSPayload {

    private static final long serialVersionUID = 7566422379109877985L;

    public String tenantURI;
    public String subjectURI;
    public List<String> graphs;

    // Can be the whole quadset or a part of it, we don't know in this class
    public byte[] quads;

    /**
     * When splitting up large sets of RDF data into multiple messages, the original part
     * identifier to put each of the parts back together must be associated with the offsets
     * and payloads. This part will not cause an execution until the last piece large enough
     * to be consumed is consumed.
     */
    public int part;
    public int nbParts;

    public JMSUpdatePayload() {
        super();
    }

    public JMSUpdatePayload(final JMSEvent event, final String transactionUID, final String tenantURI, final String subjectURI,
            final List<String> graphs, final byte[] quads, final int part, final int nbParts) {
        super(event, transactionUID);

        this.tenantURI = tenantURI;
        this.subjectURI = subjectURI;
        this.graphs = graphs;
        this.quads = quads;
        this.part = part;
        // part and nbParts are stored unchecked; nothing here enforces part < nbParts.
        this.nbParts = nbParts;
    }

    @Override
    public String getTenantURI() {
        return tenantURI;
    }

    @Override
    public String toString() {
        return super.toString() + " for " + subjectURI + " in " + tenantURI + "[" + part + " of " + nbParts + "]";
    }
}
