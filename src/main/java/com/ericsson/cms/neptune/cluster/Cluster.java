package com.ericsson.cms.neptune.cluster;

import com.ericsson.cms.neptune.cluster.service.ClusterService;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.config.Config;
import com.hazelcast.config.FileSystemXmlConfig;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The cluster services of this node, one per cluster configuration path.
 * <p>
 * A configuration path names a Hazelcast XML file, read from the configuration folder
 * (system property com.sysavio.cms.product.dir, folder conf) when it is there. Without it the
 * node forms a cluster of one: group "cms-<port offset>", TCP/IP join with this machine only.
 */
public final class Cluster {

    private static final Logger logger = Logger.getLogger(Cluster.class);

    /**
     * The configuration path of the cluster that the application services use.
     */
    public static final String DEFAULT_CONFIG_PATH = "cluster/hazelcast.xml";

    private static final Map<String, IClusterService> services = new ConcurrentHashMap<String, IClusterService>();

    private Cluster() {
    }

    /**
     * @return the cluster service of the configuration path, started on the first call
     */
    public static IClusterService getService(String configPath) {
        IClusterService service = services.get(configPath);
        if (service == null) {
            synchronized (services) {
                service = services.get(configPath);
                if (service == null) {
                    service = new ClusterService(Hazelcast.newHazelcastInstance(createConfig(configPath)));
                    services.put(configPath, service);
                }
            }
        }
        return service;
    }

    /**
     * Stops the Hazelcast instances of this node.
     */
    public static void shutdown() {
        synchronized (services) {
            for (IClusterService service : services.values()) {
                service.getInstance().getLifecycleService().shutdown();
            }
            services.clear();
        }
    }

    /**
     * @return true if this node is the master of the application cluster
     */
    public static boolean isMaster() {
        return getService(DEFAULT_CONFIG_PATH).isMaster();
    }

    /**
     * @return the address of this node in the application cluster
     */
    public static InetSocketAddress localAddress() {
        return getService(DEFAULT_CONFIG_PATH).getLocalMember().getSocketAddress();
    }

    /**
     * @return the addresses of the members of the application cluster, one a line
     */
    public static String getMembersAdresses() {
        StringBuilder addresses = new StringBuilder();
        for (Member member : getService(DEFAULT_CONFIG_PATH).getInstance().getCluster().getMembers()) {
            addresses.append(member.getSocketAddress()).append(member.localMember() ? " (this node)" : "")
                    .append("\n");
        }
        return addresses.toString();
    }

    private static Config createConfig(String configPath) {
        String productDir = System.getProperty("com.sysavio.cms.product.dir");
        if (productDir != null && configPath != null) {
            File file = new File(new File(productDir, "conf"), configPath);
            if (file.isFile()) {
                try {
                    logger.info("Reading the cluster configuration " + file);
                    return new FileSystemXmlConfig(file);
                } catch (FileNotFoundException e) {
                    logger.warn("Cannot read " + file + ", forming a cluster of one", e);
                }
            }
        }
        Config config = new Config();
        config.setInstanceName("cms-" + (configPath == null ? "cluster" : configPath.replace('/', '-')));
        // one cluster per instance on this machine: a second instance runs with another port offset
        config.getGroupConfig().setName("cms-" + System.getProperty("jboss.socket.binding.port-offset", "0"));
        config.setProperty("hazelcast.phone.home.enabled", "false");
        JoinConfig join = config.getNetworkConfig().getJoin();
        join.getMulticastConfig().setEnabled(false);
        join.getTcpIpConfig().setEnabled(true).addMember("127.0.0.1");
        config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        return config;
    }
}
