// Stand-in for the JReport server API (jet.server.api), which Maven Central does not serve:
// only the members the reports code calls.
package jet.server.api;

import java.io.Serializable;

/**
 * A folder, catalog or report of the report server's resource tree.
 */
public class PathInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String path;
	private final int latestVersionNumber;

	public PathInfo(String name, String path, int latestVersionNumber) {
		this.name = name;
		this.path = path;
		this.latestVersionNumber = latestVersionNumber;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getLatestVersionNumber() {
		return latestVersionNumber;
	}
}
