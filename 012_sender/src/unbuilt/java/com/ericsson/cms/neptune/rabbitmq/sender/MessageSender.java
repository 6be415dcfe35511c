/*
 * Publishes string messages to RabbitMQ through an IRabbitMQService and blocks until the broker
 * confirms each one. Every public send overload builds AMQP properties from the persistent
 * text-plain preset, optionally adding a priority and headers, and then calls the protected send.
 * That method gets a channel from the service, switches it to confirm mode, publishes, waits up to
 * waitForConfirmMilli and hands the channel back in a finally block. start, stop and
 * recoverConnection delegate to the same service, and start refuses to run with a null service.
 */
package com.ericsson.cms.neptune.rabbitmq.sender;

import com.ericsson.cms.neptune.rabbitmq.exception.MessageException;
import com.ericsson.cms.neptune.rabbitmq.service.IRabbitMQService;
import com.ericsson.cms.neptune.rabbitmq.util.IMQConfiguration;
import com.ericsson.cms.neptune.rabbitmq.util.MQPropertyLoader;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * MessageSender.
 * @deprecated
 */
@SuppressWarnings("deprecation")
@Deprecated
public class MessageSender implements IMessageSender {

    private static final Logger LOGGER = Logger.getLogger(MessageSender.class);

    /**
     * The default confirm timeout is 30000 ms, that is 30 seconds, and it applies until
     * setWaitForConfirmMilli changes it.
     */
    private static final int DEFAULT_WAIT_FOR_CONFIRM_MS = 30000;

    /**
     * Message Service implementation.
     */
    private IRabbitMQService mqService;

    /**
     * Returned as the IMQConfiguration by getMQConfiguration; sending does not read it.
     */
    private MQPropertyLoader propertyLoader;

    /**
     * Timeout in milli seconds to wait for RabbitMQ to reply a confirm.
     */
    private int waitForConfirmMilli = DEFAULT_WAIT_FOR_CONFIRM_MS;

    /**
     * Constructor.
     *
     * @param mqService
     *            mqService
     * @param propertyLoader
     */
    public MessageSender(IRabbitMQService mqService, MQPropertyLoader propertyLoader) {
        this.mqService = mqService;
        this.propertyLoader = propertyLoader;
    }

    @Override
    public void start() {
        // start fails fast with IllegalStateException when no service was supplied, while stop
        // below does nothing in that case.
        if (mqService == null) {
            throw new IllegalStateException("RabbitMQService is not initialized yet, failed to start MessageSender.");
        }
        this.mqService.start();
    }

    @Override
    public void stop() {
        if (mqService != null) {
            mqService.stop();
        }
    }

    @Override
    public void recoverConnection() {
        // Delegates straight to the service; unlike start and stop, it does not check mqService
        // for null.
        mqService.recoverConnection();
    }

    /**
     * Get channel from pool.
     *
     * @return Channel
     */
    private Channel openChannel() {
        // confirmSelect puts the pooled channel in confirm mode. Without it waitForConfirms cannot
        // be used on this channel. Throws MessageException when this fails.
        try {
            Channel channel = mqService.getChannel();

            // Set the channel into confirm mode.
            channel.confirmSelect();

            return channel;
        } catch (IOException e) {
            LOGGER.error("Errors in configration channel. ", e);
            // Only IOException is wrapped into MessageException; runtime failures from the service
            // propagate unchanged.
            throw new MessageException("Errors in configration channel. ", e);
        }
    }

    /**
     * Release channel back to pool.
     *
     * @param channel
     *            channel
     */
    private void closeChannel(Channel channel) {
        try {
            // A failure to release is logged and swallowed, so it never replaces the publish
            // result or the exception from send.
            mqService.releaseChannel(channel);
        } catch (IOException e) {
            LOGGER.error("Errors in configration channel. ", e);
        }
    }

    @Override
    public Boolean send(String exchange, String message) {
        // Uses an empty routing key and the persistent text-plain preset, with no priority or
        // headers.
        return send(exchange, "", MessageProperties.PERSISTENT_TEXT_PLAIN, message);
    }

    @Override
    public Boolean send(String exchange, int priority, String message) {
        // builder() starts from a copy of the shared preset, so adding the priority leaves the
        // constant itself unchanged.
        AMQP.BasicProperties properties = MessageProperties.PERSISTENT_TEXT_PLAIN.builder().priority(priority).build();
        return send(exchange, "", properties, message);
    }

    @Override
    public Boolean send(String exchange, String routingKey, Map<String,Object> headers, int priority, String message) {
        // Uses the same preset plus the caller's headers and priority, and publishes with the
        // caller's routing key.
        AMQP.BasicProperties properties = MessageProperties.PERSISTENT_TEXT_PLAIN.builder()
                .headers(headers).priority(priority).build();
        return send(exchange, routingKey, properties, message);
    }

    /**
     * Returns the broker's confirm: true when every publish on the channel was acked within the
     * timeout, and false when one was nacked. A timeout, an interruption or an IOException becomes
     * a MessageException rather than false.
     */
    protected Boolean send(String exchange, String routingKey, AMQP.BasicProperties properties, String message) {
        Channel channel = null;
        Boolean isAcked = false;

        long startTime = 0;
        long channelTime = 0;
        long publishTime = 0;

        try {
            startTime = System.currentTimeMillis();
            channel = openChannel();

            LOGGER.debug("MessageProperties deliverying ... to exchange:" + exchange);

            channelTime = System.currentTimeMillis();

            // mandatory is true, so the broker returns a message that no queue matches instead of
            // dropping it; getBytes() encodes the body with the platform default charset.
            channel.basicPublish(exchange, routingKey, true, properties, message.getBytes());

            // Wait for confirm from RabbitMQ server.
            LOGGER.debug("Send message waiting for confirmMilli: " + waitForConfirmMilli);
            publishTime = System.currentTimeMillis();
            // Blocks this thread for up to waitForConfirmMilli ms; with the default, that is 30 s
            // before a TimeoutException.
            isAcked = channel.waitForConfirms(waitForConfirmMilli);

            LOGGER.debug("MessageProperties delivered. ack:" + isAcked);

        } catch (AlreadyClosedException e) {
            throw e;
        } catch (ShutdownSignalException e) {
            throw new AlreadyClosedException(e);
        } catch (InterruptedException | TimeoutException | IOException e) {
            LOGGER.error("Errors while publishing message message to RabbitMQ.", e);
            throw new MessageException("Errors while publishing message to RabbitMQ.", e);

        } finally {
            // The figures come from the checkpoints: with start 1000, channel 1005, publish 1007
            // and end 1050, the log shows total 50, channel 5, publish 2 and confirm 43. A
            // checkpoint that was never reached keeps its initial value of 0.
            if (LOGGER.isDebugEnabled()) {
                long waittingTime = System.currentTimeMillis();
                String costTimes = String.format("The cost times of publishing a message are: total %d, channel %d, publish %d, confirm %d"
                                                    , (waittingTime - startTime), (channelTime - startTime), (publishTime - channelTime), (waittingTime - publishTime));
                LOGGER.debug(costTimes);
            }

            // Runs on every path, success or exception, so the channel goes back to the service;
            // after a failure in openChannel, the value passed here is null.
            closeChannel(channel);
        }
        return isAcked;
    }

    /**
     * @param mqService
     *            the mqService to set
     */
    public void setMqService(IRabbitMQService mqService) {
        // Replaces the service used by later start, stop and send calls; no other state is reset.
        this.mqService = mqService;
    }

    /**
     * Wait for confirm time out, unit of milli seconds.
     *
     * @return waitForConfirm timeout
     */
    public int getWaitForConfirmMilli() {
        return waitForConfirmMilli;
    }

    @Override
    public void setWaitForConfirmMilli(int waitForConfirmMilli) {
        // Applies to every send that starts afterwards.
        this.waitForConfirmMilli = waitForConfirmMilli;
    }

    @Override
    public IMQConfiguration getMQConfiguration() {
        // Returns the loader given to the constructor, which serves as this sender's
        // IMQConfiguration.
        return propertyLoader;
    }
}
