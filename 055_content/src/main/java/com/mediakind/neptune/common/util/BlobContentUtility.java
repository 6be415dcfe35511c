package com.mediakind.neptune.common.util;

public class BlobContentUtility {
}
