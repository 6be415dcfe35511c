package com.sysavio.neptune.rolemgmt.service;

public interface IRoleManager {
}
