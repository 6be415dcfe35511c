package com.ericsson.cms.neptune.rabbitmq.util;

public interface IMQConfiguration {
}
