package com.ericsson.cms.scheduling.ui.server;

import java.util.List;

import com.ericsson.cms.scheduler.Node;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;

/**
 * Converts the scheduler's parameter trees into the console's UiMetadataTree.
 */
public class MetadataTreeConvertor {

    /** A root without name holding the converted nodes. */
    public UiMetadataTree convertMetadataTree(List<Node> nodes) {
        UiMetadataTree root = new UiMetadataTree();
        if (nodes != null) {
            for (Node node : nodes) {
                root.getChildren().add(convert(node, null, null));
            }
        }
        return root;
    }

    /** Nodes without name (groups) add nothing to the full names of their children. */
    private UiMetadataTree convert(Node node, String parentFullName, String parentFullDisplayName) {
        String fullName = join(parentFullName, node.getName());
        String fullDisplayName = node.getName() == null ? parentFullDisplayName : join(parentFullDisplayName, node.getDisplayName());
        UiMetadataTree tree = new UiMetadataTree(node.getName(), node.getDisplayName(), fullName, fullDisplayName);
        if (node.getChildren() != null) {
            for (Node child : node.getChildren()) {
                tree.getChildren().add(convert(child, fullName, fullDisplayName));
            }
        }
        return tree;
    }

    private static String join(String parent, String name) {
        if (name == null) {
            return parent;
        }
        return parent == null ? name : parent + "." + name;
    }
}
