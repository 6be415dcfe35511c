package com.sysavio.neptune.configuration.settings.entity;

public class LocalizedString {
}
