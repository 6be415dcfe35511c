package com.mediakind.neptune.common.http.retry;

public class SimpleRetryPolicy {
}
