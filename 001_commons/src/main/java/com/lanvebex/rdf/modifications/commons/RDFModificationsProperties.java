package com.lanvebex.rdf.modifications.commons;

/**
 * Structure specifying the constants required for RDFModifications modules
 * configuration.
 */
public class RDFModificationsProperties {
	/** Request to be received for triggering heath-check response. */
	public static final String HEALTHCHECK_REQUEST = "Supervisor:HealthCheckRequest";

	/** Kafka broker used as source Bus */
	public static final String PROPERTY_KAFKA_BROKER = "rdf.modifications.kafka.broker";

	/** Kafka topic to use for connecting Kafka message bus */
	public static final String PROPERTY_KAFKA_EVENTS_TOPIC = "rdf.modifications.kafka.topic";
	/**
	 * Other components use this topic name, so changing it breaks communication with them.
	 */
	public static final String DEFAULT_KAFKA_EVENTS_TOPIC = "searchIndexEvent";	// *** Not to be modified ***
	/** Kafka topic to use for connecting Kafka message bus */
	public static final Environment.KeyWithDefault<String> KAFKA_EVENTS_TOPIC = new Environment.KeyWithDefault<>(
		PROPERTY_KAFKA_EVENTS_TOPIC,
		DEFAULT_KAFKA_EVENTS_TOPIC
	);

	/** Kafka group ID to use for connecting Kafka events bus */
	public static final String PROPERTY_KAFKA_EVENTS_GROUPID = "rdf.modifications.kafka.groupid";
	public static final String DEFAULT_KAFKA_EVENTS_GROUPID = "RDFModificationsEventsEmitter";
	/** Kafka group ID to use for connecting Kafka events bus */
	public static final Environment.KeyWithDefault<String> KAFKA_EVENTS_GROUPID = new Environment.KeyWithDefault<>(
		PROPERTY_KAFKA_EVENTS_GROUPID,
		DEFAULT_KAFKA_EVENTS_GROUPID
	);

	/** Property enabling or disabling record pack analysis for performance optimization */
	public static final String PROPERTY_PACK_TRANSACTIONS = "rdf.modifications.pack_transactions";
	public static final boolean DEFAULT_PACK_TRANSACTIONS = true;
	/** Property enabling or disabling record pack analysis for performance optimization */
	public static final Environment.KeyWithDefault<Boolean> PACK_TRANSACTIONS = new Environment.KeyWithDefault<>(
		PROPERTY_PACK_TRANSACTIONS,
		DEFAULT_PACK_TRANSACTIONS
	);

	/** Property to set if RDFModificationsExport module will wait for acks after sending each index */
	public static final String PROPERTY_WAIT_FOR_ACKS = "rdf.modifications.wait_acks";
	/**
	 * Read once at class load: true when the INDEX_ACKS environment variable exists, whatever its
	 * value, even empty.
	 */
	public static final boolean DEFAULT_WAIT_FOR_ACKS = null != System.getenv( "INDEX_ACKS" );
	/** Property to set if RDFModificationsExport module will wait for acks after sending each index */
	public static final Environment.KeyWithDefault<Boolean> WAIT_FOR_ACKS = new Environment.KeyWithDefault<>(
		PROPERTY_WAIT_FOR_ACKS,
		DEFAULT_WAIT_FOR_ACKS
	);

	/** Kafka topic to use for connecting Kafka acknowledgments bus */
	public static final String PROPERTY_KAFKA_ACKS_TOPIC = "rdf.modifications.kafka.acks.topic";
	public static final String DEFAULT_KAFKA_ACKS_TOPIC = "ackIndexEvent";	// *** Not to be modified ***
	/** Kafka topic to use for connecting Kafka acknowledgments bus */
	public static final Environment.KeyWithDefault<String> KAFKA_ACKS_TOPIC = new Environment.KeyWithDefault<>(
		PROPERTY_KAFKA_ACKS_TOPIC,
		DEFAULT_KAFKA_ACKS_TOPIC
	);

	/** Kafka group ID to use for connecting Kafka acknowledgments bus */
	public static final String PROPERTY_KAFKA_ACKS_GROUPID = "rdf.modifications.kafka.acks.groupid";
	public static final String DEFAULT_KAFKA_ACKS_GROUPID = "RDFModificationsAcksEmitter";
	/** Kafka group ID to use for connecting Kafka acknowledgments bus */
	public static final Environment.KeyWithDefault<String> KAFKA_ACKS_GROUPID = new Environment.KeyWithDefault<>(
		PROPERTY_KAFKA_ACKS_GROUPID,
		DEFAULT_KAFKA_ACKS_GROUPID
	);

	/** Property to set if ChangesLinker will write the main IO operations */
	public static final String PROPERTY_IO_RECORD = "rdf.modifications.io.record";


	/** Directory to store objects to persist (when read or write on secondary bus is in error) */
	public static final String PROPERTY_PERSISTENCE_DIRECTORY = "rdf.modifications.persistence.directory";
	public static final String DEFAULT_PERSISTENCE_DIRECTORY = "RDFModificationsEmitter/persistence";
	/** Directory to store objects to persist (when read or write on secondary bus is in error) */
	public static final Environment.KeyWithDefault<String> PERSISTENCE_DIRECTORY = new Environment.KeyWithDefault<>(
		PROPERTY_PERSISTENCE_DIRECTORY,
		DEFAULT_PERSISTENCE_DIRECTORY
	);

	/** Kafka session timeout's property (in ms) */
	public static final String PROPERTY_KAFKA_SESSION_TIMEOUT = "rdf.modifications.kafka.session.timeout";
	/**
	 * Kept as a string to be passed on as-is; value is in milliseconds.
	 */
	public static final String DEFAULT_KAFKA_SESSION_TIMEOUT = "30000";
	/** Kafka session timeout's property (in ms) */
	public static final Environment.KeyWithDefault<String> KAFKA_SESSION_TIMEOUT = new Environment.KeyWithDefault<>(
		PROPERTY_KAFKA_SESSION_TIMEOUT,
		DEFAULT_KAFKA_SESSION_TIMEOUT
	);

	/** Property to set the ID to compute the sourceId for JOB documents (defaulted to NotSpecified). */
	public static final String PROPERTY_SOURCE_ID = "rdf.modifications.bus.id";
	public static final String DEFAULT_SOURCE_ID = "NotSpecified";
	/** Id to be sent as sourceId for the Jobs. */
	public static final Environment.KeyWithDefault<String> SOURCE_ID = new Environment.KeyWithDefault<>(
		PROPERTY_SOURCE_ID,
		DEFAULT_SOURCE_ID
	);

}
