/*
 * Shows a captioned dialog whose body is fixed applet markup rendered as HTML, centered above an
 * OK button that hides the dialog. Only init() builds this content, and only the two-argument
 * constructor calls it. After the other constructors, the caller must call init() itself before
 * showing the dialog.
 */
package com.sysavio.cms.portal.content.client.title.view.imageeditor;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;

public class PreviewImageDialogBox extends DialogBox {
	
	private TitleViewMessages messages = GWT.create(TitleViewMessages.class);

	public PreviewImageDialogBox() {
		super();		
	}

	public PreviewImageDialogBox(boolean autoHide) {
		super(autoHide);
	}

	public PreviewImageDialogBox(boolean autoHide, boolean modal) {
		super(autoHide, modal);
		init();
	}
	
	/**
	 * Each call rebuilds the panel and replaces the dialog's widget through setWidget, so calling
	 * it twice leaves one copy, not two.
	 */
	public void init() {
		setText(messages.previewImageDialogBoxCaption());
	    VerticalPanel verticalPanel = new  VerticalPanel();
	    verticalPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
	    HTML appletHTML = new HTML();
	    String strAppletHTML = getAppletCode();
	    appletHTML.setHTML( strAppletHTML);
	    verticalPanel.add(appletHTML);
	    Button ok = new Button(messages.okButtonText());
	    ok.addClickHandler(new ClickHandler() {			
				@Override
				public void onClick(ClickEvent event) {
					PreviewImageDialogBox.this.hide();
				}
			});
	    verticalPanel.add(ok);
	    setWidget(verticalPanel);
	}

	/**
	 * JSNI method: the body runs as JavaScript and returns one constant string, so the applet
	 * class, archive, codebase and size are fixed when the code is compiled.
	 */
	public static native String getAppletCode() /*-{
	    return "<applet code=\"com.alerion.cms.adobebridge.plugin.applet.PreviewCropApplet\" archive=\"CMSMediaImageEditorSigned.jar\" codebase=\"http://203.0.113.10:8080/CMSMediaImageEditor\" width=745 height=687 ></applet>";
	  }-*/;
}
