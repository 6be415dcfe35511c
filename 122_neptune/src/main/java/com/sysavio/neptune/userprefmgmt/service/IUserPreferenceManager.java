package com.sysavio.neptune.userprefmgmt.service;

public interface IUserPreferenceManager {
}
