package com.sysavio.neptune.server.dispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.google.gwt.user.server.Base64Utils;

import com.google.gwt.user.server.Base64Utils;

/**
 * One GWT-RPC call to the console's dispatcher of the started server (base port 8080 + system
 * property cms.port.offset), signed in as the seeded administrator (or another user). The request
 * is written in the RPC wire format (version 7) that the browser sends; the parameters may be String (or null),
 * Integer, Long and Boolean, each sent as the primitive (or String) type that its value has, and
 * BoxedLong, sent as a java.lang.Long, and NullOf, a null of a declared type.
 */
public final class RpcCall {

    public static final String MODULE_BASE = "http://127.0.0.1:" + (8080 + Integer.getInteger("cms.port.offset", 0))
            + "/cms/CmsApplication/";

    public final int status;
    /** The response: "//OK[...]" for a result, "//EX[...]" for a thrown exception. */
    public final String body;

    private RpcCall(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public boolean ok() {
        return status == 200 && body.startsWith("//OK");
    }

    /**
     * Calls method of interface (its FQN) at the relative path ("service/...") with the arguments.
     */
    public static RpcCall admin(String path, String serviceInterface, String method, Object... args)
            throws IOException {
        return as("admin", "admin", path, serviceInterface, method, args);
    }

    /**
     * The same, signed in as the given user.
     */
    public static RpcCall as(String user, String password, String path, String serviceInterface, String method,
            Object... args) throws IOException {
        List<String> strings = new ArrayList<String>();
        StringBuilder tail = new StringBuilder();
        tail.append(index(strings, MODULE_BASE)).append('|').append(index(strings, "0")).append('|')
                .append(index(strings, serviceInterface)).append('|').append(index(strings, method)).append('|')
                .append(args.length).append('|');
        StringBuilder values = new StringBuilder();
        for (Object arg : args) {
            if (arg instanceof Integer) {
                tail.append(index(strings, "I")).append('|');
                values.append(arg).append('|');
            } else if (arg instanceof Long) {
                tail.append(index(strings, "J")).append('|');
                values.append(Base64Utils.toBase64((Long) arg)).append('|');
            } else if (arg instanceof Boolean) {
                tail.append(index(strings, "Z")).append('|');
                values.append(((Boolean) arg) ? 1 : 0).append('|');
            } else if (arg instanceof BoxedLong) {
                tail.append(index(strings, "java.lang.Long")).append('|');
                values.append(index(strings, "java.lang.Long/4227064769")).append('|')
                        .append(Base64Utils.toBase64(((BoxedLong) arg).value)).append('|');
            } else if (arg instanceof NullOf) {
                tail.append(index(strings, ((NullOf) arg).type)).append('|');
                values.append(0).append('|');
            } else {
                tail.append(index(strings, "java.lang.String/2004016611")).append('|');
                values.append(arg == null ? 0 : index(strings, (String) arg)).append('|');
            }
        }
        StringBuilder payload = new StringBuilder("7|0|").append(strings.size()).append('|');
        for (String s : strings) {
            payload.append(s.replace("\\", "\\\\").replace("|", "\\!")).append('|');
        }
        payload.append(tail).append(values);

        HttpURLConnection connection = (HttpURLConnection) new URL(MODULE_BASE + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(120000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
        connection.setRequestProperty("X-GWT-Permutation", "0");
        connection.setRequestProperty("X-GWT-Module-Base", MODULE_BASE);
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(payload.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String body = "";
        if (in != null) {
            try (InputStream stream = in) {
                body = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new RpcCall(status, body);
    }

    /** A java.lang.Long parameter (a Long argument is sent as a primitive long). */
    public static final class BoxedLong {
        final long value;

        public BoxedLong(long value) {
            this.value = value;
        }
    }

    /** A null parameter of the declared type named (e.g. "java.util.Date"). */
    public static final class NullOf {
        final String type;

        public NullOf(String type) {
            this.type = type;
        }
    }

    private static int index(List<String> strings, String s) {
        int i = strings.indexOf(s);
        if (i < 0) {
            strings.add(s);
            i = strings.size() - 1;
        }
        return i + 1;
    }

    @Override
    public String toString() {
        return status + " " + body;
    }
}
