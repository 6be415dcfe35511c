package com.mediakind.neptune.common.log;

public class TitleWoContextLogger {
}
