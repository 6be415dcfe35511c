package com.mediakind.neptune.common.http.util;

public enum HttpMethod {
}
