package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A title filter node with its position among its siblings.
 */
public class TitleFilterNodeWrapper {

	private final int index;

	private final IUITitleFilterNode node;

	public TitleFilterNodeWrapper(int index, IUITitleFilterNode node) {
		this.index = index;
		this.node = node;
	}

	public int getIndex() {
		return index;
	}

	public IUITitleFilterNode getNode() {
		return node;
	}

	/**
	 * The nodes wrapped with their positions; none for null.
	 */
	public static List<TitleFilterNodeWrapper> getNodeWrapperList(List<? extends IUITitleFilterNode> nodes) {
		List<TitleFilterNodeWrapper> result = new ArrayList<TitleFilterNodeWrapper>();
		if (nodes != null) {
			for (int i = 0; i < nodes.size(); i++) {
				result.add(new TitleFilterNodeWrapper(i, nodes.get(i)));
			}
		}
		return result;
	}
}
