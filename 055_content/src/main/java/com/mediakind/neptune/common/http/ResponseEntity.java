package com.mediakind.neptune.common.http;

public class ResponseEntity {
}
