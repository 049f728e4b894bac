/*
 * Checks `JMSPayloadMessageReceiver` against an in-VM Artemis broker, so `onMessage` gets real
 * `BytesMessage`s. Each test opens its own client-acknowledge session on a fresh queue.
 * `delivered` sends a message through the broker and returns what the consumer receives. The
 * recording handler logs each callback name and payload, and `nextFailure` can make one callback
 * throw. The tests then check dispatch, acknowledgement, duplicate skipping, redelivery after a
 * failure, seeded offsets, and the cause carried by each `InvalidMessageException`. A final test
 * covers `BytesMessageInputStream`.
 */
package com.lanvebex.rdf.modifications.receiver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.rdf.modifications.commons.Json;
import com.lanvebex.rdf.modifications.messages.JMSChangePayload;
import com.lanvebex.rdf.modifications.messages.JMSChunkPayload;
import com.lanvebex.rdf.modifications.messages.JMSClearPayload;
import com.lanvebex.rdf.modifications.messages.JMSDataModelPayload;
import com.lanvebex.rdf.modifications.messages.JMSEvent;
import com.lanvebex.rdf.modifications.messages.JMSGraphMetaDataPayload;
import com.lanvebex.rdf.modifications.messages.JMSHealthCheckPayload;
import com.lanvebex.rdf.modifications.messages.JMSIndexAttribute;
import com.lanvebex.rdf.modifications.messages.JMSMilestonePayload;
import com.lanvebex.rdf.modifications.messages.JMSPayload;
import com.lanvebex.rdf.modifications.messages.JMSPredicateObject;
import com.lanvebex.rdf.modifications.messages.JMSPrefixEntry;
import com.lanvebex.rdf.modifications.messages.JMSUpdatePayload;
import com.lanvebex.rdf.modifications.messages.PayloadMessage;
import com.lanvebex.rdf.modifications.messages.Specifications;
import com.lanvebex.rdf.modifications.messages.UnsupportedVersionException;

import jakarta.jms.BytesMessage;
import jakarta.jms.Connection;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.Queue;
import jakarta.jms.Session;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;
import org.apache.activemq.artemis.jms.client.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JMSPayloadMessageReceiverTest {

	/**
	 * The broker and its connection are static, started once for the class and shared by all
	 * tests.
	 */
	private static EmbeddedActiveMQ broker;
	private static Connection connection;
	private Session session;
	private MessageProducer producer;
	private MessageConsumer consumer;

	/**
	 * `calls` and `payloads` grow together, so the same index gives a callback name and its
	 * payload.
	 */
	private final List<String> calls = new ArrayList<>();
	private final List<JMSPayload> payloads = new ArrayList<>();
	private final JMSPayloadHandler handler = new JMSPayloadHandler() {
		public void onMilestone(JMSMilestonePayload payload) { record("onMilestone", payload); }
		public void onDataModel(JMSDataModelPayload payload) { record("onDataModel", payload); }
		public void onGraphMetaData(JMSGraphMetaDataPayload payload) { record("onGraphMetaData", payload); }
		public void onChange(JMSChangePayload payload) { record("onChange", payload); }
		public void onChunk(JMSChunkPayload payload) { record("onChunk", payload); }
		public void onUpdate(JMSUpdatePayload payload) { record("onUpdate", payload); }
		public void onHealthCheck(JMSHealthCheckPayload payload) { record("onHealthCheck", payload); }
		public void onClear(JMSClearPayload payload) { record("onClear", payload); }
	};

	/**
	 * Set by a test to make the next callback throw; `record` clears it first, so only one call
	 * fails.
	 */
	private RuntimeException nextFailure;

	private void record(String method, JMSPayload payload) {
		// The call is recorded before any failure is thrown, so a failed delivery still shows in
		// `calls`.
		calls.add(method);
		payloads.add(payload);
		RuntimeException failure = nextFailure;
		nextFailure = null;
		if (failure != null) {
			throw failure;
		}
	}

	@BeforeAll
	static void startBroker() throws Exception {
		broker = new EmbeddedActiveMQ();
		broker.setConfiguration(new ConfigurationImpl().setPersistenceEnabled(false).setSecurityEnabled(false)
				.addAcceptorConfiguration("in-vm", "vm://0"));
		broker.start();
		connection = new ActiveMQConnectionFactory("vm://0").createConnection();
		// A JMS connection delivers nothing to consumers until it is started.
		connection.start();
	}

	@AfterAll
	static void stopBroker() throws Exception {
		connection.close();
		broker.stop();
	}

	@BeforeEach
	void openQueue() throws Exception {
		// With `CLIENT_ACKNOWLEDGE`, messages stay unacknowledged until `acknowledge` is called.
		// `session.recover` then redelivers them, which shows whether the receiver acknowledged.
		session = connection.createSession(Session.CLIENT_ACKNOWLEDGE);
		// A random queue name keeps messages left by one test from reaching another.
		Queue queue = session.createQueue("receiver." + UUID.randomUUID());
		producer = session.createProducer(queue);
		consumer = session.createConsumer(queue);
	}

	@AfterEach
	void closeQueue() throws Exception {
		session.close();
	}

	private Message delivered(Message message) throws Exception {
		producer.send(message);
		// `receive` waits up to 5000 ms and returns null if nothing arrives.
		return consumer.receive(5000);
	}

	private Message delivered(byte[] body) throws Exception {
		BytesMessage message = session.createBytesMessage();
		message.writeBytes(body);
		return delivered(message);
	}

	private Message delivered(PayloadMessage message) throws Exception {
		// Sends the JSON bytes in a `BytesMessage`, as a publisher would.
		return delivered(Json.toJsonBytes(message));
	}

	private static PayloadMessage message(long previousOffset, long offset, Object payload) throws UnsupportedVersionException {
		return PayloadMessage.createPayloadMessage(previousOffset, offset, payload, Specifications.payloads());
	}

	private static JMSChangePayload change(String subjectURI) {
		return new JMSChangePayload(JMSEvent.ADD, "tx", "urn:graph", "urn:tenant", subjectURI, List.of("urn:Class"),
				List.of(new JMSPredicateObject("urn:label", subjectURI)));
	}

	@Test
	void eachPayloadKindReachesItsHandlerMethodAndIsAcknowledged() throws Exception {
		byte[] quads = "<urn:s> <urn:p> <urn:o> <urn:g> .".getBytes(StandardCharsets.UTF_8);
		// One payload of each kind except the health check, in the same order as the expected
		// callback names.
		List<Object> sent = List.of(
				new JMSMilestonePayload(JMSEvent.TRANSACTION, "tx", true, 6, "user", "urn:tenant"),
				new JMSDataModelPayload("tx", "urn:Type", List.of("urn:Parent"), new ArrayList<>(List.of(
						new JMSIndexAttribute("label", "string", "text", new HashMap<>(), new HashMap<>())))),
				new JMSGraphMetaDataPayload("tx", "urn:graph", "urn:tenant",
						new ArrayList<>(List.of(new JMSPrefixEntry("ex", "urn:example#"))), true),
				change("urn:subject"),
				new JMSChunkPayload(JMSEvent.CHUNKADD, "tx", "urn:graph", "chunk"),
				new JMSUpdatePayload(JMSEvent.UPDATE, "tx", "urn:tenant", "urn:subject", List.of("urn:g"), quads, 0, 1),
				new JMSClearPayload(JMSEvent.CLEAR, "tx", "urn:graph", "urn:tenant", "urn:subject", List.of(), List.of()));
		JMSPayloadMessageReceiver receiver = new JMSPayloadMessageReceiver(handler);

		// Offset i follows i-1, so the chain 0, 1, … 7 has no gap, and the health check at 7
		// carries the last offset.
		for (int offset = 1; offset <= sent.size(); offset++) {
			receiver.onMessage(delivered(message(offset - 1, offset, sent.get(offset - 1))));
		}
		receiver.onMessage(delivered(PayloadMessage.createHealthCheckMessage(sent.size())));

		assertEquals(List.of("onMilestone", "onDataModel", "onGraphMetaData", "onChange", "onChunk", "onUpdate",
				"onClear", "onHealthCheck"), calls);
		// Index 5 is the update; its offset is 6 from the envelope, not the 0 and 1 passed to its
		// constructor.
		JMSUpdatePayload update = (JMSUpdatePayload) payloads.get(5);
		assertEquals(List.of("urn:g"), update.graphs);
		assertArrayEquals(quads, update.quads);
		assertEquals(6, update.offset);
		// Nothing is redelivered within 100 ms after `recover`, so every message was acknowledged.
		session.recover();
		assertNull(consumer.receive(100));
	}

	@Test
	void duplicatesAreSkippedButAHealthCheckAtTheLastOffsetIsHandedOn() throws Exception {
		JMSPayloadMessageReceiver receiver = new JMSPayloadMessageReceiver(handler);

		receiver.onMessage(delivered(message(0, 1, change("urn:first"))));
		// Same offsets as the first message, so it is skipped as a duplicate and "urn:again" never
		// reaches the handler.
		receiver.onMessage(delivered(message(0, 1, change("urn:again"))));
		// The health check carries the last offset seen, 1, and is still handed on rather than
		// skipped.
		receiver.onMessage(delivered(PayloadMessage.createHealthCheckMessage(1)));

		assertEquals(List.of("onChange", "onHealthCheck"), calls);
		assertEquals("urn:first", ((JMSChangePayload) payloads.get(0)).subjectURI);
	}

	@Test
	void aHandlerFailureLeavesTheMessageToBeDeliveredAgain() throws Exception {
		JMSPayloadMessageReceiver receiver = new JMSPayloadMessageReceiver(handler);
		// Makes the first callback throw.
		nextFailure = new IllegalStateException("not now");

		Message first = delivered(message(0, 1, change("urn:first")));
		// The exception leaves `onMessage` and the message stays unacknowledged.
		assertThrows(IllegalStateException.class, () -> receiver.onMessage(first));
		// Redelivers the same message; this time the handler succeeds.
		session.recover();
		receiver.onMessage(consumer.receive(5000));

		assertEquals(List.of("onChange", "onChange"), calls);
		session.recover();
		// The second attempt acknowledged the message, so nothing is left.
		assertNull(consumer.receive(100));
	}

	@Test
	void knownOffsetsGivenToTheConstructorAreHonoured() throws Exception {
		// The key is "NotSpecified" because messages built here carry that default `sourceId`.
		// Offset 5 counts as already seen, so only offset 6 is handled.
		JMSPayloadMessageReceiver receiver = new JMSPayloadMessageReceiver(handler, Map.of("NotSpecified", 5L));

		receiver.onMessage(delivered(message(4, 5, change("urn:old"))));
		receiver.onMessage(delivered(message(5, 6, change("urn:new"))));

		assertEquals(1, payloads.size());
		assertEquals("urn:new", ((JMSChangePayload) payloads.get(0)).subjectURI);
	}

	@Test
	void gapsAndForceResyncsRaiseTheirCause() throws Exception {
		JMSPayloadMessageReceiver receiver = new JMSPayloadMessageReceiver(handler);
		receiver.onMessage(delivered(message(0, 1, change("urn:first"))));

		// The last offset seen is 1, but this message follows 2, so one message is missing. The
		// exception carries the payload's tenant, and the handler is not called.
		Message afterGap = delivered(message(2, 3, change("urn:third")));
		InvalidMessageException gap = assertThrows(InvalidMessageException.class, () -> receiver.onMessage(afterGap));
		assertEquals(InvalidMessageException.Cause.MissingMessage, gap.cause);
		assertEquals("urn:tenant", gap.tenantURI);
		assertEquals(1, calls.size());

		// A forced resync is raised with the default `sourceId` and the tenant it names.
		Message resync = delivered(PayloadMessage.createForceResyncMessage(4, "urn:tenant:resync"));
		InvalidMessageException forced = assertThrows(InvalidMessageException.class, () -> receiver.onMessage(resync));
		assertEquals(InvalidMessageException.Cause.ForceResync, forced.cause);
		assertEquals("NotSpecified", forced.sourceId);
		assertEquals("urn:tenant:resync", forced.tenantURI);
	}

	@Test
	void unreadableMessagesRaiseTheirCause() throws Exception {
		JMSPayloadMessageReceiver receiver = new JMSPayloadMessageReceiver(handler);
		PayloadMessage future = message(0, 1, change("urn:subject"));
		future.messageVersion = "3.0.0";

		// All three are sent before any is processed, and each is checked on its own, so
		// `Map.of`'s unspecified order does not matter. A text message and non-JSON bytes are
		// invalid messages, while major version 3 is an invalid message version.
		for (Map.Entry<Message, InvalidMessageException.Cause> refused : Map.of(
				delivered(session.createTextMessage("{}")), InvalidMessageException.Cause.InvalidMessage,
				delivered("not json".getBytes(StandardCharsets.UTF_8)), InvalidMessageException.Cause.InvalidMessage,
				delivered(future), InvalidMessageException.Cause.InvalidMessageVersion).entrySet()) {
			assertEquals(refused.getValue(),
					assertThrows(InvalidMessageException.class, () -> receiver.onMessage(refused.getKey())).cause);
		}
		// None of the refused messages reached a handler callback.
		assertEquals(List.of(), calls);
	}

	@Test
	void bytesMessageInputStreamReadsCountsAndResets() throws Exception {
		BytesMessageInputStream stream = new BytesMessageInputStream((BytesMessage) delivered("abcd".getBytes(StandardCharsets.US_ASCII)));
		byte[] buffer = new byte[8];

		// `available` reports the bytes left to read.
		assertEquals(4, stream.available());
		assertEquals('a', stream.read());
		// Asks for 8 bytes and gets the 3 that remain.
		assertEquals(3, stream.read(buffer, 0, buffer.length));
		assertEquals("bcd", new String(buffer, 0, 3, StandardCharsets.US_ASCII));
		assertEquals(0, stream.available());
		// At the end both read forms return -1.
		assertEquals(-1, stream.read());
		assertEquals(-1, stream.read(buffer, 0, buffer.length));

		// `reset` goes back to the start: `available` is 4 again and the next read returns "ab"
		// into buffer positions 1 and 2.
		stream.reset();
		assertEquals(4, stream.available());
		assertEquals(2, stream.read(buffer, 1, 2));
		assertEquals("ab", new String(buffer, 1, 2, StandardCharsets.US_ASCII));
	}
}
