package com.ericsson.cms.neptune.rabbitmq.service;

public interface IRabbitMQService {
}
