// Elasticsearch 6.8 for this machine: Elasticsearch's own node code (org.elasticsearch:elasticsearch
// 6.8.23 and its transport-netty4 module, from Maven Central; the WAR ships the same jars) started
// in this JVM as the one node of cluster "elasticsearch", transport on 127.0.0.1:9300: what the
// code's CmsTransportClient reaches by default (conf/contentMgmt/ElasticSearch.properties may set
// elasticsearch.host, .port, .cluster.name). The packaged server is not used because it refuses to
// run as root. Run it with the WAR's libraries:
//     java -cp 'target/cms/WEB-INF/lib/*' stubs/elasticsearch/ElasticsearchNode.java [port] [data dir]
// (port 9300 by default, data in target/run/elasticsearch by default). HTTP stays off.

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

public class ElasticsearchNode {

    static class NettyNode extends Node {
        NettyNode(Settings settings) {
            super(InternalSettingsPreparer.prepareEnvironment(settings, null), List.of(Netty4Plugin.class), true);
        }

        @Override
        protected void registerDerivedNodeNameWithLogger(String nodeName) {
        }
    }

    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : "9300";
        Path home = Paths.get(args.length > 1 ? args[1] : "target/run/elasticsearch").toAbsolutePath();
        Files.createDirectories(home);
        Settings settings = Settings.builder()
                .put("cluster.name", "elasticsearch")
                .put("node.name", "cms-es")
                .put("path.home", home.toString())
                .put("network.host", "127.0.0.1")
                .put("transport.tcp.port", port)
                .put("transport.type", "netty4")
                .put("http.enabled", false)
                .put("discovery.type", "single-node")
                .build();
        Node node = new NettyNode(settings).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                node.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        System.out.println("Elasticsearch 6.8 node on 127.0.0.1:" + port + ", data in " + home);
        Thread.currentThread().join();
    }
}
