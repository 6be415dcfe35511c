package com.ericsson.cms.neptune.rabbitmq.sender.support;

public interface AsynCallback {
}
