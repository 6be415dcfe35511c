package com.ericsson.cms.neptune.rabbitmq.workflow;

import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;
import java.util.List;

/**
 * Declaration object to queues and exchanges to support the Stage and Pipeline
 * domain
 * 
 *
 */

@Deprecated
public interface IRabbitMQDeclarer {

	/**
	 * A direct exchange delivers only to queues whose binding key exactly matches the routing key.
	 */
	static final BuiltinExchangeType EXCHANGE_TYPE = BuiltinExchangeType.DIRECT;
	
	static final int RABBITMQ_MAX_PRIORITY = 79;
	
	/**
	 * Broker names come from the enums' toString(), so renaming a constant or overriding
	 * toString() changes the declared exchange and queue names.
	 */
	static final String EXCHANGE_NAME = WorkflowExchangeType.COMPLETION.toString();
	static final String QUEUE_NAME = WorkflowQueueType.COMPLETION.toString();
	static final String BYPASS_QUEUE_NAME = WorkflowQueueType.BY_PASS.toString();
	static final String ALTERNATIVE_EXCHANGE_NAME = WorkflowExchangeType.ALTERNATIVE.toString();
	static final String ALTERNATE_ROUTING = "ALTERNATE_ROUTING";
	
	/**
	 * Queue Declare method for stage queue.  Declares the queue and binds to 
	 * the supplied exchange.
	 * 
	 * @param rabbitConnection - Connection to the RabbitMQ server
	 * @throws IOException
	 */
	public void declare(Connection rabbitConnection) throws IOException;
	
	/**
	 * Updates the exchange bindings on the given channel.
	 */
	public void updateExchangeBinding (Channel submitChannelForSession, 
			List<String> newBindings, List<String> desiredBindings);
}
