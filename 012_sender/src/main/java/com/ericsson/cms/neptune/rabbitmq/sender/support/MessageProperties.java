package com.ericsson.cms.neptune.rabbitmq.sender.support;

public class MessageProperties {
}
