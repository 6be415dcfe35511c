/*
 * Enumerates the two API version labels, v1 and v2.
 */
package com.sysavio.cms.services;

public enum APIVersion {
    v1, v2
}
