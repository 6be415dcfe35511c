package com.ericsson.cms.neptune.rabbitmq.sender.support;

/**
 * Sets the properties of a message to send.
 */
public interface MessagePropertiesSetter {

    /**
     * @param properties new, empty properties
     * @return the properties to send, usually the given ones once set
     */
    MessageProperties apply(MessageProperties properties);
}
