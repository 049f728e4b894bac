/*
 * Declares the expected shape of a message payload at one semantic version and checks payload
 * objects against it by reflection on their public fields. A specification is built fluently:
 * typeSelector names the enum field that picks the message kind, forAll gives the fields every
 * kind shares, and forType adds fields for one enum value. checkCompatibility reads each declared
 * field, checks its value type, takes the selector's value as the message kind, then checks that
 * kind's fields; in strict mode a public instance field left unchecked is an error. Every failure
 * surfaces as UnsupportedVersionException.
 */
package com.lanvebex.rdf.modifications.messages;

import com.lanvebex.rdf.modifications.commons.GenericType;
import com.lanvebex.rdf.modifications.commons.SemanticVersion;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MessageSpecification<T extends Enum<T>> {

	/**
	 * Holds the expected reflection Type of one field; a GenericType can carry a parameterized
	 * type, the only way to declare collection fields.
	 */
	public static class FieldSpecification {

		private Type type;

		public FieldSpecification(GenericType<?> type) {
			this.type = type.getType();
		}

		public FieldSpecification(Class<?> type) {
			// Collection types are refused because checkCollectionType casts the type to
			// ParameterizedType to read its element type, which a raw Class cannot supply.
			if (Collection.class.isAssignableFrom(type)) {
				throw new RuntimeException(
						"Cannot specify a collection-type field with a buildtime type object (Class)");
			}
			this.type = type;
		}

		/**
		 * Collections also get an element-by-element check; a ClassCastException from either step
		 * is rethrown as UnsupportedVersionException naming the actual and expected types.
		 */
		void checkValueType(Object value) throws UnsupportedVersionException {
			try {
				GenericType.cast(value, type);

				if (value instanceof Collection) {
					checkCollectionType((Collection<?>) value);
				}
			} catch (ClassCastException ex) {
				throw new UnsupportedVersionException(
						"Invalid field type: " + value.getClass().getTypeName() + "(expected: " + type.getTypeName()
								+ ")",
						ex);
			}
		}

		private void checkCollectionType(Collection<?> collection) {
			// Uses the first type argument and compares with equals, so for a List of String every
			// element must be exactly String, and a subclass instance fails.
			Type expectedType = ((ParameterizedType) type).getActualTypeArguments()[0];
			// The ClassCastException raised by a mismatching element propagates out of the
			// parallel forEach to the caller.
			collection.parallelStream().forEach(item -> {
				if (!expectedType.equals(item.getClass())) {
					throw new ClassCastException(
							"At least one of the items of the collection has an incorrect type: "
									+ item.getClass().getTypeName());
				}
			});
		}
	}

	/**
	 * Maps field names to specifications; adding a name again replaces its spec, and merging
	 * another set lets that set win on clashing names.
	 */
	public static class FieldSetSpecification {
		private Map<String, FieldSpecification> fields = new HashMap<>();

		public FieldSetSpecification add(String name, FieldSpecification specification) {
			fields.put(name, specification);
			return this;
		}

		public FieldSetSpecification add(FieldSetSpecification specification) {
			fields.putAll(specification.fields);
			return this;
		}

		Map<String, FieldSpecification> getAll() {
			return fields;
		}
	}

	private final SemanticVersion version;
	private String selector;
	private Class<T> selectorType;
	/**
	 * Set by forAll; checkCompatibility iterates it without a null check, so forAll must run
	 * before any check.
	 */
	private FieldSetSpecification commonFields;
	/**
	 * Stays null until typeSelector runs, so forType called earlier throws NullPointerException.
	 */
	private EnumMap<T, FieldSetSpecification> specializedFields;

	public MessageSpecification(int major, int minor, int patch) {
		this.version = new SemanticVersion(major, minor, patch);
	}

	public MessageSpecification<T> typeSelector(String fieldName, Class<T> enumClass) {
		this.selector = fieldName;
		this.selectorType = enumClass;

		// Create the Enum map at the same moment, right after we know the type
		this.specializedFields = new EnumMap<>(selectorType);

		return this;
	}

	public MessageSpecification<T> forAll(FieldSetSpecification fieldSetSpecification) {
		this.commonFields = fieldSetSpecification;
		return this;
	}

	public MessageSpecification<T> forType(T type, FieldSetSpecification fieldSetSpecification) {
		this.specializedFields.put(type, fieldSetSpecification);
		return this;
	}

	public SemanticVersion getVersion() {
		return version;
	}

	public T checkCompatibility(Object payload, boolean strict) throws UnsupportedVersionException {
		Class<?> objectClass = payload.getClass();
		FieldSetSpecification selectedPropertiesSpec;
		T enumValue = null;
		Set<String> remainingFields = null;

		// Strict mode gathers every public non-static field name, inherited ones included since
		// getFields returns them, and crosses each off once checked.
		if (strict) {
			remainingFields = Arrays.stream(objectClass.getFields())
					.filter(field -> !Modifier.isStatic(field.getModifiers()))
					.map(Field::getName)
					.collect(Collectors.toCollection(HashSet::new));
		}

		try {
			// Check the common fields
			for (Map.Entry<String, FieldSpecification> entry : commonFields.getAll().entrySet()) {
				// getField sees only public fields, inherited included; a missing one throws
				// NoSuchFieldException, converted below.
				Field field = objectClass.getField(entry.getKey());
				Object value = field.get(payload);

				// The selector is recognised only while walking the common fields, so it must be
				// listed in forAll; its own FieldSpecification is skipped and the value is cast to
				// the enum class instead, with a null value leaving enumValue null.
				if (enumValue == null && selector != null && entry.getKey().equals(selector)) {
					try {
						enumValue = selectorType.cast(value);
					} catch (ClassCastException ex) {
						throw new UnsupportedVersionException(
								"Invalid message type selector field: " + selector,
								ex);
					}
				} else {
					entry.getValue().checkValueType(value);
				}

				if (strict) {
					remainingFields.remove(entry.getKey());
				}
			}

			// Specialized checks run only once a selector value was found; a kind with no forType
			// entry fails instead of passing.
			if (enumValue != null && specializedFields != null) {

				// Check the specialized fields, based on the message type extracted from the
				// payload
				selectedPropertiesSpec = specializedFields.get(enumValue);
				if (selectedPropertiesSpec == null) {
					throw new UnsupportedVersionException(
							"Specialized fields not found for message type: " + enumValue);
				}

				for (Map.Entry<String, FieldSpecification> entry : selectedPropertiesSpec.getAll()
						.entrySet()) {
					Field field = objectClass.getField(entry.getKey());
					Object value = field.get(payload);
					entry.getValue().checkValueType(value);

					if (strict) {
						remainingFields.remove(entry.getKey());
					}
				}
			}
		} catch (NoSuchFieldException | IllegalAccessException ex) {
			throw new UnsupportedVersionException("Missing or unreachable field", ex);
		}

		// E.g. a JMSHealthCheckPayload checked against a spec listing only event and timestamp
		// leaves offset, previousOffset, sourceId and transactionUID, named in no fixed order.
		if (strict && !remainingFields.isEmpty()) {
			throw new UnsupportedVersionException(
					"Too many fields in payload: "
							+ remainingFields.stream().collect(Collectors.joining(", ")));
		}

		// Null when no selector is configured, the selector is missing from the common fields, or
		// its value is null.
		return enumValue;
	}
}
