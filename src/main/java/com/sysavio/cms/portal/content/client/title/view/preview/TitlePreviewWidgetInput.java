/*
 * Carries the input of a title preview: the title, the list of asset specifications, which one is
 * selected, and a height and width restriction.
 */
package com.sysavio.cms.portal.content.client.title.view.preview;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.UIActionTitle;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class TitlePreviewWidgetInput implements IsSerializable {

	/**
	 * The list starts empty, so callers can read it or add to it without a null check unless the
	 * setter stores null.
	 */
	private List<UIAssetSpecificationListItem> specifications = new ArrayList<UIAssetSpecificationListItem>();
	private String selectedSpecification;
	private UIActionTitle title;
	private int restrictedHeight;
	private int restrictedWidth;

	/**
	 * GWT RPC needs this no-argument constructor to deserialize the object; it leaves the title
	 * null and both restrictions at zero.
	 */
	public TitlePreviewWidgetInput() {
	}

	/**
	 * Sets only the title; the specification list stays empty and nothing is selected.
	 */
	public TitlePreviewWidgetInput(UIActionTitle title) {
		this.title = title;
	}

	public String getSelectedSpecification() {
		return selectedSpecification;
	}

	public void setSelectedSpecification(String selectedSpecification) {
		this.selectedSpecification = selectedSpecification;
	}

	public int getRestrictedHeight() {
		return restrictedHeight;
	}

	public void setRestrictedHeight(int restrictedHeight) {
		this.restrictedHeight = restrictedHeight;
	}

	public int getRestrictedWidth() {
		return restrictedWidth;
	}

	public void setRestrictedWidth(int restrictedWidth) {
		this.restrictedWidth = restrictedWidth;
	}

	public List<UIAssetSpecificationListItem> getSpecifications() {
		return specifications;
	}

	public void setSpecifications(List<UIAssetSpecificationListItem> specifications) {
		this.specifications = specifications;
	}

	public UIActionTitle getTitle() {
		return title;
	}

	public void setTitle(UIActionTitle title) {
		this.title = title;
	}
}
