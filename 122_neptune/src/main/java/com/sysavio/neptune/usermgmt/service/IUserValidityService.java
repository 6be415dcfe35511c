package com.sysavio.neptune.usermgmt.service;

public interface IUserValidityService {
}
