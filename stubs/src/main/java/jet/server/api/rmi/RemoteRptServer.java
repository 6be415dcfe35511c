// Stand-in for the JReport server API (jet.server.api), which Maven Central does not serve:
// only the members the reports code calls.
package jet.server.api.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A report server reached over RMI.
 */
public interface RemoteRptServer extends Remote {

	RemoteResourceManager getResourceManager() throws RemoteException;
}
