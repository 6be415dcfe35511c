/*
 * Wraps a named cluster topic as a service whose lifecycle gates its use. start fetches the topic
 * from the default cluster instance, and stop drops the reference. subscribe and publish both go
 * through getTopic, which throws IllegalStateException while no topic is held. Subscribers are
 * given only the message object, taken out of the cluster's message envelope.
 */
package com.sysavio.watchpoint.pmm.util;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.ITopicMessageListener;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;

/**
 * A cluster-wide topic (Hazelcast, configured as the cluster's default): what one node publishes
 * every node's subscribers receive, the publishing node included.
 *
 * @param <T> message type
 */
public class DistributedTopic<T extends Serializable> implements Service {

	private final String name;
	private ITopic<T> topic;

	public DistributedTopic(String name) {
		this.name = name;
	}

	public String getServiceName() {
		return name;
	}

	public synchronized void start() {
		// The null check makes repeated start calls reuse the topic that was already fetched.
		if (topic == null) {
			topic = Cluster.getService(Cluster.DEFAULT_CONFIG_PATH).getInstance().getTopic(name);
		}
	}

	public synchronized void stop() {
		// Only the local reference is cleared; listeners added through subscribe are not removed
		// here.
		topic = null;
	}

	public void subscribe(final ITopicMessageListener<T> listener) {
		getTopic().addMessageListener(new MessageListener<T>() {
			public void onMessage(Message<T> message) {
				listener.onMessage(message.getMessageObject());
			}
		});
	}

	public void publish(T message) {
		getTopic().publish(message);
	}

	private synchronized ITopic<T> getTopic() {
		if (topic == null) {
			throw new IllegalStateException("Topic " + name + " is not started");
		}
		return topic;
	}
}
