/*
 * Describes one indexable data type: its name, its parent classes and its attribute definitions,
 * each attribute carried as a JMSIndexAttribute.
 */
package com.lanvebex.rdf.modifications.messages;

import java.util.ArrayList;
import java.util.List;

public class JMSDataModelPayload extends JMSPayload {

	private static final long serialVersionUID = -5801584972069220662L;
	public String dataType;
	public List<String> parentClasses;
	public ArrayList<JMSIndexAttribute> attributes;

	public JMSDataModelPayload() {
		super();
	}

	/**
	 * The event is fixed to DATAMODEL, so callers give only the transaction id; the timestamp is
	 * taken when this runs.
	 */
	public JMSDataModelPayload(final String transactionUID, final String dataType, final List<String> parentClasses,
			final ArrayList<JMSIndexAttribute> attributes) {
		super(JMSEvent.DATAMODEL, transactionUID);

		this.dataType = dataType;
		this.parentClasses = parentClasses;
		this.attributes = attributes;

	}

	@Override
	public String toString() {
		return super.toString() + " for " + dataType;
	}
}
