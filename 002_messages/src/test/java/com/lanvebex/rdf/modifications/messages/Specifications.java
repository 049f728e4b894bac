/*
 * Builds the `MessageSpecification` used by the message and receiver tests. Fields common to every
 * payload are declared once with `forAll`. Each `JMSEvent` type then adds its own field set,
 * chosen by the value of the "event" field. Several types share one set instance.
 */
package com.lanvebex.rdf.modifications.messages;

import com.lanvebex.rdf.modifications.commons.GenericType;
import com.lanvebex.rdf.modifications.messages.MessageSpecification.FieldSetSpecification;
import com.lanvebex.rdf.modifications.messages.MessageSpecification.FieldSpecification;

import java.util.ArrayList;
import java.util.List;

/**
 * The specification of every payload kind, as a publisher of version 2.0.0 writes it.
 */
public class Specifications {

	/**
	 * Shorthand for a field specification of a plain, non-generic class.
	 */
	private static FieldSpecification of(Class<?> type) {
		return new FieldSpecification(type);
	}

	public static MessageSpecification<JMSEvent> payloads() {
		// The `GenericType` keeps the `String` element type, so list elements are checked too;
		// several fields reuse this one instance.
		FieldSpecification strings = new FieldSpecification(new GenericType<List<String>>() {});
		FieldSetSpecification common = new FieldSetSpecification().add("event", of(JMSEvent.class))
				.add("timestamp", of(Long.class)).add("offset", of(Long.class)).add("previousOffset", of(Long.class))
				.add("sourceId", of(String.class)).add("transactionUID", of(String.class));
		// The change fields are reused for ADD and REMOVE and copied into GRAPHMETADATA through
		// `add(change)`.
		FieldSetSpecification change = new FieldSetSpecification().add("graphURI", of(String.class))
				.add("subjectURI", of(String.class)).add("tenantURI", of(String.class))
				.add("subjectClassHierarchy", strings)
				.add("properties", new FieldSpecification(new GenericType<List<JMSPredicateObject>>() {}));
		// One milestone set serves both BASELINE and TRANSACTION.
		FieldSetSpecification milestone = new FieldSetSpecification().add("startMessage", of(Boolean.class))
				.add("msgsSent", of(Long.class)).add("user", of(String.class)).add("tenant", of(String.class));
		FieldSetSpecification chunk = new FieldSetSpecification().add("graphURI", of(String.class))
				.add("bstnChunk", of(String.class));
		return new MessageSpecification<JMSEvent>(2, 0, 0).typeSelector("event", JMSEvent.class).forAll(common)
				.forType(JMSEvent.BASELINE, milestone).forType(JMSEvent.TRANSACTION, milestone)
				.forType(JMSEvent.GRAPHMETADATA, new FieldSetSpecification().add(change)
						.add("prefixes", new FieldSpecification(new GenericType<ArrayList<JMSPrefixEntry>>() {}))
						.add("graphRefresh", of(Boolean.class)))
				.forType(JMSEvent.DATAMODEL, new FieldSetSpecification().add("dataType", of(String.class))
						.add("parentClasses", strings)
						.add("attributes", new FieldSpecification(new GenericType<ArrayList<JMSIndexAttribute>>() {})))
				.forType(JMSEvent.ADD, change).forType(JMSEvent.REMOVE, change)
				.forType(JMSEvent.UPDATE, new FieldSetSpecification().add("tenantURI", of(String.class))
						.add("subjectURI", of(String.class)).add("graphs", strings).add("quads", of(byte[].class))
						.add("part", of(Integer.class)).add("nbParts", of(Integer.class)))
				.forType(JMSEvent.CHUNKADD, chunk).forType(JMSEvent.CHUNKDELETE, chunk)
				.forType(JMSEvent.CLEAR, new FieldSetSpecification().add("graphURI", of(String.class))
						.add("subjectURI", of(String.class)).add("tenantURI", of(String.class))
						.add("subjectClassHierarchy", strings).add("properties", strings));
	}
}
