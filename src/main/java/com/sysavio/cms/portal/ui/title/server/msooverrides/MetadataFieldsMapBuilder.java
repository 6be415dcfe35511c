/*
 * Walks a UISpecification's tree of title configurations and their metadata variables depth-first,
 * builds a mirror tree of MetadataFieldNode objects, and fills a map from each variable's full
 * XPath to its dot-joined display name. processTitleConf handles configuration levels and passes
 * each metadata variable to processVariable, which recurses into complex variables. Each call
 * passes its new node down so children can extend the parent's full name, display name and XPath.
 * The map is what buildMetadataFieldsMap returns.
 */
package com.sysavio.cms.portal.ui.title.server.msooverrides;

import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataFieldsMapBuilder {
	/**
	 * Used only to turn a title configuration path into a full select XPath.
	 */
	private SearchSchemaHelper searchSchemaHelper = new SearchSchemaHelper();

	/**
	 * <p>
	 * Creates a map containing the field XPaths/display names.
	 * </p>
	 * 
	 * 
	 * @param uiSpecification
	 *          {@link UISpecification} to build the metadata fields map for
	 * @return {@link Map}
	 */
	public Map<String, String> buildMetadataFieldsMap(UISpecification uiSpecification) {
		// Stays null without a specification, so callers get null rather than an empty map in that
		// case.
		Map<String, String> metadataFieldsMap = null;

		if (uiSpecification != null) {
			metadataFieldsMap = new HashMap<String, String>();
			// The root configuration has no parent, so its name and alias start the dotted chains;
			// every map entry is added during this recursive call.
			processTitleConf(null, uiSpecification.getRootTitleConf(), metadataFieldsMap);
		}

		return metadataFieldsMap;
	}

	private MetadataFieldNode processTitleConf(MetadataFieldNode parentMetadataFieldNode, TitleConf titleConf,
			Map<String, String> metadataFieldsMap) {
		MetadataFieldNode metadataFieldNode = null;

		if (titleConf != null) {
			metadataFieldNode = new MetadataFieldNode();
			metadataFieldNode.setName(titleConf.getName());
			metadataFieldNode.setDisplayName(titleConf.getAlias());

			String xPath = titleConf.getPath();
			metadataFieldNode.setxPath(xPath);

			// Prepare the full XPath of the node, without "[1]" indexes
			String fullXPath = searchSchemaHelper.prepareSelectXpath(xPath, "").replace("[1]", "");
			metadataFieldNode.setFullXPath(fullXPath);

			// Full names are dot-joined from the root, e.g. a root named title with a child named
			// offer gives title.offer; display names are chained the same way from aliases.
			if (parentMetadataFieldNode != null) {
				metadataFieldNode.setFullName(parentMetadataFieldNode.getFullName() + "." + titleConf.getName());
				metadataFieldNode.setFullDisplayName(parentMetadataFieldNode.getFullDisplayName() + "."
						+ titleConf.getAlias());
			} else {
				metadataFieldNode.setFullName(titleConf.getName());
				metadataFieldNode.setFullDisplayName(titleConf.getAlias());
			}

			// Variables are handled before child configurations, so a node's children list holds
			// its variables first.
			for (Variable variable : titleConf.getMetadata()) {
				MetadataFieldNode variableMetadataFieldNode = processVariable(metadataFieldNode, variable,
						metadataFieldsMap);
				if (variableMetadataFieldNode != null) {
					metadataFieldNode.getChildren().add(variableMetadataFieldNode);
				}
			}

			for (TitleConf childTitleConf : titleConf.getChildren()) {
				MetadataFieldNode childTitleConfMetadataFieldNode = processTitleConf(metadataFieldNode,
						childTitleConf, metadataFieldsMap);
				if (childTitleConfMetadataFieldNode != null) {
					metadataFieldNode.getChildren().add(childTitleConfMetadataFieldNode);
				}
			}

			// Do not add empty non-root nodes
			if (parentMetadataFieldNode != null && metadataFieldNode.getChildren().size() < 1) {
				// The root is kept even when empty; pruning a node here does not remove map
				// entries its variables already added.
				metadataFieldNode = null;
			}

		}

		return metadataFieldNode;
	}

	/**
	 * Returns null only for a null variable or for a complex variable left with no children.
	 */
	private MetadataFieldNode processVariable(MetadataFieldNode parentMetadataFieldNode, Variable variable,
			Map<String, String> metadataFieldsMap) {
		MetadataFieldNode metadataFieldNode = null;

		if (variable != null) {
			String variableName = variable.getName();
			String variableDisplayName = variable.getDisplayName();
			// Unlike configuration paths, variable XPaths are used as given, without removing
			// "[1]".
			String variableXPath = variable.getXPath();

			String nodeFullName = variableName;
			String nodeFullDisplayName = variableDisplayName;
			String nodeFullXPath = variableXPath;

			if (parentMetadataFieldNode != null) {
				nodeFullName = parentMetadataFieldNode.getFullName() + "." + variableName;
				nodeFullDisplayName = parentMetadataFieldNode.getFullDisplayName() + "." + variableDisplayName;
				// Joined by plain concatenation, e.g. parent /title/offer plus /price gives
				// /title/offer/price, so any separator comes from the variable XPath itself.
				nodeFullXPath = parentMetadataFieldNode.getFullXPath() + variableXPath;
			}

			metadataFieldNode = new MetadataFieldNode();
			metadataFieldNode.setName(variableName);
			metadataFieldNode.setDisplayName(variableDisplayName);
			metadataFieldNode.setxPath(variableXPath);
			metadataFieldNode.setFullName(nodeFullName);
			metadataFieldNode.setFullDisplayName(nodeFullDisplayName);
			metadataFieldNode.setFullXPath(nodeFullXPath);

			// Keyed by full XPath, so a later variable with the same full XPath replaces the
			// earlier display name; the entry is added before the complex check, so it stays even
			// if this node is pruned.
			metadataFieldsMap.put(nodeFullXPath, nodeFullDisplayName);

			if (variable instanceof ComplexVariable) {
				// Children of a complex variable build on the parent's full XPath rather than the
				// complex variable's own, while their names still include it; the parent is
				// non-null here because every call in this class passes a node.
				metadataFieldNode.setFullXPath(parentMetadataFieldNode.getFullXPath());
				ComplexVariable complexVariable = (ComplexVariable) variable;
				for (Variable childVariable : complexVariable.getChildren()) {
					MetadataFieldNode childVariableMetadataFieldNode = processVariable(metadataFieldNode, childVariable,
							metadataFieldsMap);

					if (childVariableMetadataFieldNode != null) {
						metadataFieldNode.getChildren().add(childVariableMetadataFieldNode);
					}
				}

				// Do not add complex variables with no children
				if (metadataFieldNode.getChildren().size() < 1) {
					metadataFieldNode = null;
				}
			}
		}

		return metadataFieldNode;
	}

	/**
	 * The full fields hold values accumulated from the root, and the other fields hold the
	 * element's own values.
	 */
	private static class MetadataFieldNode {
		private String name;
		private String displayName;
		private String xPath;
		private String fullName;
		private String fullDisplayName;
		private String fullXPath;

		/**
		 * Created up front so getChildren never returns null and the builder can add to it
		 * directly.
		 */
		private List<MetadataFieldNode> children = new ArrayList<MetadataFieldNode>();

		public MetadataFieldNode() {
			this("");
		}

		public MetadataFieldNode(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getFullName() {
			return fullName;
		}

		public void setFullName(String fullName) {
			this.fullName = fullName;
		}

		public String getFullDisplayName() {
			return fullDisplayName;
		}

		public void setFullDisplayName(String fullDisplayName) {
			this.fullDisplayName = fullDisplayName;
		}

		public List<MetadataFieldNode> getChildren() {
			return children;
		}

		public String getxPath() {
			return xPath;
		}

		public void setxPath(String xPath) {
			this.xPath = xPath;
		}

		public String getFullXPath() {
			return fullXPath;
		}

		public void setFullXPath(String fullXPath) {
			this.fullXPath = fullXPath;
		}
	}
}
