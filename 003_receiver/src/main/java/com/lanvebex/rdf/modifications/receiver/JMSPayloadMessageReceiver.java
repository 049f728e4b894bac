package com.lanvebex.rdf.modifications.receiver;

import com.lanvebex.rdf.modifications.commons.ExecutionFlow;
import com.lanvebex.rdf.modifications.commons.Json;
import com.lanvebex.rdf.modifications.messages.JMSChangePayload;
import com.lanvebex.rdf.modifications.messages.JMSChunkPayload;
import com.lanvebex.rdf.modifications.messages.JMSClearPayload;
import com.lanvebex.rdf.modifications.messages.JMSDataModelPayload;
import com.lanvebex.rdf.modifications.messages.JMSEvent;
import com.lanvebex.rdf.modifications.messages.JMSGraphMetaDataPayload;
import com.lanvebex.rdf.modifications.messages.JMSHealthCheckPayload;
import com.lanvebex.rdf.modifications.messages.JMSMilestonePayload;
import com.lanvebex.rdf.modifications.messages.JMSPayload;
import com.lanvebex.rdf.modifications.messages.JMSUpdatePayload;
import com.lanvebex.rdf.modifications.messages.PayloadMessage;
import com.lanvebex.rdf.modifications.messages.UnsupportedVersionException;

import jakarta.jms.BytesMessage;
import jakarta.jms.JMSException;
import jakarta.jms.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes JSON BytesMessages, drops duplicates by per-source offset, detects gaps, and forwards
 * payloads to the handler; the offset map is a plain HashMap with no locking.
 */
public class JMSPayloadMessageReceiver {

    private final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final JMSPayloadHandler handler;
    private HashMap<String, Long> lastOffsetsReceived;

    public JMSPayloadMessageReceiver(JMSPayloadHandler handler) {
        this.handler = handler;
        lastOffsetsReceived = new HashMap<>();
    }

    public JMSPayloadMessageReceiver(JMSPayloadHandler handler, Map<String, Long> knownOffsets) {
        this.handler = handler;
        // Copies the given offsets so later updates here do not touch the caller's map.
        lastOffsetsReceived = new HashMap<>(knownOffsets);
    }

    /**
     * Process the {@code genericMessage} and send the corresponding payload to the
     * {@code PayloadHandler}
     * 
     * @param genericMessage the message received by the
     *                       {@code MessageConsumer::onMessage} stage
     * @throws Exception when the receiving handler fail and need the JMS message to
     *                   not be acknowledged
     */
    public void onMessage(Message genericMessage) throws Exception {

        if (!(genericMessage instanceof BytesMessage)) {
            // reject unsupported message types
            throw new InvalidMessageException(InvalidMessageException.Cause.InvalidMessage,
                    "Unexpected message type: Expected BytesMessage but received " + genericMessage.getClass().getName() + " instead");
        }
        boolean acknowledge = true;
        String sourceId = null;
        long lastOffset = Long.MIN_VALUE;
        try (InputStream stream = new BytesMessageInputStream((BytesMessage) genericMessage)) {
            PayloadMessage payloadMessage = Json.fromJson(stream, PayloadMessage.class);
            logger.trace("Received payload message: {}", payloadMessage);
            if (payloadMessage.payloadType == JMSEvent.FORCERESYNC) {
                // The resync offset is stored before throwing, so the next message from this
                // source is compared against it.
                lastOffsetsReceived.put(payloadMessage.sourceId, payloadMessage.offset);
                ExecutionFlow.logAndThrow(new InvalidMessageException(InvalidMessageException.Cause.ForceResync, payloadMessage.sourceId,
                        payloadMessage.buildPayload().getTenantURI(), "Force resync message received from source " + payloadMessage.sourceId));
            }

            // Long.MIN_VALUE marks a source not yet seen, so its first message passes the
            // duplicate check.
            lastOffset = lastOffsetsReceived.getOrDefault(payloadMessage.sourceId, Long.MIN_VALUE);
            sourceId = payloadMessage.sourceId;
            // We consider that a duplicated message has been received if the offset is
            // lower of equal than the last seen offset for the partition except for
            // healthcheck
            if (payloadMessage.offset <= lastOffset) {
                // A health check repeating the last offset is still dispatched, yet does not
                // update the stored offset.
                if (payloadMessage.offset == lastOffset && payloadMessage.payloadType == JMSEvent.HEALTHCHECK) {
                    dispatch(payloadMessage);
                    return;
                }
                logger.info("Received an older message from " + payloadMessage.sourceId + " (" + payloadMessage.offset + " <= " + lastOffset
                        + "). Skipping it.");
                return;
            }
            // Stored before the gap check, so that a gap is reported once; a handler failure
            // restores the previous offset, so that a redelivery is handed on again.
            lastOffsetsReceived.put(payloadMessage.sourceId, payloadMessage.offset);

            // Let's check if a message have been missed. The payload message contains the
            // previous offset that should be found in source's messages.
            // lastOffset == Long.MIN_VALUE => This source haven't been processed yet
            // (fresh start)
            if (lastOffset != Long.MIN_VALUE && lastOffset != payloadMessage.previousOffset) {
                ExecutionFlow.logAndThrow(new InvalidMessageException(InvalidMessageException.Cause.MissingMessage, payloadMessage.sourceId,
                        payloadMessage.buildPayload().getTenantURI(),
                        "A missing message is detected between " + lastOffset + " and " + payloadMessage.previousOffset + " for source "
                                + payloadMessage.sourceId));
            }

            dispatch(payloadMessage);

        } catch (Json.JsonException e) {
            ExecutionFlow.logAndThrow(new InvalidMessageException(InvalidMessageException.Cause.InvalidMessage,
                    "Failed to process message (invalid Json)", e));
        } catch (UnsupportedVersionException e) {
            ExecutionFlow.logAndThrow(new InvalidMessageException(InvalidMessageException.Cause.InvalidMessageVersion,
                    "Failed to process message (expected PayloadMessage version: " + PayloadMessage.CURRENT_MESSAGE_VERSION + ")", e));
        } catch (IOException e) {
            // BytesMessageInputStream wraps JMSException in IOException; unwrapping it rethrows
            // the original JMS failure.
            if ((e.getCause() != null) && (e.getCause() instanceof JMSException)) {
                throw (JMSException) e.getCause();
            } else {
                // Unexpected as the implementation shall never throw IOException
                throw new RuntimeException("Unexpected exception", e);
            }
        } catch (InvalidMessageException e) {
            throw e;
        } catch (Exception e) {
            // A handler failure: the message stays unacknowledged and its offset unrecorded.
            lastOffsetsReceived.put(sourceId, lastOffset);
            acknowledge = false;
            throw e;
        } finally {
            // Runs on every path, including the thrown InvalidMessageException, but for a
            // handler failure.
            if (acknowledge) {
                genericMessage.acknowledge();
            }
        }
    }

    /**
     * Dispatch the payload of message to the {@code PayloadHandler}
     * 
     * @param message the message received by the
     *                {@code MessageConsumer::onMessage} stage
     * @throws Exception when the handler fails or the payload type is not managed
     */
    private void dispatch(PayloadMessage message) throws Exception {

        JMSPayload payload = message.buildPayload();
        logger.trace("Deserialized Payload: {}", payload);

        if (payload instanceof JMSMilestonePayload) {
            handler.onMilestone((JMSMilestonePayload) payload);
        } else if (payload instanceof JMSDataModelPayload) {
            handler.onDataModel((JMSDataModelPayload) payload);
        } else if (payload instanceof JMSGraphMetaDataPayload) {
            handler.onGraphMetaData((JMSGraphMetaDataPayload) payload);
        } else if (payload instanceof JMSChangePayload) {
            handler.onChange((JMSChangePayload) payload);
        } else if (payload instanceof JMSChunkPayload) {
            handler.onChunk((JMSChunkPayload) payload);
        } else if (payload instanceof JMSHealthCheckPayload) {
            handler.onHealthCheck((JMSHealthCheckPayload) payload);
        } else if (payload instanceof JMSClearPayload) {
            handler.onClear((JMSClearPayload) payload);
        } else if (payload instanceof JMSUpdatePayload) {
            handler.onUpdate((JMSUpdatePayload) payload);
        } else {
            // Reached for payload types without a branch.
            throw new RuntimeException("Unmanaged dispatch for " + payload.getClass().getName());
        }
    }
}
