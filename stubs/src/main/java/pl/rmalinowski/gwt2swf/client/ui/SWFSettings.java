// Stand-in for gwt2swf (pl.rmalinowski.gwt2swf), which Maven Central does not serve: only the
// members the console calls.
package pl.rmalinowski.gwt2swf.client.ui;

import pl.rmalinowski.gwt2swf.client.utils.PlayerVersion;

/**
 * How a SWF widget is embedded.
 */
public class SWFSettings {

    private PlayerVersion minPlayerVersion;

    public PlayerVersion getMinPlayerVersion() {
        return minPlayerVersion;
    }

    public void setMinPlayerVersion(PlayerVersion minPlayerVersion) {
        this.minPlayerVersion = minPlayerVersion;
    }
}
