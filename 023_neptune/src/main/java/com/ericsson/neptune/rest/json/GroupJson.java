package com.ericsson.neptune.rest.json;

public class GroupJson {
}
