/*
 * Transaction milestone message with a start flag, the count of messages sent, the user and the
 * tenant, built on the JMSPayload base.
 */
package com.lanvebex.rdf.modifications.messages;

public class JMSMilestonePayload extends JMSPayload {
	private static final long serialVersionUID = 1151490672546979924L;

	public boolean startMessage;
	public long msgsSent;
	public String user;
	public String tenant;

	@SuppressWarnings("unused")
	private JMSMilestonePayload() {
		super();
	}

	public JMSMilestonePayload(final JMSEvent event, final String transactionUID, final boolean startMessage,
			final long msgsSent, String user, String tenant) {
		super(event, transactionUID);

		this.startMessage = startMessage;
		this.msgsSent = msgsSent;
		this.user = user;
		this.tenant = tenant;
	}

	/**
	 * The tenant field serves as the tenant URI for filtering.
	 */
	@Override
	public String getTenantURI() {
		return tenant;
	}

	/**
	 * Never prints the offset; e.g. event TRANSACTION, id t1 and 42 messages gives "TRANSACTION
	 * [t1 42]".
	 */
	@Override
	public String toString() {
		return String.format("%s [%s %s]", event.name(), transactionUID, Long.toString(msgsSent));
	}
}
