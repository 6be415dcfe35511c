/*
 * Serializable holder that carries a specification, a title, a list of asset file paths and a
 * category-association flag together through GWT RPC. Each field is set and read on its own with
 * no checks. The list given to setFilePaths is stored as passed, so getFilePaths returns that same
 * list, or null if none was set.
 */
package com.sysavio.cms.portal.content.client.title.view.metadata;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;

import java.util.List;

/**
 * Class represents the applied UIAssetSpecification changes as well as the corresponding UITitle data.
 *
 */
public class UITitleInfo implements IsSerializable {
	/**
	 * Because the class is IsSerializable, the fields stay non-final and the implicit no-argument
	 * constructor remains, so GWT RPC can rebuild the object on the client.
	 */
	private UIAssetSpecification specification;
	private UITitle title;
	private List<UIAssetFilePath> filePaths;
	private boolean categoryTitleAssociated;
	
	public UIAssetSpecification getSpecification() {
		return specification;
	}
	
	public void setSpecification(UIAssetSpecification specification) {
		this.specification = specification;
	}
	
	public UITitle getTitle() {
		return title;
	}
	
	public void setTitle(UITitle title) {
		this.title = title;
	}
	
	public List<UIAssetFilePath> getFilePaths() {
		return filePaths;
	}
	
	public void setFilePaths(List<UIAssetFilePath> filePaths) {
		this.filePaths = filePaths;
	}
	
	public boolean isCategoryTitleAssociated() {
		return categoryTitleAssociated;
	}
	
	public void setCategoryTitleAssociated(boolean categoryTitleAssociated) {
		this.categoryTitleAssociated = categoryTitleAssociated;
	}

}
