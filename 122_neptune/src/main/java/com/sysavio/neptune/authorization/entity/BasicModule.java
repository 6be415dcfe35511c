package com.sysavio.neptune.authorization.entity;

public class BasicModule {
}
