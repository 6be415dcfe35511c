/*
 * Square title image with a reset button, both bound from a UiBinder template. The image shows a
 * bundled placeholder until setImageUrl is called, and the reset button or reset() puts the
 * placeholder back. getDefaultImageUrl lets callers compare the current URL with the placeholder.
 */
package com.sysavio.cms.portal.content.client.title.view.keyframes;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;

public class TitleImageWidget extends Composite {

  interface MyUiBinder extends UiBinder<Widget, TitleImageWidget> {}
  private static MyUiBinder uiBinder = GWT.create(MyUiBinder.class);

  @UiField Image titleImage;
  @UiField Button resetButton;
  private static final String DEFAULT_IMAGE_URL = "cms_contentmgmt_ui/resources/images/noimage.jpg";
  
  /**
   * The 75-pixel size is set in code after binding, and reset() runs last so every new widget
   * starts on the placeholder.
   */
  public TitleImageWidget() {
    initWidget(uiBinder.createAndBindUi(this));
    titleImage.setWidth("75px");
    titleImage.setHeight("75px");
    reset();
  }
  
  @UiHandler("resetButton")
  public void onClick(ClickEvent event) {
    reset();
  }
  
  public void reset() {
	  setImageUrl(DEFAULT_IMAGE_URL);
  }
  
  public void setImageUrl(String url) {
    titleImage.setUrl(url);
     
  }
  
  public String getImageUrl() {
	return titleImage.getUrl();
  }  
  
  public Image getTitleImage() {
	  return titleImage;
  }

  public static String getDefaultImageUrl() {
	  return DEFAULT_IMAGE_URL;
  }
  
}
