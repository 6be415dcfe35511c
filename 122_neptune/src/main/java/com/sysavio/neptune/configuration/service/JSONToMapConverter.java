package com.sysavio.neptune.configuration.service;

public class JSONToMapConverter {
}
