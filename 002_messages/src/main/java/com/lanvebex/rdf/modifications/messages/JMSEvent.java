package com.lanvebex.rdf.modifications.messages;

/**
 * All of the RDF JMS Notification events. Each message published will have an associated event.
 * As new message types are required, the new enum entry should be appended to the end of this list.
 * This helps translate the readable types into ordered integers for synchronizing on layer versions.
 *
 */
public enum JMSEvent {
	/**
	 * A baseline payload should only be published once to notify all subscribed clients to begin listening for
	 * messages. This is only needed if ALL clients are in their unique consumer group. The same message type is also
	 * used for a failed baseline transmit.
	 */
	BASELINE,

	/**
	 * The start/end of a transaction will be published to signal a group of related clients that a group of work will
	 * begin/finish within the following offsets.
	 */
	TRANSACTION,

	/**
	 * There are various pieces of graph meta-data that must be consistent between processes to know what to expect.
	 * These include the timestamp that the database synchronized up to and how to be able to dynamically change the
	 * monitored graphs.
	 */
	GRAPHMETADATA,

	/**
	 * Occasionally changes to the defined indexable data types in the database will be monitored and published. A
	 * complete data model will always be published on a new monitored graph, or when a monitored graph becomes active.
	 * New classes or properties being added will be published on separate occasions. Deletions will always be
	 * follow-on-demand action and will not be included in the data model.
	 */
	DATAMODEL,

	/**
	 * These modification events either add new triples to a graph, remove triples from the graph, simultaneously
	 * delete and add triples including centralized blank nodes, or submit a set of triples to be added or deleted in
	 * pieces.
	 */
	ADD, REMOVE, UPDATE, CHUNKADD, CHUNKDELETE,

	/**
	 * Delete all of the RDF data from a client quickly.
	 */
	CLEAR,

	/**
	 * A periodic check to see if the topic and consumer groups have caught up to a given known baseline point.
	 */
	HEALTHCHECK,

	/**
	 * A periodic resync to see if the topic and consumer groups have caught up to that current point to not have to do a full resync.
	 */
	FORCERESYNC;
}
