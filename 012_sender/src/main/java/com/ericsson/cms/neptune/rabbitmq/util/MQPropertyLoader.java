package com.ericsson.cms.neptune.rabbitmq.util;

public class MQPropertyLoader {
}
