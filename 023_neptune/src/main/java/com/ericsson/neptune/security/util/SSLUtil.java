package com.ericsson.neptune.security.util;

public class SSLUtil {
}
