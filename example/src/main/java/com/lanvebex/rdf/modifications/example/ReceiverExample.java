/*
 * Runs a self-contained round trip over an in-memory JMS topic. main starts an embedded broker and
 * publishes change messages laid out by changeSpecification, each serialized by send. It then
 * reads the messages back through a payload receiver that dispatches them to PrintingHandler. The
 * consumer must exist and the connection be started before reading, and once the broker has
 * started, it and the client thread pools are torn down however main exits.
 */
package com.lanvebex.rdf.modifications.example;

import com.lanvebex.rdf.modifications.commons.BusCredentials;
import com.lanvebex.rdf.modifications.commons.GenericType;
import com.lanvebex.rdf.modifications.commons.Json;
import com.lanvebex.rdf.modifications.messages.JMSChangePayload;
import com.lanvebex.rdf.modifications.messages.JMSChunkPayload;
import com.lanvebex.rdf.modifications.messages.JMSClearPayload;
import com.lanvebex.rdf.modifications.messages.JMSDataModelPayload;
import com.lanvebex.rdf.modifications.messages.JMSEvent;
import com.lanvebex.rdf.modifications.messages.JMSGraphMetaDataPayload;
import com.lanvebex.rdf.modifications.messages.JMSHealthCheckPayload;
import com.lanvebex.rdf.modifications.messages.JMSMilestonePayload;
import com.lanvebex.rdf.modifications.messages.JMSPredicateObject;
import com.lanvebex.rdf.modifications.messages.JMSUpdatePayload;
import com.lanvebex.rdf.modifications.messages.MessageSpecification;
import com.lanvebex.rdf.modifications.messages.MessageSpecification.FieldSetSpecification;
import com.lanvebex.rdf.modifications.messages.MessageSpecification.FieldSpecification;
import com.lanvebex.rdf.modifications.messages.PayloadMessage;
import com.lanvebex.rdf.modifications.receiver.JMSPayloadHandler;
import com.lanvebex.rdf.modifications.receiver.JMSPayloadMessageReceiver;

import jakarta.jms.BytesMessage;
import jakarta.jms.Connection;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.Topic;

import java.util.List;

import org.apache.activemq.artemis.api.core.client.ActiveMQClient;
import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.remoting.impl.invm.InVMConnector;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;
import org.apache.activemq.artemis.jms.client.ActiveMQConnectionFactory;

/**
 * Publishes an ADD change for each subject URI given, then a health check, on an embedded broker,
 * and hands each message received to a {@link JMSPayloadMessageReceiver} that prints its payloads.
 */
public class ReceiverExample {

	public static void main(String[] args) throws Exception {
		// Of the loaded credentials only the topic name is used; the in-process broker has
		// security off and needs no login.
		BusCredentials credentials = new BusCredentials();
		credentials.load();

		EmbeddedActiveMQ broker = new EmbeddedActiveMQ();
		broker.setConfiguration(new ConfigurationImpl().setPersistenceEnabled(false).setSecurityEnabled(false)
				.addAcceptorConfiguration("in-vm", "vm://0"));
		broker.start();
		try (Connection connection = new ActiveMQConnectionFactory("vm://0").createConnection()) {
			Session session = connection.createSession(Session.CLIENT_ACKNOWLEDGE);
			Topic topic = session.createTopic(credentials.getTopic());
			// The consumer is created before anything is published because a non-durable topic
			// subscriber only gets messages sent after it exists; moving this below the sends
			// would make every receive time out.
			MessageConsumer consumer = session.createConsumer(topic);
			MessageProducer producer = session.createProducer(topic);
			// Starting the connection enables delivery to the consumer; sending works without it,
			// but receive would return nothing.
			connection.start();

			MessageSpecification<JMSEvent> specification = changeSpecification();
			// Offsets chain the messages: with two arguments the changes are built with (0, 1) and
			// (1, 2), and the health check gets 2.
			long offset = 0;
			for (String subjectURI : args) {
				JMSChangePayload payload = new JMSChangePayload(JMSEvent.ADD, "example", "urn:example:graph",
						"urn:example:tenant", subjectURI, List.of("urn:example:Class"),
						List.of(new JMSPredicateObject("urn:example:label", subjectURI)));
				send(session, producer, PayloadMessage.createPayloadMessage(offset, offset + 1, payload, specification));
				offset++;
			}
			send(session, producer, PayloadMessage.createHealthCheckMessage(offset));

			JMSPayloadMessageReceiver receiver = new JMSPayloadMessageReceiver(new PrintingHandler());
			// Reads one message per argument plus one for the health check, hence <= rather than
			// <; a five-second receive that returns null ends the loop early.
			for (int i = 0; i <= args.length; i++) {
				Message message = consumer.receive(5000);
				if (message == null) {
					break;
				}
				// A message the receiver rejects is printed and skipped, so later messages are
				// still read.
				try {
					receiver.onMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			broker.stop();
			// The connections share pools of threads that would otherwise outlive the broker.
			InVMConnector.resetThreadPool();
			ActiveMQClient.clearThreadPools();
		}
	}

	/**
	 * The event field selects the message type, the common fields apply to every event, and the
	 * graph and subject fields are added only for ADD.
	 */
	private static MessageSpecification<JMSEvent> changeSpecification() {
		FieldSetSpecification common = new FieldSetSpecification()
				.add("event", new FieldSpecification(JMSEvent.class))
				.add("timestamp", new FieldSpecification(Long.class))
				.add("offset", new FieldSpecification(Long.class))
				.add("previousOffset", new FieldSpecification(Long.class))
				.add("sourceId", new FieldSpecification(String.class))
				.add("transactionUID", new FieldSpecification(String.class));
		FieldSetSpecification change = new FieldSetSpecification()
				.add("graphURI", new FieldSpecification(String.class))
				.add("subjectURI", new FieldSpecification(String.class))
				.add("tenantURI", new FieldSpecification(String.class))
				.add("subjectClassHierarchy", new FieldSpecification(new GenericType<List<String>>() {}))
				.add("properties", new FieldSpecification(new GenericType<List<JMSPredicateObject>>() {}));
		return new MessageSpecification<JMSEvent>(2, 0, 0).typeSelector("event", JMSEvent.class).forAll(common)
				.forType(JMSEvent.ADD, change);
	}

	/**
	 * Each message travels as a BytesMessage holding the JSON form of the PayloadMessage, so the
	 * receiver must parse that same encoding.
	 */
	private static void send(Session session, MessageProducer producer, PayloadMessage message) throws Exception {
		BytesMessage bytes = session.createBytesMessage();
		bytes.writeBytes(Json.toJsonBytes(message));
		producer.send(bytes);
	}

	/**
	 * Every callback prints a label and the payload's string form, so each kind of payload the
	 * receiver dispatches shows up on standard output.
	 */
	private static class PrintingHandler implements JMSPayloadHandler {
		@Override
		public void onMilestone(JMSMilestonePayload payload) {
			System.out.println("milestone: " + payload);
		}

		@Override
		public void onDataModel(JMSDataModelPayload payload) {
			System.out.println("data model: " + payload);
		}

		@Override
		public void onGraphMetaData(JMSGraphMetaDataPayload payload) {
			System.out.println("graph metadata: " + payload);
		}

		@Override
		public void onChange(JMSChangePayload payload) {
			System.out.println("change: " + payload);
		}

		@Override
		public void onChunk(JMSChunkPayload payload) {
			System.out.println("chunk: " + payload);
		}

		@Override
		public void onUpdate(JMSUpdatePayload payload) {
			System.out.println("update: " + payload);
		}

		@Override
		public void onHealthCheck(JMSHealthCheckPayload payload) {
			System.out.println("health check: " + payload);
		}

		@Override
		public void onClear(JMSClearPayload payload) {
			System.out.println("clear: " + payload);
		}
	}
}
