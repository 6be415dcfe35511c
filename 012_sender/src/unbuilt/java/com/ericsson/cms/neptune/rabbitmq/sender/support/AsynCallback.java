package com.ericsson.cms.neptune.rabbitmq.sender.support;

/**
 * Told of the broker's confirm of a message sent with an asynchronous confirm.
 */
public interface AsynCallback {
}
