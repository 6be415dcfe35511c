package com.sysavio.neptune.validation;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Thrown when settings do not pass the validators of their setting group; it carries the
 * messages of each setting that failed.
 */
public class SettingValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String settingGroup;
    private final Map<String, List<String>> errors;

    /**
     * @param settingGroup the group of the settings
     * @param errors the messages of each setting that failed, by setting name
     */
    public SettingValidationException(String settingGroup, Map<String, List<String>> errors) {
        super("Settings of " + settingGroup + " are not valid: " + errors);
        this.settingGroup = settingGroup;
        this.errors = errors == null ? new LinkedHashMap<String, List<String>>() : errors;
    }

    public String getSettingGroup() {
        return settingGroup;
    }

    public Map<String, List<String>> getValidationErrors() {
        return errors;
    }

    /**
     * @return {"settingGroup": group, "errors": [{"setting": name, "messages": [...]}, ...]}
     */
    public String getValidationErrorsAsJSON() {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode root = mapper.createObjectNode();
        root.put("settingGroup", settingGroup);
        ArrayNode list = root.putArray("errors");
        for (Map.Entry<String, List<String>> entry : errors.entrySet()) {
            ObjectNode error = list.addObject();
            error.put("setting", entry.getKey());
            ArrayNode messages = error.putArray("messages");
            for (String message : entry.getValue() == null ? new ArrayList<String>() : entry.getValue()) {
                messages.add(message);
            }
        }
        return root.toString();
    }
}
