package com.sysavio.neptune.authorization.entity;

public interface IPermission {
}
