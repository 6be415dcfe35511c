// Stand-in for gwt2swf (pl.rmalinowski.gwt2swf), which Maven Central does not serve: only the
// members the console calls.
package pl.rmalinowski.gwt2swf.client.utils;

/**
 * A Flash player version: major, minor, revision.
 */
public class PlayerVersion {

    private final int major;

    private final int minor;

    private final int revision;

    public PlayerVersion(int major, int minor, int revision) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + revision;
    }
}
