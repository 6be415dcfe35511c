package com.ericsson.neptune.http;

public class HttpMethodFactory {
}
