package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes tokens into the text of a history anchor (key=value&key=value) and reads them back.
 * The characters %, & and = of keys and values are escaped, so that a value may hold another
 * anchor.
 */
public class AnchorTokenizer {

    private static final String SEPARATOR = "&";

    private static final String ASSIGN = "=";

    public AnchorTokenizer() {
    }

    public String buildAnchor(Map<String, String> tokens) {
        StringBuilder sb = new StringBuilder();
        if (tokens != null) {
            for (Map.Entry<String, String> token : tokens.entrySet()) {
                if (token.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(SEPARATOR);
                }
                sb.append(escape(token.getKey()));
                if (token.getValue() != null) {
                    sb.append(ASSIGN).append(escape(token.getValue()));
                }
            }
        }
        return sb.toString();
    }

    /**
     * @return the tokens of the anchor in their order; empty for a blank anchor
     */
    public Map<String, String> parseAnchor(String anchor) {
        Map<String, String> tokens = new LinkedHashMap<String, String>();
        if (anchor == null || anchor.trim().length() == 0) {
            return tokens;
        }
        for (String part : anchor.split(SEPARATOR)) {
            if (part.length() == 0) {
                continue;
            }
            int index = part.indexOf(ASSIGN);
            if (index < 0) {
                tokens.put(unescape(part), null);
            } else {
                tokens.put(unescape(part.substring(0, index)), unescape(part.substring(index + 1)));
            }
        }
        return tokens;
    }

    private static String escape(String value) {
        return value.replace("%", "%25").replace("&", "%26").replace("=", "%3D");
    }

    private static String unescape(String value) {
        return value.replace("%3D", "=").replace("%3d", "=").replace("%26", "&").replace("%25", "%");
    }
}
