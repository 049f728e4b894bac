package com.lanvebex.rdf.modifications.receiver;

import com.lanvebex.rdf.modifications.messages.JMSChangePayload;
import com.lanvebex.rdf.modifications.messages.JMSChunkPayload;
import com.lanvebex.rdf.modifications.messages.JMSClearPayload;
import com.lanvebex.rdf.modifications.messages.JMSDataModelPayload;
import com.lanvebex.rdf.modifications.messages.JMSGraphMetaDataPayload;
import com.lanvebex.rdf.modifications.messages.JMSHealthCheckPayload;
import com.lanvebex.rdf.modifications.messages.JMSMilestonePayload;
import com.lanvebex.rdf.modifications.messages.JMSUpdatePayload;

/**
 * Callback per payload type; a throw from any method leaves the message unacknowledged.
 */
public interface JMSPayloadHandler {

    /**
     * Method called when the Milestone payload was received in the JMS message
     * 
     * @param milestonePayload the Milestone payload
     * @throws Exception when the receiving handler fail and need the JMS message to
     *                   not be acknowledged
     */
    void onMilestone(JMSMilestonePayload milestonePayload) throws Exception;

    /**
     * Method called when the DataModel payload was received in the JMS message
     * 
     * @param dataModelPayload the DataModel payload
     * @throws Exception when the receiving handler fail and need the JMS message to
     *                   not be acknowledged
     */
    void onDataModel(JMSDataModelPayload dataModelPayload) throws Exception;

    /**
     * Method called when the graph's metadata payload was received in the JMS
     * message
     * 
     * @param graphMetaDataPayload the graph's metadata payload
     * @throws Exception when the receiving handler fails and need the JMS message to
     *                   not be acknowledged
     */
    void onGraphMetaData(JMSGraphMetaDataPayload graphMetaDataPayload) throws Exception;

    /**
     * Method called when the Statement payload was received in the JMS message
     * 
     * @param statementPayload the Statement payload
     * @throws Exception when the receiving handler fail and need the JMS message to
     *                   not be acknowledged
     */
    void onChange(JMSChangePayload statementPayload) throws Exception;

    /**
     * Method called when the Chunk payload was received in the JMS message
     * 
     * @param chunkPayload the Chunk payload
     * @throws Exception when the receiving handler fail and need the JMS message to
     *                   not be acknowledged
     */
    void onChunk(JMSChunkPayload chunkPayload) throws Exception;

    /**
     * Method called when an update stage was notified in the JMS message.
     * 
     * @param updatePayload the Update payload
     * @throws Exception when the receiving handler fail and need the JMS message to
     *                   not be acknowledged
     */
    default void onUpdate(JMSUpdatePayload updatePayload) throws Exception {

    }

    /**
     * Method called when a Health Check was received in the JMS Message.
     * 
     * @param healthCheckPayload the Health Check payload
     * @throws Exception when the receiving handler fail and need the JMS message to
     *                   not be acknowledged
     */
    default void onHealthCheck(JMSHealthCheckPayload healthCheckPayload) throws Exception {
    }

    /**
     * Method called when a clear was received in the JMS Message.
     * 
     * @param clearPayload the clear payload
     * @throws Exception when the receiving handler fail and need the JMS message to
     *                   not be acknowledged
     */
    default void onClear(JMSClearPayload clearPayload) throws Exception {
    }
}
