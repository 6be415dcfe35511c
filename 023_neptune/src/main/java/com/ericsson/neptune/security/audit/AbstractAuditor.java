package com.ericsson.neptune.security.audit;

public class AbstractAuditor {
}
