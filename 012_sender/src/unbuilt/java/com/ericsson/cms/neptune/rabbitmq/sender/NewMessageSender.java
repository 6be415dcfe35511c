/*
 * Sends objects to RabbitMQ through a Spring RabbitTemplate, whose converter turns each object
 * into a message. Every overload fills its missing arguments with null and ends in one full method
 * per style: send with no confirm, send and block for a publisher confirm, the same with retries
 * after a confirm timeout, and an asynchronous style that throws UnsupportedOperationException. A
 * caller's MessagePropertiesSetter is applied to a fresh MessageProperties, and a
 * MessagePostProcessor built by convert copies the result onto the outgoing message. Retried sends
 * also carry a redelivery header set to true. The waitForConfirmMilli field holds the single
 * timeout that all confirm waits share.
 */
package com.ericsson.cms.neptune.rabbitmq.sender;

import com.ericsson.cms.neptune.rabbitmq.sender.support.AsynCallback;
import com.ericsson.cms.neptune.rabbitmq.sender.support.ConfirmTimeoutException;
import com.ericsson.cms.neptune.rabbitmq.sender.support.MessageProperties;
import com.ericsson.cms.neptune.rabbitmq.sender.support.MessagePropertiesSetter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.MessageDeliveryMode;
import org.springframework.amqp.core.MessagePostProcessor;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class NewMessageSender implements INewMessageSender {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewMessageSender.class);

    private static final int DEFAULT_WAIT_FOR_CONFIRM_MS = 30000;

    /**
     * The header name set to true on every retried message, alongside any headers from the setter.
     */
    public static final String REDELIVERY_TAG = "redelivery";

    /**
     * Message Service implementation.
     */
    private RabbitTemplate rabbitTemplate;

    /**
     * Timeout in milli seconds to wait for RabbitMQ to reply a confirm.
     */
    private int waitForConfirmMilli = DEFAULT_WAIT_FOR_CONFIRM_MS;

    public NewMessageSender() {
    }

    /**
     * Constructor.
     *
     * @param rabbitTemplate
     */
    public NewMessageSender(RabbitTemplate rabbitTemplate) {
        this.rabbitTemplate = rabbitTemplate;
    }

    /**
     * Constructor.
     *
     * @param rabbitTemplate
     * @param waitForConfirmMilli
     */
    public NewMessageSender(RabbitTemplate rabbitTemplate, int waitForConfirmMilli) {
        this.rabbitTemplate = rabbitTemplate;
        // Overrides the 30000 ms default for every confirm wait made by this instance.
        this.waitForConfirmMilli = waitForConfirmMilli;
    }

    @Override
    public void sendWithNoConfirm(String routingKey, Object message) {
        sendWithNoConfirm(null, routingKey, message, null);
    }

    @Override
    public void sendWithNoConfirm(String exchange, String routingKey, Object message) {
        sendWithNoConfirm(exchange, routingKey, message, null);
    }

    @Override
    public void sendWithNoConfirm(String routingKey, Object message, MessagePropertiesSetter setter) {
        sendWithNoConfirm(null, routingKey, message, setter);
    }

    @Override
    public void sendWithNoConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter setter) {
        long startTime = System.currentTimeMillis();
        LOGGER.debug("Message deliverying with no confirm ... to exchange: {}", exchange);
        // With no setter, no post-processor is used; otherwise the setter is applied now, once for
        // this send.
        MessagePostProcessor messagePostProcessor = setter == null ? null : convert(setter);
        // Returns as soon as the template has published, without waiting for any broker confirm.
        rabbitTemplate.convertAndSend(exchange, routingKey, message, messagePostProcessor);
        LOGGER.debug("The cost times of deliver with no confirm is {}", (System.currentTimeMillis() - startTime));
    }

    @Override
    public Boolean sendWithSyncConfirm(String routingKey, Object message) {
        return sendWithSyncConfirm(null, routingKey, message, null);
    }

    @Override
    public Boolean sendWithSyncConfirm(String exchange, String routingKey, Object message) {
        return sendWithSyncConfirm(exchange, routingKey, message, null);
    }

    @Override
    public Boolean sendWithSyncConfirm(String routingKey, Object message, MessagePropertiesSetter setter) {
        return sendWithSyncConfirm(null, routingKey, message, setter);
    }

    @Override
    public Boolean sendWithSyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter setter) {
        try {
            long startTime = System.currentTimeMillis();
            LOGGER.debug("Message deliverying with sync confirm ... to exchange: {}", exchange);
            LOGGER.debug("Send message waiting for confirmMilli: {}", waitForConfirmMilli);

            // Wait for confirm from RabbitMQ server.
            Boolean result = rabbitTemplate.invoke(operations -> {
                MessagePostProcessor messagePostProcessor = setter == null ? null : convert(setter);
                operations.convertAndSend(exchange, routingKey, message, messagePostProcessor);
                return operations.waitForConfirms(waitForConfirmMilli);
            });

            LOGGER.debug("The cost times of deliver with sync confirm is {} and result is {}", (System.currentTimeMillis() - startTime), result);
            return result;
        } catch (AmqpException e) {
            // Only a timeout cause becomes ConfirmTimeoutException, which is the one exception the
            // retrying method reacts to; every other AmqpException propagates as it is.
            if(e.getCause() instanceof TimeoutException) {
                throw new ConfirmTimeoutException(e);
            } else {
                throw e;
            }
        }
    }

    @Override
    public Boolean sendAndRetryWithSyncConfirm(String routingKey, Object message, int maxRetryCount, int interval) {
        return sendAndRetryWithSyncConfirm(null, routingKey, message, null, maxRetryCount, interval);
    }

    @Override
    public Boolean sendAndRetryWithSyncConfirm(String exchange, String routingKey, Object message, int maxRetryCount, int interval) {
        return sendAndRetryWithSyncConfirm(exchange, routingKey, message, null, maxRetryCount, interval);
    }

    @Override
    public Boolean sendAndRetryWithSyncConfirm(String routingKey, Object message, MessagePropertiesSetter setter, int maxRetryCount, int interval) {
        return sendAndRetryWithSyncConfirm(null, routingKey, message, setter, maxRetryCount, interval);
    }

    @Override
    public Boolean sendAndRetryWithSyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter setter, int maxRetryCount, int interval) {
        // The first attempt goes through sendWithSyncConfirm, so only its ConfirmTimeoutException
        // starts the retry loop; a false result, meaning a nack, is returned without any retry.
        try {
            return sendWithSyncConfirm(exchange, routingKey, message, setter);
        } catch(ConfirmTimeoutException e) {
            // The post-decrement makes the loop run maxRetryCount times: with 3 there are up to 3
            // retries, so 4 sends in all. With 0 or a negative count, the loop is skipped and the
            // first timeout is rethrown.
            for (; maxRetryCount-- > 0;) {
                try {
                    // Waits interval ms before each retry, including the first one; an interrupt
                    // restores the thread's interrupt flag and stops retrying.
                    if (interval > 0) {
                        try {
                            Thread.currentThread().sleep(interval);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    // The first retry that completes returns its confirm result, true or false;
                    // any exception, a timeout included, is logged and the next retry follows.
                    return retrySendingWithSyncConfirm(exchange, routingKey, message, setter);
                } catch (Exception e1) {
                    LOGGER.error("Retry error.", e1);
                }
            }
            // Once every retry has failed, or an interrupt has stopped them, the timeout from the
            // first attempt is thrown, not the last retry's error.
            throw e;
        }
    }

    @Override
    public void sendWithAsyncConfirm(String routingKey, Object message, AsynCallback callback) {
        sendWithAsyncConfirm(null, routingKey, message, null, callback);
    }

    @Override
    public void sendWithAsyncConfirm(String exchange, String routingKey, Object message, AsynCallback callback) {
        sendWithAsyncConfirm(exchange, routingKey, message, null, callback);
    }

    @Override
    public void sendWithAsyncConfirm(String routingKey, Object message, MessagePropertiesSetter setter, AsynCallback callback) {
        sendWithAsyncConfirm(null, routingKey, message, setter, callback);
    }

    @Override
    public void sendWithAsyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter setter, AsynCallback callback) {
        // Every asynchronous overload ends here, so each one throws UnsupportedOperationException
        // and the callback is never called.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setWaitForConfirmMilli(int waitForConfirmMilli) {
        // Affects confirm waits that start afterwards, retries included.
        this.waitForConfirmMilli = waitForConfirmMilli;
    }

    /**
     * Works like sendWithSyncConfirm, but always attaches a post-processor that carries the
     * redelivery header, and it does not turn timeouts into ConfirmTimeoutException; the retry
     * loop catches every exception anyway.
     */
    private Boolean retrySendingWithSyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter setter) {
        return rabbitTemplate.invoke(operations -> {
            MessageProperties retryMessage = (setter == null) ? getRetryMessageProperties() : getRetryMessageProperties(setter);
            operations.convertAndSend(exchange, routingKey, message, convert(retryMessage));
            return operations.waitForConfirms(waitForConfirmMilli);
        });
    }

    private MessageProperties getRetryMessageProperties(MessagePropertiesSetter setter) {
        // The setter receives a fresh MessageProperties and its return value is used. If it left
        // the headers null, a new map is created so the flag can be added, and an existing
        // redelivery header is overwritten with true.
        MessageProperties setting = setter.apply(new MessageProperties());
        Map<String, Object> headers = setting.getHeaders();
        if(headers == null) {
            headers = new HashMap<>();
            setting.setHeaders(headers);
        }
        headers.put(REDELIVERY_TAG, true);
        return setting;
    }

    private MessageProperties getRetryMessageProperties() {
        // Without a setter, the retry message gets only the redelivery header from the setting;
        // all other setting fields stay unset.
        MessageProperties setting = new MessageProperties();
        Map<String, Object> headers = new HashMap<>();
        headers.put(REDELIVERY_TAG, true);
        setting.setHeaders(headers);
        return setting;
    }

    private MessagePostProcessor convert(MessagePropertiesSetter setter) {
        // Each call applies the setter again to a new MessageProperties, so the first send and
        // every retry each get their own copy.
        MessageProperties setting = setter.apply(new MessageProperties());
        return convert(setting);
    }

    private MessagePostProcessor convert(MessageProperties setting) {
        // The post-processor copies the setting onto the converted message when the template calls
        // it. Most fields are copied without a null check, so an unset field replaces whatever the
        // converter put there. Delivery mode is set only when present, mapped from its AMQP
        // number, where 1 is non-persistent and 2 is persistent.
        return msg -> {
            msg.getMessageProperties().setPriority(setting.getPriority());
            msg.getMessageProperties().setContentType(setting.getContentType());
            msg.getMessageProperties().setContentEncoding(setting.getContentEncoding());
            msg.getMessageProperties().setTimestamp(setting.getTimestamp());
            msg.getMessageProperties().setType(setting.getType());
            msg.getMessageProperties().setAppId(setting.getAppId());
            msg.getMessageProperties().setClusterId(setting.getClusterId());
            msg.getMessageProperties().setCorrelationId(setting.getCorrelationId());
            Integer deliveryMode = setting.getDeliveryMode();
            if (deliveryMode != null) {
                msg.getMessageProperties().setDeliveryMode(MessageDeliveryMode.fromInt(deliveryMode));
            }
            msg.getMessageProperties().setReplyTo(setting.getReplyTo());
            msg.getMessageProperties().setMessageId(setting.getMessageId());
            msg.getMessageProperties().setUserId(setting.getUserId());
            msg.getMessageProperties().setExpiration(setting.getExpiration());
            // Headers are added key by key, so headers already on the message stay unless a key
            // matches, in which case the setting's value wins.
            if (setting.getHeaders() != null) {
                setting.getHeaders().forEach(msg.getMessageProperties()::setHeader);
            }
            return msg;
        };
    }
}
