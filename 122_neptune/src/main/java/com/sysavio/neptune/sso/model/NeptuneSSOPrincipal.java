package com.sysavio.neptune.sso.model;

public class NeptuneSSOPrincipal {
}
