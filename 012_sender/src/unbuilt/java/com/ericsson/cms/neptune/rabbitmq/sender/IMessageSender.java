package com.ericsson.cms.neptune.rabbitmq.sender;

import com.ericsson.cms.neptune.rabbitmq.util.IMQConfiguration;

import java.util.Map;

/**
 * IMessageSender.
 */
@Deprecated
public interface IMessageSender {

    /**
     * Starts the underlying RabbitMQ service; MessageSender throws IllegalStateException when no
     * service is set.
     */
    void start();

    void stop();

    /**
     * Recovery connection.
     */
    void recoverConnection();

    /**
     * Start send message to MQ.
     *
     * @param exchange
     * @param message
     * @return true is message send out
     */
    Boolean send(String exchange, String message);

    Boolean send(String exchange, int priority, String message);

    /**
     * The shorter overloads publish persistent text/plain messages with an empty routing key.
     */
    Boolean send(
            String exchange, String routingKey, Map<String, Object> headers, int priority, String message);

    IMQConfiguration getMQConfiguration();

    /**
     * Set timeout for wait for confirm from MQ.
     *
     * @param waitForConfirmMilli
     */
    void setWaitForConfirmMilli(int waitForConfirmMilli);
}
