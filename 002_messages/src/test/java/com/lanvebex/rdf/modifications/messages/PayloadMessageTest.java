/*
 * Checks `PayloadMessage`. `createPayloadMessage` checks a payload against a
 * `MessageSpecification` and wraps it with the previous and current offsets and versions. `wire`
 * sends the result through JSON bytes and back, as a receiver would see it. `buildPayload` then
 * checks the message and payload versions and decodes the payload into the class for its type.
 * Health checks and forced resyncs have their own factory methods and decode to their own classes.
 * `toJSON` output is checked as ordinary JSON.
 */
package com.lanvebex.rdf.modifications.messages;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.rdf.modifications.commons.Json;
import com.lanvebex.rdf.modifications.messages.MessageSpecification.FieldSetSpecification;
import com.lanvebex.rdf.modifications.messages.MessageSpecification.FieldSpecification;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PayloadMessageTest {

	/**
	 * Adds one public field the specification does not list, to trigger the strict check.
	 */
	public static class DebugChangePayload extends JMSChangePayload {
		private static final long serialVersionUID = 1L;
		public String debug;
	}

	/**
	 * Fills the fields the change specification covers; taking the instance lets the subclass
	 * above share the same values.
	 */
	private static JMSChangePayload change(JMSChangePayload payload) {
		payload.event = JMSEvent.ADD;
		payload.graphURI = "urn:graph";
		payload.tenantURI = "urn:tenant";
		payload.subjectURI = "urn:subject";
		payload.subjectClassHierarchy = List.of("urn:Class");
		payload.properties = List.of(new JMSPredicateObject("urn:label", "subject"));
		return payload;
	}

	/**
	 * Returns the decoded copy, so assertions see only what survives serialization.
	 */
	private static PayloadMessage wire(PayloadMessage message) throws Exception {
		return Json.fromJson(Json.toJsonBytes(message), PayloadMessage.class);
	}

	@Test
	void changeIsCheckedWrappedAndDecoded() throws Exception {
		// The payload type comes from the payload's "event" field, which the specification names
		// as its type selector.
		PayloadMessage message = PayloadMessage.createPayloadMessage(4, 5, change(new JMSChangePayload()), Specifications.payloads());
		assertEquals(JMSEvent.ADD, message.payloadType);

		JMSChangePayload decoded = assertInstanceOf(JMSChangePayload.class, wire(message).buildPayload());
		assertEquals(JMSEvent.ADD, decoded.event);
		assertEquals("urn:subject", decoded.subjectURI);
		assertEquals(List.of("urn:Class"), decoded.subjectClassHierarchy);
		assertEquals(List.of(new JMSPredicateObject("urn:label", "subject")), decoded.properties);
		// The offset 5 comes from the envelope, and `sourceId` falls back to "NotSpecified" when
		// the payload sets none.
		assertEquals(5, decoded.offset);
		assertEquals("NotSpecified", decoded.sourceId);
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void strictSpecificationRefusesWhatItDoesNotDescribe() {
		// The refusal message names the undescribed field.
		assertEquals("Too many fields in payload: debug", assertThrows(UnsupportedVersionException.class,
				() -> PayloadMessage.createPayloadMessage(0, 1, change(new DebugChangePayload()), Specifications.payloads()))
				.getMessage());

		JMSChangePayload wrongElement = change(new JMSChangePayload());
		// A raw cast puts an `Integer` into a `List<String>` field; the element type check still
		// catches it.
		wrongElement.subjectClassHierarchy = (List) List.of(1);
		assertThrows(UnsupportedVersionException.class,
				() -> PayloadMessage.createPayloadMessage(0, 1, wrongElement, Specifications.payloads()));

		// A specification that declares "timestamp" as `Integer` refuses the payload, whose
		// timestamp is a `Long`.
		MessageSpecification<JMSEvent> timestampAsInteger = new MessageSpecification<JMSEvent>(2, 0, 0)
				.typeSelector("event", JMSEvent.class)
				.forAll(new FieldSetSpecification().add("timestamp", new FieldSpecification(Integer.class)));
		assertThrows(UnsupportedVersionException.class,
				() -> timestampAsInteger.checkCompatibility(change(new JMSChangePayload()), false));

		// A specification at version 2.1.0 is refused here, while the 2.0.0 one from
		// `Specifications` is accepted.
		MessageSpecification<JMSEvent> otherVersion = new MessageSpecification<JMSEvent>(2, 1, 0);
		assertThrows(UnsupportedVersionException.class,
				() -> PayloadMessage.createPayloadMessage(0, 1, change(new JMSChangePayload()), otherVersion));
	}

	@Test
	void updateHealthCheckAndForceResyncDecodeToTheirClasses() throws Exception {
		// The quads travel as a `byte[]` field, so the JSON round trip must return the same bytes.
		byte[] quads = "<urn:s> <urn:p> <urn:o> <urn:g> .".getBytes(StandardCharsets.UTF_8);
		JMSUpdatePayload update = new JMSUpdatePayload(JMSEvent.UPDATE, "tx", "urn:tenant", "urn:subject",
				List.of("urn:g"), quads, 1, 2);

		JMSUpdatePayload decoded = assertInstanceOf(JMSUpdatePayload.class,
				wire(PayloadMessage.createPayloadMessage(1, 2, update, Specifications.payloads())).buildPayload());
		assertEquals(List.of("urn:g"), decoded.graphs);
		assertArrayEquals(quads, decoded.quads);
		assertEquals(2, decoded.nbParts);

		JMSHealthCheckPayload health = assertInstanceOf(JMSHealthCheckPayload.class,
				wire(PayloadMessage.createHealthCheckMessage(9)).buildPayload());
		assertEquals(JMSEvent.HEALTHCHECK, health.event);
		assertEquals(9, health.offset);
		JMSForceResyncPayload resync = assertInstanceOf(JMSForceResyncPayload.class,
				wire(PayloadMessage.createForceResyncMessage(9, "urn:tenant")).buildPayload());
		assertEquals("urn:tenant", resync.getTenantURI());
	}

	@Test
	void incompatibleMessageOrPayloadVersionsAreRefused() throws Exception {
		PayloadMessage change = wire(PayloadMessage.createPayloadMessage(0, 1, change(new JMSChangePayload()), Specifications.payloads()));
		// The current message version is 2.2.0. 2.1.0 has an older minor and is refused. 2.3.0
		// passes, but payload version 1.0.0 has a different major than 2.0.0 and is refused.
		change.messageVersion = "2.1.0";
		assertThrows(UnsupportedVersionException.class, change::buildPayload);
		change.messageVersion = "2.3.0";
		change.payloadVersion = "1.0.0";
		assertThrows(UnsupportedVersionException.class, change::buildPayload);

		PayloadMessage health = wire(PayloadMessage.createHealthCheckMessage(1));
		// Giving a health check the current payload version makes `buildPayload` refuse it.
		health.payloadVersion = PayloadMessage.CURRENT_PAYLOAD_VERSION.toString();
		assertThrows(UnsupportedVersionException.class, health::buildPayload);
	}

	@Test
	@SuppressWarnings("unchecked")
	void toJsonIsReadAsJson() throws Exception {
		Map<String, Object> change = Json.fromJson(
				PayloadMessage.createPayloadMessage(0, 1, change(new JMSChangePayload()), Specifications.payloads()).toJSON(), Map.class);
		// `toJSON` carries both versions as strings and the payload as a nested object.
		assertEquals("2.2.0", change.get("messageVersion"));
		assertEquals("2.0.0", change.get("payloadVersion"));
		assertEquals("urn:subject", ((Map<String, Object>) change.get("payload")).get("subjectURI"));

		Map<String, Object> health = Json.fromJson(PayloadMessage.createHealthCheckMessage(3).toJSON(), Map.class);
		assertEquals("HEALTHCHECK", health.get("payloadType"));
		// Read back through a `Map`, the offset comes back as the number 3.
		assertEquals(3, health.get("offset"));
		Map<String, Object> resync = Json.fromJson(PayloadMessage.createForceResyncMessage(3, "urn:tenant").toJSON(), Map.class);
		assertEquals("urn:tenant", ((Map<String, Object>) resync.get("payload")).get("tenantURI"));
	}
}
