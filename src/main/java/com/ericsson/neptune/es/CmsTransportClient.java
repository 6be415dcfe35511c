/*
 * Reads a properties file once in the constructor into Settings, then builds the Elasticsearch
 * transport client lazily on the first getTransportClient call. The client gets the cluster name
 * and one host and port address. close releases the client and clears it, so a later
 * getTransportClient builds a new one. Both methods lock on the instance, so only one client
 * exists at a time.
 */
package com.ericsson.neptune.es;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.transport.TransportAddress;
import org.elasticsearch.transport.client.PreBuiltTransportClient;

/**
 * An Elasticsearch transport client set up from a properties file:
 * elasticsearch.host (default localhost), elasticsearch.port (default 9300),
 * elasticsearch.cluster.name (default elasticsearch) and elasticsearch.readTimeoutMs
 * (default 30000). A missing file gives the defaults.
 */
public class CmsTransportClient {

    private static final Logger logger = Logger.getLogger(CmsTransportClient.class);

    private final Settings settings;
    /**
     * Null before the first getTransportClient call and after close.
     */
    private TransportClient transportClient;

    public CmsTransportClient(String propertiesFile) {
        this.settings = new Settings(readProperties(propertiesFile));
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * @return the client, connected on the first call
     */
    public synchronized TransportClient getTransportClient() {
        if (transportClient == null) {
            org.elasticsearch.common.settings.Settings esSettings = org.elasticsearch.common.settings.Settings
                    .builder().put("cluster.name", settings.getClusterName()).build();
            TransportClient client = new PreBuiltTransportClient(esSettings);
            try {
                client.addTransportAddress(new TransportAddress(InetAddress.getByName(settings.getHost()),
                        settings.getPort()));
            } catch (UnknownHostException e) {
                // On an unknown host the half-built client is closed and the field stays null, so
                // a later call tries again with the same settings.
                client.close();
                throw new IllegalStateException("Unknown Elasticsearch host " + settings.getHost(), e);
            }
            // The field is set only after the address was added, so a failed attempt never leaves
            // a client without an address in place.
            transportClient = client;
        }
        return transportClient;
    }

    public synchronized void close() {
        if (transportClient != null) {
            transportClient.close();
            transportClient = null;
        }
    }

    private static Properties readProperties(String propertiesFile) {
        Properties properties = new Properties();
        // A null path gives empty properties, so every setting takes its default.
        if (propertiesFile == null) {
            return properties;
        }
        try (InputStream in = new FileInputStream(propertiesFile)) {
            properties.load(in);
        } catch (IOException e) {
            logger.warn("Cannot read " + propertiesFile + ", using the default Elasticsearch settings: "
                    + e.getMessage());
        }
        return properties;
    }

    /**
     * The connection settings read from the properties file.
     */
    public static class Settings {

        private final String host;
        private final int port;
        private final String clusterName;
        private final long readTimeoutMs;

        Settings(Properties properties) {
            // Values are trimmed, so " 9300 " in the file gives port 9300.
            host = properties.getProperty("elasticsearch.host", "localhost").trim();
            // A port or timeout that is not a number throws NumberFormatException out of the
            // CmsTransportClient constructor.
            port = Integer.parseInt(properties.getProperty("elasticsearch.port", "9300").trim());
            clusterName = properties.getProperty("elasticsearch.cluster.name", "elasticsearch").trim();
            readTimeoutMs = Long.parseLong(properties.getProperty("elasticsearch.readTimeoutMs", "30000").trim());
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public String getClusterName() {
            return clusterName;
        }

        public long getReadTimeoutMs() {
            return readTimeoutMs;
        }
    }
}
