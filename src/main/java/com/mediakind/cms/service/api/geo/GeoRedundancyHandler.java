package com.mediakind.cms.service.api.geo;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Pushes geo-redundancy settings to the Kubernetes cluster the application runs in: a value into
 * a config map, or an interval in minutes into the schedule of a cron job. Each change is sent as
 * a merge patch and retried a few times before it is given up.
 *
 * The API server is the one named by the system property cms.kubernetes.url, else the in-cluster
 * address (KUBERNETES_SERVICE_HOST and KUBERNETES_SERVICE_PORT). The namespace is the system
 * property cms.kubernetes.namespace, else the service account's namespace, else "default". The
 * service account token, when present, is sent as bearer token.
 */
public class GeoRedundancyHandler {

    private static final Logger logger = Logger.getLogger(GeoRedundancyHandler.class);

    private static final String SERVICE_ACCOUNT_DIR = "/var/run/secrets/kubernetes.io/serviceaccount";
    private static final String MERGE_PATCH = "application/merge-patch+json";
    private static final int MAX_ATTEMPTS = 3;
    private static final long RETRY_WAIT_MILLIS = 5000L;

    private static final HttpClient HTTP_CLIENT = HttpClient.newHttpClient();

    private GeoRedundancyHandler() {
    }

    /**
     * Sets data key to value in the named config map.
     * @return true when the cluster accepted the change
     */
    public static boolean updateConfigMapWithRetry(String configMapName, String key, String value) throws InterruptedException {
        try {
            JSONObject patch = new JSONObject().put("data", new JSONObject().put(key, value));
            return patchWithRetry("/api/v1/namespaces/" + namespace() + "/configmaps/" + configMapName, patch.toString());
        } catch (JSONException e) {
            logger.error("Could not build the patch of config map " + configMapName, e);
            return false;
        }
    }

    /**
     * Makes the named cron job run every given number of minutes.
     * @return true when the cluster accepted the change
     */
    public static boolean updateCronjobScheduleWithRetry(String cronJobName, String intervalMinutes) throws InterruptedException {
        try {
            int minutes = Integer.parseInt(intervalMinutes.trim());
            if (minutes <= 0) {
                logger.error("Invalid interval [" + intervalMinutes + "] for cron job " + cronJobName);
                return false;
            }
            String schedule;
            if (minutes < 60) {
                schedule = "*/" + minutes + " * * * *";
            } else if (minutes % 60 == 0 && minutes / 60 < 24) {
                schedule = "0 */" + (minutes / 60) + " * * *";
            } else {
                logger.error("Interval [" + intervalMinutes + "] for cron job " + cronJobName + " cannot be expressed as a cron schedule");
                return false;
            }
            JSONObject patch = new JSONObject().put("spec", new JSONObject().put("schedule", schedule));
            return patchWithRetry("/apis/batch/v1/namespaces/" + namespace() + "/cronjobs/" + cronJobName, patch.toString());
        } catch (NumberFormatException e) {
            logger.error("Invalid interval [" + intervalMinutes + "] for cron job " + cronJobName);
            return false;
        } catch (JSONException e) {
            logger.error("Could not build the patch of cron job " + cronJobName, e);
            return false;
        }
    }

    private static boolean patchWithRetry(String path, String body) throws InterruptedException {
        String baseUrl = apiServerUrl();
        if (baseUrl == null) {
            logger.error("No Kubernetes API server is configured; " + path + " is not updated.");
            return false;
        }
        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            try {
                HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                        .header("Content-Type", MERGE_PATCH)
                        .method("PATCH", HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
                String token = readServiceAccountFile("token");
                if (token != null) {
                    request.header("Authorization", "Bearer " + token);
                }
                HttpResponse<String> response = HTTP_CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() / 100 == 2) {
                    logger.info("Updated " + path + " with " + body);
                    return true;
                }
                logger.warn("Attempt " + attempt + " to update " + path + " answered " + response.statusCode() + ": " + response.body());
            } catch (IOException | IllegalArgumentException e) {
                logger.warn("Attempt " + attempt + " to update " + path + " failed", e);
            }
            if (attempt < MAX_ATTEMPTS) {
                Thread.sleep(RETRY_WAIT_MILLIS);
            }
        }
        logger.error("Gave up updating " + path + " after " + MAX_ATTEMPTS + " attempts.");
        return false;
    }

    private static String apiServerUrl() {
        String url = System.getProperty("cms.kubernetes.url");
        if (url != null && !url.isEmpty()) {
            return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
        String host = System.getenv("KUBERNETES_SERVICE_HOST");
        String port = System.getenv("KUBERNETES_SERVICE_PORT");
        if (host == null || port == null) {
            return null;
        }
        return "https://" + host + ":" + port;
    }

    private static String namespace() {
        String namespace = System.getProperty("cms.kubernetes.namespace");
        if (namespace == null || namespace.isEmpty()) {
            namespace = readServiceAccountFile("namespace");
        }
        return namespace == null ? "default" : namespace;
    }

    private static String readServiceAccountFile(String name) {
        Path file = Paths.get(SERVICE_ACCOUNT_DIR, name);
        if (!Files.isReadable(file)) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            logger.warn("Could not read " + file, e);
            return null;
        }
    }
}
