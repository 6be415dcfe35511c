package com.sysavio.neptune.server.dispatcher;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.google.gwt.user.server.Base64Utils;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;

/**
 * A GWT-RPC call like RpcCall's, for methods whose parameters RpcCall cannot write: a long ("J"),
 * a Set of Longs or a model object (IsSerializable fields, sets, maps, enums). Each parameter is
 * given as its declared type and its value.
 */
public final class ObjectRpcCall {

    public final int status;
    public final String body;

    private ObjectRpcCall(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public boolean ok() {
        return status == 200 && body.startsWith("//OK");
    }

    @Override
    public String toString() {
        return status + " " + body;
    }

    private final List<String> strings = new ArrayList<String>();
    private final StringBuilder tokens = new StringBuilder();

    /** Calls method of the interface at path; args alternate declared type (Class) and value. */
    public static ObjectRpcCall admin(String path, Class<?> service, String method, Object... args) throws Exception {
        ObjectRpcCall call = new ObjectRpcCall(0, null);
        call.token(call.index(RpcCall.MODULE_BASE)).token(call.index("0")).token(call.index(service.getName()))
                .token(call.index(method)).token(args.length / 2);
        for (int i = 0; i < args.length; i += 2) {
            Class<?> type = (Class<?>) args[i];
            call.token(call.index(type == long.class ? "J" : type.isPrimitive() ? type == int.class ? "I" : "Z"
                    : call.signature(type)));
        }
        for (int i = 0; i < args.length; i += 2) {
            call.value((Class<?>) args[i], args[i + 1]);
        }
        StringBuilder payload = new StringBuilder("7|0|").append(call.strings.size()).append('|');
        for (String s : call.strings) {
            payload.append(s.replace("\\", "\\\\").replace("|", "\\!")).append('|');
        }
        payload.append(call.tokens);
        return post(path, payload.toString());
    }

    private String signature(Class<?> type) {
        if (type.isInterface() || java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
            return type.getName();
        }
        return type.getName() + "/" + SerializabilityUtil.getSerializationSignature(type, RPC.getDefaultSerializationPolicy());
    }

    private void value(Class<?> declared, Object value) throws Exception {
        if (declared == long.class) {
            token(Base64Utils.toBase64((Long) value));
        } else if (declared == int.class) {
            token(value);
        } else if (declared == boolean.class) {
            token(((Boolean) value) ? 1 : 0);
        } else if (declared == String.class) {
            token(value == null ? 0 : index((String) value));
        } else {
            object(value);
        }
    }

    private void object(Object value) throws Exception {
        if (value == null) {
            token(0);
            return;
        }
        Class<?> type = value.getClass();
        token(index(signature(type)));
        if (value instanceof String) {
            token(index((String) value));
        } else if (value instanceof Long) {
            token(Base64Utils.toBase64((Long) value));
        } else if (value instanceof Enum) {
            token(((Enum<?>) value).ordinal());
        } else if (value instanceof Collection) {
            token(((Collection<?>) value).size());
            for (Object item : (Collection<?>) value) {
                object(item);
            }
        } else if (value instanceof Map) {
            token(((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object(entry.getKey());
                object(entry.getValue());
            }
        } else {
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : SerializabilityUtil.applyFieldSerializationPolicy(c,
                        RPC.getDefaultSerializationPolicy())) {
                    field.setAccessible(true);
                    value(field.getType(), field.get(value));
                }
            }
        }
    }

    private int index(String s) {
        int i = strings.indexOf(s);
        if (i < 0) {
            strings.add(s);
            i = strings.size() - 1;
        }
        return i + 1;
    }

    private ObjectRpcCall token(Object token) {
        tokens.append(token).append('|');
        return this;
    }

    private static ObjectRpcCall post(String path, String payload) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(RpcCall.MODULE_BASE + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setReadTimeout(120000);
        connection.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
        connection.setRequestProperty("X-GWT-Permutation", "0");
        connection.setRequestProperty("X-GWT-Module-Base", RpcCall.MODULE_BASE);
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(payload.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new ObjectRpcCall(status, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
