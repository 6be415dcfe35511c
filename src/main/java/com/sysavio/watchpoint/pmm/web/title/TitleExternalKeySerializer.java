/*
 * Turns a map of strings into one flat string of key=value entries joined by ';', and parses such
 * a string back into a map. Before writing, serialize passes each key and value through
 * escapeValue, which puts '[' before any ';', '=' or '['. deserialize then reads the text one
 * character at a time and takes whatever follows a '[' as plain data. For example, {a → "b;c"}
 * becomes "a=b[;c", and deserialize restores the same map.
 */
package com.sysavio.watchpoint.pmm.web.title;

import java.util.HashMap;
import java.util.Map;

public class TitleExternalKeySerializer {
    private static final char ENTRY_SEPARATOR = ';';
    private static final char VALUE_SEPARATOR = '=';
    /**
     * Also escapes itself, so a '[' in data is written as '[['.
     */
    private static final char ESCAPE_SEQUENCE = '[';

    private TitleExternalKeySerializer(){
        super();
    }

    public static TitleExternalKeySerializer newInstance(){
        return new TitleExternalKeySerializer();
    }


    public String serialize(Map<String, String> externalKey){
        StringBuilder buf = new StringBuilder();
        boolean isFirst = true;
        // Entries follow the map's own iteration order; an empty map yields an empty string.
        for(String key : externalKey.keySet()){
            String value = externalKey.get(key);
            if(!isFirst){
                buf.append(ENTRY_SEPARATOR);
            }
            else{
                isFirst = false;
            }
            buf.append(escapeValue(key));
            buf.append(VALUE_SEPARATOR);
            buf.append(escapeValue(value));
        }
        return buf.toString();
    }



    /**
     * Null gives an empty map. A repeated key keeps its last value, and a null key or value
     * written by serialize comes back as an empty string, not null.
     */
    public Map<String, String> deserialize(String externalKey){
        Map<String, String> keys = new HashMap<>();
        if(externalKey == null){
            return keys;
        }
        char c;
        String currentKey = null;
        int currentIndex = 0;
        StringBuilder buf = new StringBuilder();
        while(currentIndex < externalKey.length()){
            c = externalKey.charAt(currentIndex);
            if(c == ESCAPE_SEQUENCE){
                // The extra increment below skips the escaped character, so it is never tested as
                // a separator.
                c = externalKey.charAt(currentIndex + 1);
                buf.append(c);
                currentIndex++;
            }
            else if (c == VALUE_SEPARATOR){
                // A second unescaped '=' before the next ';' means the entry is malformed.
                if(currentKey != null){
                    String msg = "Failure deserializing title external key:  " + externalKey + ", found unexpected character: " + c +
                                  " at index: " + currentIndex + " when expecting character: " + ENTRY_SEPARATOR;
                    throw new RuntimeException(msg);
                }
                currentKey = buf.toString();
                buf.setLength(0);
            }
            else if ((c == ENTRY_SEPARATOR)){
                if(currentKey == null){
                    String msg = "Failure deserializing title external key: " + externalKey + ", found unexpected character: " + c +
                                  " at index: " + currentIndex + " when expecting character: " + VALUE_SEPARATOR;
                    throw new RuntimeException(msg);
                }
                keys.put(currentKey, buf.toString());
                currentKey = null;
                buf.setLength(0);
            }
            else {
                buf.append(c);
            }
            currentIndex++;
        }
        // At end of string, append value and add entry to keys Map, if applicable:
        if(currentKey != null){
            keys.put(currentKey, buf.toString());
        }
        else if (buf.length()>0){
            String msg = "Failure deserializing title external key: " + externalKey + ", no value specified for key: " + buf.toString() + " at end external key string.";
            throw new RuntimeException(msg);
        }


        return keys;
    }

    private String escapeValue(String value){
        if(value == null){
            return "";
        }
        StringBuilder buf = new StringBuilder();
        for(int index = 0; index < value.length(); index++){
            char c = value.charAt(index);
            if(c == ENTRY_SEPARATOR || c == VALUE_SEPARATOR || c == ESCAPE_SEQUENCE){
                buf.append(ESCAPE_SEQUENCE);
            }
            buf.append(c);
        }
        return buf.toString();
    }
}
