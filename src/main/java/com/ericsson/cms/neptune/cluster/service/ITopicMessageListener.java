package com.ericsson.cms.neptune.cluster.service;

/**
 * Receives the messages published on a cluster topic.
 *
 * @param <T> the type of the messages
 */
public interface ITopicMessageListener<T> {

    void onMessage(T message);
}
