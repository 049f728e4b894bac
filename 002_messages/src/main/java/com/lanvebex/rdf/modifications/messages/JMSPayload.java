package com.lanvebex.rdf.modifications.messages;

import java.io.Serializable;
import java.util.Date;

/**
 * Base JMSPayload. Holds all of the common properties needed by all Payloads. These properties are used to filter out
 * duplicates, know if any messages were missed, and to help filter out messages from other people's sessions.
 *
 */
public class JMSPayload implements Serializable {

	private static final long serialVersionUID = -4693222437907146669L;
	/**
	 * Long.MIN_VALUE marks an offset that was never assigned.
	 */
	private static final long invalidOffset = Long.MIN_VALUE;

	public JMSEvent event;
	public long timestamp;

	/**
	 * Every payload will have a unique offset number which is directly relative to the offset of every other consumable
	 * message the system. Once a message has been applied, the client should keep track of its offset and ignore any
	 * other messages with the same or smaller offsets. The health check should help the RDF Service consumer know if
	 * they
	 * are missing any messages.
	 */
	public long offset = invalidOffset;

	/**
	 * Offset of the previous message.
	 */
	public long previousOffset = invalidOffset;

	/**
	 * The sourceId is an arbitrary string identifier tying multiple messages together with the same source. This helps
	 * track down what happened for larger events such as transactions that span messages. For a database,
	 * the model UID and all of the layer UIDs should be combinable to make a unique ID.
	 */
	public String sourceId = null;

	/**
	 * Identifier of the transaction this payload belongs to.
	 */
	public String transactionUID = "";

	/**
	 * This leaves event null, so toString would throw NullPointerException until event is set.
	 */
	public JMSPayload() {
	}

	public JMSPayload(JMSEvent event, String transactionUID) {
		this.event = event;
		this.timestamp = new Date().getTime();
		this.transactionUID = transactionUID;
	}

	/**
	 * The base returns null; subclasses that carry a tenant override this.
	 */
	public String getTenantURI() {
		return null;
	}

	@Override
	public String toString() {
		if (invalidOffset == offset) {
			return String.format("%s [%s]", event.name(), transactionUID);
		} else {
			// The offset is zero-padded to at least four digits, so an offset of 7 prints as "0007
			// - ADD [tx]".
			return String.format("%04d - %s [%s]", offset, event.name(), transactionUID);
		}
	}
}
