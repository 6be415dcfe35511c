package com.ericsson.neptune.security.filter;

public class BaseSecurityFilter {
}
