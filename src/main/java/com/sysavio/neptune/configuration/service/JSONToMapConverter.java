package com.sysavio.neptune.configuration.service;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the JSON object of a setting group ({"name": value, ...}) into a map of setting names to
 * values. A value that is itself an object or an array is kept as its JSON text; a JSON null
 * gives a null value.
 */
public class JSONToMapConverter {

    private final JsonNode node;

    public JSONToMapConverter(JsonNode node) {
        this.node = node;
    }

    public Map<String, String> convert() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (node == null || !node.isObject()) {
            return map;
        }
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            JsonNode value = field.getValue();
            if (value == null || value.isNull()) {
                map.put(field.getKey(), null);
            } else if (value.isValueNode()) {
                map.put(field.getKey(), value.asText());
            } else {
                map.put(field.getKey(), value.toString());
            }
        }
        return map;
    }
}
