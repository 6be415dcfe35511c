package com.ericsson.neptune.rest.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;

/**
 * One setting group in a list of groups to save: its path and its settings, kept as JSON text
 * (the settings may come as a JSON object or as a string holding one).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupJson {

    private String path;

    @JsonDeserialize(using = RawJsonDeserializer.class)
    private String settings;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    /**
     * Reads any JSON value as its text: a string as itself, anything else as JSON.
     */
    public static class RawJsonDeserializer extends JsonDeserializer<String> {

        @Override
        public String deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            JsonNode node = parser.readValueAsTree();
            return node.isTextual() ? node.asText() : node.toString();
        }
    }
}
