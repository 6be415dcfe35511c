package com.sysavio.cms.portal.content.client.title.view.asset.file;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uploads files for an asset over SFTP and registers them as the asset's files. The upload applet
 * is given the configured regular parameters (code, archive, codebase, width and height become
 * attributes of the applet element, every regular and extra parameter a param of it, e.g. the
 * account folder the files go to); when done it calls the page's fileUploadComplete function with
 * the uploaded file URIs, one per line. The URIs may also be typed in, one per line, and
 * registered with the Register button.
 */
public class FileUploadDialog extends DialogBox {

	private static final String APPLET_NAME = "sftpupload";
	private static final String[] APPLET_ATTRIBUTES = { "code", "archive", "codebase", "width", "height" };

	private final FileView parentView;
	private final TextArea txtFileUris = new TextArea();
	private final Label lblError = new Label();

	public FileUploadDialog(FileView parentView, Map<String, String> regParameters, Map<String, String> xtraParameters) {
		this.parentView = parentView;

		setText("Upload Files");
		setModal(true);
		setGlassEnabled(true);
		addStyleName("FileUploadDialog");

		HTML applet = new HTML(createAppletCode(regParameters, xtraParameters));

		txtFileUris.setVisibleLines(5);
		txtFileUris.setCharacterWidth(60);
		lblError.addStyleName("WidgetValidationError");
		lblError.setVisible(false);

		Button btnRegister = new Button("Register");
		btnRegister.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				onUploaded(txtFileUris.getValue());
			}
		});
		Button btnClose = new Button("Close");
		btnClose.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.addStyleName("ButtonPanel");
		buttonPanel.add(btnRegister);
		buttonPanel.add(btnClose);

		VerticalPanel vp = new VerticalPanel();
		vp.add(applet);
		vp.add(new Label("Uploaded file URIs (one per line):"));
		vp.add(txtFileUris);
		vp.add(lblError);
		vp.add(buttonPanel);
		setWidget(vp);

		exportCallback(this);
	}

	static String createAppletCode(Map<String, String> regParameters, Map<String, String> xtraParameters) {
		StringBuilder sb = new StringBuilder("<applet name=\"").append(APPLET_NAME).append("\" id=\"")
				.append(APPLET_NAME).append("\"");
		if (regParameters != null) {
			for (String attribute : APPLET_ATTRIBUTES) {
				String value = regParameters.get(attribute);
				if (value != null) {
					sb.append(' ').append(attribute).append("=\"").append(SafeHtmlUtils.htmlEscape(value)).append('"');
				}
			}
		}
		sb.append('>');
		appendParams(sb, regParameters);
		appendParams(sb, xtraParameters);
		sb.append("<param name=\"mayscript\" value=\"true\"><param name=\"scriptable\" value=\"true\">");
		sb.append("</applet>");
		return sb.toString();
	}

	private static void appendParams(StringBuilder sb, Map<String, String> params) {
		if (params == null) {
			return;
		}
		for (Map.Entry<String, String> param : params.entrySet()) {
			sb.append("<param name=\"").append(SafeHtmlUtils.htmlEscape(param.getKey())).append("\" value=\"")
					.append(SafeHtmlUtils.htmlEscape(param.getValue() == null ? "" : param.getValue())).append("\">");
		}
	}

	/**
	 * Registers the given URIs (one per line, blank lines skipped) as files of the asset and
	 * closes the dialog.
	 */
	void onUploaded(String fileUris) {
		List<String> uris = new ArrayList<String>();
		if (fileUris != null) {
			for (String line : fileUris.split("[\\r\\n]+")) {
				if (line.trim().length() > 0) {
					uris.add(line.trim());
				}
			}
		}
		if (uris.isEmpty()) {
			lblError.setText("No file was uploaded.");
			lblError.setVisible(true);
			return;
		}
		hide();
		parentView.saveUploadedFileAssets(uris);
	}

	private static native void exportCallback(FileUploadDialog dialog) /*-{
		$wnd.fileUploadComplete = function(fileUris) {
			dialog.@com.sysavio.cms.portal.content.client.title.view.asset.file.FileUploadDialog::onUploaded(Ljava/lang/String;)(fileUris);
		};
	}-*/;
}
