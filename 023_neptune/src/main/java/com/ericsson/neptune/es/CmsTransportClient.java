package com.ericsson.neptune.es;

public class CmsTransportClient {
}
