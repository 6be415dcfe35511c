/*
 * Builds a version-7 GWT-RPC request whose arguments may be object graphs, posts it with HTTP
 * Basic credentials and keeps the status and body. as() writes the header strings and the declared
 * parameter types into a tail, while value() and object() append each argument to the values
 * buffer; every string they meet goes into the shared string table through index(). The payload is
 * the escaped string table, then the tail, then the values. Each object is numbered in the
 * identity map seen on first writing, so an object that is met again is written as a
 * back-reference. The string table, the values buffer and seen belong to one call, so as() builds
 * a throwaway instance for each request.
 */
package com.sysavio.neptune.server.dispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.user.server.Base64Utils;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.impl.LegacySerializationPolicy;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;

/**
 * A GWT-RPC call whose arguments may be model objects (IsSerializable classes, enums, java.util
 * lists, sets and maps, boxed numbers, dates), written in the request wire format (version 7) that
 * the browser sends, field by field as the server's legacy policy reads them. Each argument is
 * given with the type that the service method declares for it. Signed in as admin/admin (or as
 * the user given to as()).
 */
public final class ObjectRpcCall {

    public final int status;
    /** The response: "//OK[...]" for a result, "//EX[...]" for a thrown exception. */
    public final String body;

    /**
     * One policy serves both for the signature written for each class and for deciding which
     * classes and fields are walked, matching the legacy policy that the class comment says the
     * server reads with.
     */
    private static final SerializationPolicy POLICY = LegacySerializationPolicy.getInstance();

    /**
     * The stream carries a string's 1-based position in this list, which leaves 0 free to stand
     * for null.
     */
    private final List<String> strings = new ArrayList<String>();
    private final StringBuilder values = new StringBuilder();
    /**
     * Maps objects by identity, not equals, to their 1-based order of first writing; two equal but
     * distinct lists are each written in full.
     */
    private final IdentityHashMap<Object, Integer> seen = new IdentityHashMap<Object, Integer>();

    private ObjectRpcCall(int status, String body) {
        this.status = status;
        this.body = body;
    }

    /**
     * A status of 200 is not enough on its own: the body must also start with //OK, so an //EX
     * answer never counts as a success.
     */
    public boolean ok() {
        return status == 200 && body.startsWith("//OK");
    }

    @Override
    public String toString() {
        return status + " " + body;
    }

    /** Calls method of the interface at path ("service/..."); args alternate: declared type, value. */
    public static ObjectRpcCall admin(String path, Class<?> service, String method, Object... typesAndValues)
            throws Exception {
        return admin(path, service.getName(), method, typesAndValues);
    }

    /** The same, with the interface named. */
    public static ObjectRpcCall admin(String path, String serviceInterface, String method, Object... typesAndValues)
            throws Exception {
        return as("admin", "admin", path, serviceInterface, method, typesAndValues);
    }

    /** The same, signed in as the given user. */
    public static ObjectRpcCall as(String user, String password, String path, String serviceInterface, String method,
            Object... typesAndValues) throws Exception {
        // This instance serves only as the string table and value buffers; its status and body
        // stay 0 and null, and post() builds the instance that is returned.
        ObjectRpcCall w = new ObjectRpcCall(0, null);
        StringBuilder tail = new StringBuilder();
        // The module base, "0", the interface and the method are interned first, then the
        // parameter count, which is half the varargs length. An odd-length array fails in the loop
        // with ArrayIndexOutOfBoundsException when it reads the missing value.
        tail.append(w.index(RpcCall.MODULE_BASE)).append('|').append(w.index("0")).append('|')
                .append(w.index(serviceInterface)).append('|').append(w.index(method)).append('|')
                .append(typesAndValues.length / 2).append('|');
        for (int i = 0; i < typesAndValues.length; i += 2) {
            Class<?> type = (Class<?>) typesAndValues[i];
            // Primitive and String types take primitiveName's forms, so any primitive other than
            // int, long or boolean throws IllegalArgumentException here; other types are named by
            // their plain class name.
            tail.append(w.index(type.isPrimitive() || type == String.class ? primitiveName(type) : type.getName())).append('|');
            w.value(type, typesAndValues[i + 1]);
        }
        // After the header and the count, each string has its backslashes doubled first and then
        // its bars turned into \!. For example, a|b\c becomes a\!b\\c. Escaping backslashes first
        // keeps the \! just written from being doubled.
        StringBuilder payload = new StringBuilder("7|0|").append(w.strings.size()).append('|');
        for (String s : w.strings) {
            payload.append(s.replace("\\", "\\\\").replace("|", "\\!")).append('|');
        }
        payload.append(tail).append(w.values);
        return post(user + ":" + password, path, payload.toString());
    }

    private static String primitiveName(Class<?> type) {
        if (type == String.class) return "java.lang.String/2004016611";
        if (type == int.class) return "I";
        if (type == long.class) return "J";
        if (type == boolean.class) return "Z";
        throw new IllegalArgumentException(type.getName());
    }

    /**
     * Writes one value as its declared type: numbers inline, a char as its code (so 'A' gives 65),
     * a long as GWT's base-64 text, a boolean as 1 or 0, and a String as its table index or 0 for
     * null. Any other type goes through object(), which writes the runtime class first.
     */
    private void value(Class<?> type, Object v) throws Exception {
        if (type == int.class || type == short.class || type == byte.class || type == double.class
                || type == float.class) {
            values.append(v).append('|');
        } else if (type == char.class) {
            values.append((int) (Character) v).append('|');
        } else if (type == long.class) {
            values.append(Base64Utils.toBase64((Long) v)).append('|');
        } else if (type == boolean.class) {
            values.append(((Boolean) v) ? 1 : 0).append('|');
        } else if (type == String.class) {
            values.append(v == null ? 0 : index((String) v)).append('|');
        } else {
            object(v);
        }
    }

    private void object(Object v) throws Exception {
        if (v == null) {
            values.append(0).append('|');
            return;
        }
        // A repeated object writes minus its number; for example, the second object written, met
        // again, gives -2. This also ends cycles.
        Integer ref = seen.get(v);
        if (ref != null) {
            values.append(-ref).append('|');
            return;
        }
        Class<?> c = v.getClass();
        // An enum constant with a body is an anonymous subclass of its enum, so the enum class
        // itself is the one named, and its ordinal follows.
        if (c.isAnonymousClass() && c.getSuperclass().isEnum()) {
            c = c.getSuperclass();
        }
        // The object is numbered before its contents are written, so a field that refers back to
        // it finds that number.
        seen.put(v, seen.size() + 1);
        // String keeps a fixed signature; every other class takes the name-and-signature form that
        // the policy gives.
        values.append(index(c == String.class ? "java.lang.String/2004016611"
                : SerializabilityUtil.encodeSerializedInstanceReference(c, POLICY))).append('|');
        if (v instanceof String) {
            values.append(index((String) v)).append('|');
        } else if (v instanceof Enum) {
            values.append(((Enum<?>) v).ordinal()).append('|');
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte || v instanceof Double
                || v instanceof Float) {
            values.append(v).append('|');
        } else if (v instanceof Long) {
            values.append(Base64Utils.toBase64((Long) v)).append('|');
        } else if (v instanceof Boolean) {
            values.append(((Boolean) v) ? 1 : 0).append('|');
        } else if (v instanceof Date) {
            values.append(Base64Utils.toBase64(((Date) v).getTime())).append('|');
        } else if (v instanceof Collection && c.getName().startsWith("java.util.")) {
            values.append(((Collection<?>) v).size()).append('|');
            for (Object e : (Collection<?>) v) {
                object(e);
            }
        } else if (v instanceof Map && c.getName().startsWith("java.util.")) {
            values.append(((Map<?, ?>) v).size()).append('|');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                object(e.getKey());
                object(e.getValue());
            }
        } else {
            // Walks up from the runtime class, stopping before Object or at the first class whose
            // fields the policy does not read. Fields are written subclass first, in the policy's
            // order, each by its declared type: an int field goes inline, while an Object field
            // goes through object().
            for (Class<?> k = c; k != null && k != Object.class && POLICY.shouldDeserializeFields(k); k = k.getSuperclass()) {
                for (Field f : SerializabilityUtil.applyFieldSerializationPolicy(k, POLICY)) {
                    // This is needed to read private fields of the model classes.
                    f.setAccessible(true);
                    value(f.getType(), f.get(v));
                }
            }
        }
    }

    /**
     * A linear search keeps each distinct string stored once. On an empty table index("a") adds it
     * and gives 1; a second index("a") gives 1 again.
     */
    private int index(String s) {
        int i = strings.indexOf(s);
        if (i < 0) {
            strings.add(s);
            i = strings.size() - 1;
        }
        return i + 1;
    }

    /**
     * Adds the GWT-RPC content type, permutation and module-base headers and the Basic credentials
     * to the POST; no connect timeout is set.
     */
    private static ObjectRpcCall post(String credentials, String path, String payload) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(RpcCall.MODULE_BASE + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setReadTimeout(120000);
        connection.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
        connection.setRequestProperty("X-GWT-Permutation", "0");
        connection.setRequestProperty("X-GWT-Module-Base", RpcCall.MODULE_BASE);
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(payload.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // Error statuses are read from the error stream, which may be null; a null stream gives an
        // empty body instead of a failure.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (InputStream stream = in) {
            return new ObjectRpcCall(status, stream == null ? "" : new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
