package com.sysavio.neptune.i18n.common;

public interface MessageBundle {
}
