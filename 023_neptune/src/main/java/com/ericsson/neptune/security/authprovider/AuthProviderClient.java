package com.ericsson.neptune.security.authprovider;

public class AuthProviderClient {
}
