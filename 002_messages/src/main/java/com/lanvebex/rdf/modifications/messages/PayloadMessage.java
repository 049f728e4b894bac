package com.lanvebex.rdf.modifications.messages;

import com.lanvebex.rdf.modifications.commons.Json;
import com.lanvebex.rdf.modifications.commons.SemanticVersion;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Wrapper that represents a raw payload before de-serialization.
 */
public final class PayloadMessage implements Serializable {

	private static final long serialVersionUID = -7155006597723759667L;

	/**
	 * Current version of the wrapping {@link PayloadMessage} & the {@link JMSPayload}.
	 */
	public static final SemanticVersion CURRENT_MESSAGE_VERSION = new SemanticVersion(2, 2, 0),
										CURRENT_PAYLOAD_VERSION = new SemanticVersion(2, 0, 0);
	
	/**
	 * Special case for {@link HealthCheckPayload}.
	 */
	public static final SemanticVersion CURRENT_HEALTHCHECK_VERSION = new SemanticVersion(1, 0, 0);
	
	/**
	 * Special case for {@link ForceResyncPayload}.
	 */
	public static final SemanticVersion CURRENT_FORCERESYNC_VERSION = new SemanticVersion(1, 0, 0);
	
	/**
	 * Offset preceding this message.
	 */
	public long previousOffset; 
	
	/**
	 * Related offset value.
	 */
	public long offset;

	/**
	 * Id of the source of this message.
	 */
	public String sourceId = "NotSpecified";
	
	/**
	 * Version of the {@link PayloadMessage} itself.
	 */
	public String messageVersion;
	
	/**
	 * Version of {@link #payload}.
	 */
	public String payloadVersion;
	
	/**
	 * Type of message payload associated.
	 */
	public JMSEvent payloadType;
	
	/**
	 * The actual {@link JMSPayload} in JSON format.
	 */
	public byte[] payload;

	/**
	 * Creates the given type of {@link JMSPayload}.
	 * 
	 * @param previousOffset See {@link #previousOffset}.
	 * 
	 * @param offset See {@link #offset}.
	 * 
	 * @param payload Object that is to be transmitted through an event bus.
	 * 
	 * @param expectedPayload Payload specification used to sanity-check the given {@code payload}.
	 * 
	 * @return Unpublished payload message.
	 * 
	 * @throws UnsupportedVersionException If the {@link JMSPayload} is incompatible with the {@link #CURRENT_PAYLOAD_VERSION} of this library.
	 */
	public static PayloadMessage createPayloadMessage
		(final long previousOffset, final long offset, final Object payload, final MessageSpecification<?> expectedPayload) throws UnsupportedVersionException {
		
		// Only an exact version match is accepted when creating, unlike buildPayload, which
		// accepts any compatible version.
		if (!expectedPayload.getVersion().equals(CURRENT_PAYLOAD_VERSION)) {
			throw new UnsupportedVersionException("Unexpected payload specification version: " + expectedPayload.getVersion() + " (expected: " + CURRENT_PAYLOAD_VERSION + ")");
		}
		
		final var currentPayloadType = expectedPayload.checkCompatibility(payload, true);
		
		// The JMSEvent is picked by ordinal, so the enum returned by checkCompatibility must
		// declare its constants in the same order as JMSEvent; reordering either enum silently
		// maps payloads to the wrong type.
		return new PayloadMessage(previousOffset, offset, payload, JMSEvent.values()[currentPayloadType.ordinal()], expectedPayload.getVersion());
	}
	
	/**
	 * Creates an empty health-check {@link JMSPayload}.
	 * 
	 * @param offset See {@link #offset}.
	 * 
	 * @return Unpublished payload message.
	 * 
	 * @throws UnsupportedVersionException If the payload can't be serialized.
	 */
	public static PayloadMessage createHealthCheckMessage(final long offset) throws UnsupportedVersionException {
		
		// Health-check and force-resync messages have no predecessor, so previousOffset is set to
		// offset itself.
		return new PayloadMessage(offset, offset, new HealthCheckPayload(), JMSEvent.HEALTHCHECK, HealthCheckPayload.CURRENT_PAYLOAD_VERSION);
	}

	/**
	 * Creates a force-resync {@link JMSPayload} event {@link PayloadMessage} for the given tenant.
	 * 
	 * @param offset See {@link #offset}.
	 * 
	 * @param tenantURI Tenant targeted by the re-synchronization.
	 * 
	 * @return Unpublished payload message.
	 * 
	 * @throws UnsupportedVersionException If the payload can't be serialized.
	 */
	public static PayloadMessage createForceResyncMessage(final long offset, final String tenantURI) throws UnsupportedVersionException {
		
		final var payload = new ForceResyncPayload();
		
		payload.tenantURI = tenantURI;

		return new PayloadMessage(offset, offset, payload, JMSEvent.FORCERESYNC, ForceResyncPayload.CURRENT_PAYLOAD_VERSION);
	}

	/**
	 * De-serialization only (never called manually).
	 */
	private PayloadMessage() {}

	/**
	 * Standard constructor (from a {@code payload} object instance).
	 * 
	 * @param previousOffset See {@link #previousOffset}.
	 * 
	 * @param offset See {@link #offset}.
	 * 
	 * @param payload Object that is to be transmitted through an event bus.
	 * 
	 * @param payloadType See {@link #payloadType}.
	 * 
	 * @param payloadVersion See {@link #payloadVersion}.
	 * 
	 * @throws UnsupportedVersionException If the payload can't be serialized.
	 */
	private PayloadMessage
		(final long previousOffset, final long offset, final Object payload, final JMSEvent payloadType, final SemanticVersion payloadVersion)
		throws UnsupportedVersionException {
	
		this.previousOffset = previousOffset;
		this.offset = offset;
		
		messageVersion = CURRENT_MESSAGE_VERSION.toString();
		
		this.payloadVersion = payloadVersion.toString();
		
		this.payloadType = payloadType;
		
		// A null payload leaves the byte array null; toJSON then writes "payload":null.
		if (null == payload) {
			return; // some events don't require a payload
		}
		
		try {
			this.payload = Json.toJsonBytes(payload);
		} catch (final Json.JsonException someException) {
			throw new UnsupportedVersionException("Failed to serialize Payload object: " + payloadType, someException);
		}
	}
	
	/**
	 * Creates a useful {@link JMSPayload} from the raw {@link PayloadMessage} wrapper.
	 * 
	 * @return De-serialized payload (never null).
	 * 
	 * @throws UnsupportedVersionException If this library doesn't support the necessary message or payload version.
	 */
	public JMSPayload buildPayload() throws UnsupportedVersionException {
		
		// The wrapper version is checked before anything else so that an incompatible layout is
		// rejected before payloadType or payload are trusted.
		if (!CURRENT_MESSAGE_VERSION.isCompatibleWith(new SemanticVersion(messageVersion))) {
			
			throw new UnsupportedVersionException("Incompatible PayloadMessage version: " + messageVersion + " (current: " + CURRENT_MESSAGE_VERSION + ")");
		}
		
		// Health-check and force-resync payloads carry their own version line, so the expected
		// version depends on payloadType rather than always being CURRENT_PAYLOAD_VERSION.
		final var expectedPayloadVersion = getExpectedPayloadVersion();
		
		if (!expectedPayloadVersion.isCompatibleWith(new SemanticVersion(payloadVersion))) {
			
			throw new UnsupportedVersionException("Incompatible Payload version: " + payloadVersion + " (current: " + expectedPayloadVersion + ")");
		}
		
		final Class<? extends JMSPayload> payloadClass;
		
		try {
			payloadClass = getPayloadClass();
			
			// With a null payload, as allowed by the constructor, the result depends on how
			// Json.fromJson treats null input.
			final JMSPayload modPayload = Json.fromJson(payload, payloadClass);
			
			// sourceId and offset live on the wrapper, not in the serialized payload, so they are
			// copied onto the result after de-serialization.
			modPayload.sourceId = sourceId;
			
			modPayload.offset = offset;
			
			return modPayload;
		}
		catch (final Json.JsonException someException) {
			throw new UnsupportedVersionException("Failed to deserialize Payload (" + payloadType + ")", someException);
		}
	}
	
	/**
	 * Package-private so that version selection per payload type can be read without
	 * de-serializing.
	 */
	SemanticVersion getExpectedPayloadVersion() {
		
		switch (payloadType) {
		
			case FORCERESYNC:
				
				return CURRENT_FORCERESYNC_VERSION;
				
			case HEALTHCHECK:
				
				return CURRENT_HEALTHCHECK_VERSION;
	
		default:
			return CURRENT_PAYLOAD_VERSION;
		}
	}
	
	private Class<? extends JMSPayload> getPayloadClass() throws UnsupportedVersionException {
		
		switch (payloadType) {
			
			case FORCERESYNC:
				return JMSForceResyncPayload.class;
				
			case HEALTHCHECK:
				return JMSHealthCheckPayload.class;
		
			case BASELINE:
			case TRANSACTION:
				return JMSMilestonePayload.class;

			case GRAPHMETADATA:
				return JMSGraphMetaDataPayload.class;

			case DATAMODEL:
				return JMSDataModelPayload.class;

			case ADD: case REMOVE:
				return JMSChangePayload.class;

			case UPDATE:
				return JMSUpdatePayload.class;
				
			case CLEAR:
				return JMSClearPayload.class;
				
			case CHUNKADD: case CHUNKDELETE:
				return JMSChunkPayload.class;
					
			// Reached for any JMSEvent constant not mapped above, so new event types must be added
			// here as well.
			default:
				throw new UnsupportedVersionException("Unexpected payload type: " + payloadType);
		}
	}

	/**
	 * @return This message, including the raw inner {@link #payload}, in JSON format.
	 */
	public String toJSON() {
	
		// sourceId is quoted but never escaped, so a quote in it breaks the document.
		var json = "{\"messageVersion\":\"" + messageVersion + "\"" +
					",\"previousOffset\":" + previousOffset +
					",\"offset\":" + offset +
					",\"sourceId\":\"" + sourceId + "\"" +
					",\"payloadVersion\":\"" + payloadVersion + "\"" +
					",\"payloadType\":\"" + payloadType;
		
		if (null == payload) {
			json += "\",\"payload\":null}";
		} else {
			// The payload bytes are spliced in as raw JSON, relying on them being UTF-8 JSON as
			// written by Json.toJsonBytes.
			json += "\",\"payload\":" + new String(payload, StandardCharsets.UTF_8) + "}";
		}
	
		return json;
	}
	
	@Override
	public String toString() {
		
		return "PayloadMessage " + toJSON();
	}
}
