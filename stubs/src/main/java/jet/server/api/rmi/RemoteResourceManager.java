// Stand-in for the JReport server API (jet.server.api), which Maven Central does not serve:
// only the members the reports code calls.
package jet.server.api.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * The resource tree of a report server. Each method answers the PathInfo entries directly in the
 * given folder path ("/" is the root) that the user may see.
 */
public interface RemoteResourceManager extends Remote {

	Vector getFoldersInPath(String user, String path) throws RemoteException;

	Vector getCatalogsInPath(String user, String path) throws RemoteException;

	Vector getReportsInPath(String user, String path) throws RemoteException;
}
