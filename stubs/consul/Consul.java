// Stand-in for Consul (not rebuilt), whose catalog ContentServerClient.getNodesInfo
// (com.ericsson.cms.service.api.content) reads at https://app:8443/v1/catalog/nodes to learn whether
// a content server node ("ct1") runs: a plain HTTPS server on this machine that serves
//   GET /v1/catalog/nodes: the catalog's nodes as Consul writes them (a JSON array of objects with
//       ID, Node, Address, Datacenter, TaggedAddresses, Meta, CreateIndex, ModifyIndex)
// for the nodes it is given as name=address arguments (404 for any other path). Its TLS key and
// certificate are the first key entry of the key store it is given (a JKS store whose password is
// the first line of the password file). Run it with the JDK alone:
//     java stubs/consul/Consul.java port keystore passwordfile [name=address ...]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Consul {

    private final List<String[]> nodes = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        char[] password = Files.readAllLines(Paths.get(args[2])).get(0).trim().toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        Consul consul = new Consul();
        for (int i = 3; i < args.length; i++) {
            consul.nodes.add(args[i].split("=", 2));
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", consul::handle);
        server.start();
        System.out.println("Consul stand-in on https://127.0.0.1:" + port + ", nodes " + consul.json());
    }

    private void handle(HttpExchange ex) throws IOException {
        boolean catalog = ex.getRequestMethod().equals("GET") && ex.getRequestURI().getPath().equals("/v1/catalog/nodes");
        byte[] body = (catalog ? json() : "404 page not found").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", catalog ? "application/json" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(catalog ? 200 : 404, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The nodes as Consul's catalog writes them, compact, in the order they were given. */
    private String json() {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < nodes.size(); i++) {
            String name = nodes.get(i)[0];
            String address = nodes.get(i).length > 1 ? nodes.get(i)[1] : "127.0.0.1";
            json.append(i == 0 ? "" : ",")
                    .append("{\"ID\":\"").append(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)))
                    .append("\",\"Node\":\"").append(name)
                    .append("\",\"Address\":\"").append(address)
                    .append("\",\"Datacenter\":\"dc1\",\"TaggedAddresses\":{\"lan\":\"").append(address)
                    .append("\",\"wan\":\"").append(address)
                    .append("\"},\"Meta\":{},\"CreateIndex\":").append(i + 1)
                    .append(",\"ModifyIndex\":").append(i + 1).append("}");
        }
        return json.append("]").toString();
    }
}
