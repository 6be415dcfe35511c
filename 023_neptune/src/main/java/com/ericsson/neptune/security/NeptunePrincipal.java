package com.ericsson.neptune.security;

public class NeptunePrincipal {
}
