// Stand-in for the JReport server API (jet.server.api), which Maven Central does not serve:
// only the members the reports code calls.
package jet.server.api.rmi;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

/**
 * Finds a report server in the RMI registry at host:port, where it is bound under the name
 * {@link #SERVER_NAME}.
 */
public class RemoteReportServerToolkit {

	public static final String SERVER_NAME = "RemoteRptServer";

	private RemoteReportServerToolkit() {
	}

	/**
	 * 0 when a report server is bound at host:port, -1 when the registry answers without one.
	 *
	 * @throws RemoteException when no registry answers there
	 */
	public static int getRemoteServerStatus(String host, String port) throws RemoteException {
		try {
			LocateRegistry.getRegistry(host, Integer.parseInt(port)).lookup(SERVER_NAME);
			return 0;
		} catch (NotBoundException e) {
			return -1;
		}
	}

	public static RemoteRptServer getRemoteRptServer(String host, String port) throws RemoteException, NotBoundException {
		return (RemoteRptServer) LocateRegistry.getRegistry(host, Integer.parseInt(port)).lookup(SERVER_NAME);
	}
}
