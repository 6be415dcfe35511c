// Stand-in for the JReport server (jet.server.api), which Maven Central does not serve: a plain
// report server that serves the resource tree of a folder over RMI on this machine only.
package jet.server.api.rmi;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Vector;

import jet.server.api.PathInfo;

/**
 * Serves the folder given as first argument as the report server's resource tree: its
 * sub-folders are folders, "*.cat" files catalogs and "*.cls" files reports (version 1). The
 * second argument is the registry port (1129 if absent). Run:
 * {@code java jet.server.api.rmi.FolderReportServer <folder> [port]}.
 */
public class FolderReportServer implements RemoteRptServer, RemoteResourceManager {

	private final File root;

	/** The served object and its registry, held so that they are not collected once main returns. */
	private static Object[] served;

	public FolderReportServer(File root) {
		this.root = root;
	}

	@Override
	public RemoteResourceManager getResourceManager() {
		return this;
	}

	@Override
	public Vector getFoldersInPath(String user, String path) {
		return list(path, null);
	}

	@Override
	public Vector getCatalogsInPath(String user, String path) {
		return list(path, ".cat");
	}

	@Override
	public Vector getReportsInPath(String user, String path) {
		return list(path, ".cls");
	}

	/**
	 * The entries of the folder at path: sub-folders when suffix is null, else files ending in
	 * suffix (ignoring case), sorted by name. A path outside the root or missing gives none.
	 */
	private Vector<PathInfo> list(String path, String suffix) {
		Vector<PathInfo> result = new Vector<PathInfo>();
		File folder = new File(root, path);
		if (path.contains("..") || !folder.isDirectory()) {
			return result;
		}
		File[] files = folder.listFiles();
		Arrays.sort(files);
		String prefix = path.endsWith("/") ? path : path + "/";
		for (File file : files) {
			boolean wanted = suffix == null ? file.isDirectory()
					: file.isFile() && file.getName().toLowerCase().endsWith(suffix);
			if (wanted) {
				result.add(new PathInfo(file.getName(), prefix + file.getName(), 1));
			}
		}
		return result;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 1129;
		FolderReportServer server = new FolderReportServer(new File(args[0]));
		Registry registry = LocateRegistry.createRegistry(port, null,
				p -> new java.net.ServerSocket(p, 50, java.net.InetAddress.getLoopbackAddress()));
		registry.rebind(RemoteReportServerToolkit.SERVER_NAME, UnicastRemoteObject.exportObject(server, 0, null,
				p -> new java.net.ServerSocket(p, 50, java.net.InetAddress.getLoopbackAddress())));
		served = new Object[] { server, registry };
		System.out.println("Report server stand-in serving " + args[0] + " on port " + port);
	}
}
