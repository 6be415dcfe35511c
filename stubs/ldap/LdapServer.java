// The directory of the LDAP user sync (NP7): UnboundID's in-memory directory server
// (com.unboundid:unboundid-ldapsdk) on 127.0.0.1 only, loaded from an LDIF file. Its command-line
// tool (InMemoryDirectoryServerTool) cannot bind to one address, hence this launcher.
// Usage: java -cp unboundid-ldapsdk.jar stubs/ldap/LdapServer.java PORT LDIF
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.net.InetAddress;

public class LdapServer {
    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=cms,dc=local");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default",
                InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[0]), null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, args[1]);
        server.startListening();
        System.out.println("LDAP directory dc=cms,dc=local on 127.0.0.1:" + args[0]);
    }
}
