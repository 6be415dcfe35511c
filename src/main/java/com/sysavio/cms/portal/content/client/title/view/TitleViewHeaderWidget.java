/*
 * Builds the header strip of a title view: a fixed caption above a row holding a thumbnail, a
 * content-class line, a heading and a row of icons for the title's type, status, distribution
 * state and whether it differs from its original or distributed copy. The constructor creates the
 * long-lived widgets once. setInput only stores the overview, so refresh must be called afterwards
 * to clear and rebuild the row from that overview together with the parent view's own input, icon
 * bundle and messages. Click handlers on the icons read the same stored overview to open
 * comparisons through the parent view or to push a new browser history token.
 */
package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.title.model.UITitleOverview;
import com.sysavio.cms.portal.content.client.title.model.sites.UIDistributionSiteItem;
import com.sysavio.cms.portal.content.client.title.view.thumbnail.TitleThumbnailWidget;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITitleStatus;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * Header portion of title view
 */
public class TitleViewHeaderWidget extends Composite {
	/**
	 * Root widget handed to initWidget; it must be wrapped before initialize runs, because
	 * addStyleName on a Composite acts on the wrapped widget's element.
	 */
	private final SimpleContainer container;
	/**
	 * Parent view supplying the icon bundle, messages, its own input (offer, bulk-edit and series
	 * flags, content class, title id) and the comparison actions.
	 */
	private final TitleView view;
	private HorizontalContainer contents;
	private VerticalContainer outerContents;
	/**
	 * Null until setInput is called; refresh and the click handlers that check it do nothing while
	 * it is null.
	 */
	private UITitleOverview input;
	private ImageWidget titleTypeImage;
	private ImageWidget statusImage;
	private ImageWidget distributionStatusImage;
	private ImageWidget processingStatusImage;
	private ImageWidget originalDifferenceImage;
	private ImageWidget distributionDifferenceImage;
	private SimpleContainer thumbnailHolder;
	private TitleThumbnailWidget thumbnailImage;
	private LabelWidget headingLabel;
	private LabelWidget statusLabel;
	private LabelWidget contentClassLabel;
	/**
	 * Chooses between a status icon and a bracketed text label such as "[name]"; it is ignored in
	 * bulk edit, where no status is shown.
	 */
	private boolean showStatusImage = true;
	private static final String STYLE_NWT_HEADER = "nwt-HeaderPanel";
	private static final String STYLE_NAME = "content-TitleViewHeaderWidget";
	private static final String STYLE_CONTENTS = "content-TitleViewHeaderWidget-contents";
	private static final String STYLE_NWT_HEADING_LABEL = "nwt-HeaderPanel-label";
	private static final String STYLE_HEADING_LABEL = "content-TitleViewHeaderWidget-headingLabel";
	private static final String STYLE_ICON = "content-TitleViewHeaderWidget-icon";
	private static final String STYLE_TITLE_TYPE_ICON = "content-TitleViewHeaderWidget-typeIcon";
	private static final String STYLE_TITLE_THUMBNAIL = "content-TitleViewHeaderWidget-thumbnail";
	private static final String STYLE_STATUS_ICON = "content-TitleViewHeaderWidget-statusIcon";
	private static final String STYLE_STATUS_LABEL = "content-TitleViewHeaderWidget-statusLabel";
	private static final String STYLE_DISTRIBUTION_STATUS_ICON = "content-TitleViewHeaderWidget-distributionStatusIcon";
	private static final String STYLE_PROCESSING_STATUS_ICON = "content-TitleViewHeaderWidget-processingStatusIcon";
	private static final String STYLE_ORIGINAL_DIFF_ICON = "content-TitleViewHeaderWidget-orginalCompareIcon";
	private static final String STYLE_SITE_DIFF_ICON = "content-TitleViewHeaderWidget-siteCompareIcon";
	/**
	 * History token prefix; the click handlers append a title id, so an id of 42 gives
	 * "Content.Search.Id=42".
	 */
	private static final String CONTENT_VIEW_ANCHOR = "Content.Search.Id=";
	/**
	 * Marks only icons whose click currently does something; refresh strips it first so it always
	 * reflects the latest input.
	 */
	private static final String STYLE_IMAGE_LINK = "imageLink";

	/**
	 * Constructor
	 * 
	 * @param parentView
	 *            Title view.
	 */
	public TitleViewHeaderWidget(TitleView parentView) {
		// Field assignment and wrapping happen before initialize so styling and children attach to
		// an initialized composite.
		view = parentView;
		container = new SimpleContainer();
		initWidget(container);
		initialize();
	}

	// Initialize UI. Called once from constructor.
	private void initialize() {
		addStyleName(STYLE_NWT_HEADER);
		addStyleName(STYLE_NAME);
		// The caption stays at the top of the vertical layout, and the horizontal contents row
		// below it is the only part refresh rebuilds.
		outerContents = new VerticalContainer();
		container.add(outerContents);
		contentClassLabel = new LabelWidget();
		contentClassLabel.setStyleName("content-create-header-style");
		contentClassLabel.setText("Content Metadata Management");
		outerContents.add(contentClassLabel);
		contents = new HorizontalContainer();
		contents.setVerticalAlignment(HasVerticalAlignment.ALIGN_BOTTOM);
		contents.addStyleName(STYLE_CONTENTS);
		outerContents.add(contents);

		// Created once with its handler attached; its image is chosen on each refresh.
		titleTypeImage = new ImageWidget();
		titleTypeImage.addStyleName(STYLE_ICON);
		titleTypeImage.addStyleName(STYLE_TITLE_TYPE_ICON);
		titleTypeImage.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleTitleTypeImageClick();
			}
		});

		// The holder and thumbnail are reused across refreshes; only the thumbnail's input
		// changes.
		thumbnailHolder = new SimpleContainer();
		thumbnailHolder.setStyleName(STYLE_TITLE_THUMBNAIL);
		thumbnailImage = new TitleThumbnailWidget();
		thumbnailImage.addStyleName(STYLE_ICON);
		thumbnailHolder.setWidget(thumbnailImage);

		headingLabel = new LabelWidget();
		headingLabel.addStyleName(STYLE_NWT_HEADING_LABEL);
		headingLabel.addStyleName(STYLE_HEADING_LABEL);

		statusImage = new ImageWidget();
		statusImage.addStyleName(STYLE_ICON);
		statusImage.addStyleName(STYLE_STATUS_ICON);

		statusLabel = new LabelWidget();
		statusLabel.addStyleName(STYLE_STATUS_LABEL);

		processingStatusImage = new ImageWidget();
		processingStatusImage.addStyleName(STYLE_ICON);
		processingStatusImage.addStyleName(STYLE_PROCESSING_STATUS_ICON);

		distributionStatusImage = new ImageWidget();
		distributionStatusImage.addStyleName(STYLE_ICON);
		distributionStatusImage.addStyleName(STYLE_DISTRIBUTION_STATUS_ICON);
		distributionStatusImage.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleDistributionStatusImageClick();
			}
		});

		originalDifferenceImage = new ImageWidget();
		originalDifferenceImage.addStyleName(STYLE_ICON);
		originalDifferenceImage.addStyleName(STYLE_ORIGINAL_DIFF_ICON);
		originalDifferenceImage.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleOriginalDifferenceImageClick();
			}
		});

		distributionDifferenceImage = new ImageWidget();
		distributionDifferenceImage.addStyleName(STYLE_ICON);
		distributionDifferenceImage.addStyleName(STYLE_SITE_DIFF_ICON);
		distributionDifferenceImage.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleDistributionDifferenceImageClick();
			}
		});

	}

	/**
	 * Gets inputs values
	 * 
	 * @return Input value
	 */
	public UITitleOverview getInput() {
		return input;
	}

	/**
	 * Set the view input.
	 * 
	 * @param input
	 *            The title details
	 */
	public void setInput(UITitleOverview input) {
		this.input = input;
	}

	private TitleView getView() {
		return view;
	}

	/**
	 * Updates widget UI
	 */
	public void refresh() {
		// Clearing first means a null input leaves the row empty under the caption, and removing
		// the link style prevents a stale clickable look from an earlier input.
		contents.clear();

		titleTypeImage.removeStyleName(STYLE_IMAGE_LINK);
		originalDifferenceImage.removeStyleName(STYLE_IMAGE_LINK);
		distributionDifferenceImage.removeStyleName(STYLE_IMAGE_LINK);
		distributionStatusImage.removeStyleName(STYLE_IMAGE_LINK);

		if (getInput() == null) {
			return;
		}

		// The thumbnail is keyed by this title's id; the second argument is passed as null.
		thumbnailImage.setInput(getInput().getId(), null);
		contents.add(thumbnailHolder);

		String typeName = "";

		// The offer flag comes from the parent view's input, not from this overview, so
		// view.getInput() must be set before refresh.
		boolean isOffer = view.getInput().isOffer();
		if (isOffer) {
			// Four icon names arise; for example, a site title that is an offer gets "siteOffer"
			// and a non-site title that is not an offer gets "originalTitle".
			typeName = getInput().isSiteTitle() ? "siteOffer" : "originalOffer";
		} else {
			typeName = getInput().isSiteTitle() ? "siteTitle" : "originalTitle";
		}
		view.getBundle().updateIcon(titleTypeImage, typeName);
		titleTypeImage.addStyleName(STYLE_ICON);
		titleTypeImage.addStyleName(STYLE_TITLE_TYPE_ICON);
		// Only site titles get the link style, matching handleTitleTypeImageClick, which navigates
		// only for site titles.
		if (getInput().isSiteTitle()) {
			titleTypeImage.addStyleName(STYLE_IMAGE_LINK);
		}

		// The view's content class name is preferred; the overview's is used only when the view's
		// is null or empty and the overview's is non-null.
		String ccName = view.getInput().getContentClassName();
		if ((ccName == null || ccName.isEmpty()) && (input.getContentClassName() != null)) {
			ccName = input.getContentClassName();
		}
		String heading = getInput().getHeading();
		if (heading == null) {
			heading = "";
		}
		// In bulk edit the heading is "Batch Edit:" followed by the string form of the ordered
		// title ids, and the overview's heading is not used.
		if (view.getInput().isBulkEdit()) {
			headingLabel.setText(
					new StringBuilder("Batch Edit:").append(view.getInput().getOrderedBulkEditTitleIds()).toString());

		} else {
			headingLabel.setText(view.getViewMessages().contentDetails(heading));
		}

		// These panels are new on each refresh, while headingLabel and the icons are reused and
		// re-added to them.
		VerticalPanel headerPanel = new VerticalPanel();
		VerticalPanel semiVP = new VerticalPanel();

		LabelWidget lw = new LabelWidget("Content Class: " + ccName);
		semiVP.add(lw);
		semiVP.add(headingLabel);
		// The content-class label copies the heading label's style names so both lines render
		// alike.
		lw.setStyleName(headingLabel.getStyleName());
		HorizontalPanel titleDetailsPanel = new HorizontalPanel();

		// Series titles get no type icon.
		if (view.getInput() == null || !view.getInput().isSeriesTitle()) {
			titleDetailsPanel.add(titleTypeImage);
		}

		// A missing status is shown as DRAFT.
		UITitleStatus titleStatus = getInput().getStatus();
		if (titleStatus == null) {
			titleStatus = UITitleStatus.DRAFT;
		}
		// Bulk edit shows no status at all, neither icon nor label.
		if (!view.getInput().isBulkEdit()) {
			if (showStatusImage) {
				view.getBundle().updateTitleStatusIcon(statusImage, titleStatus, isOffer);
				statusImage.addStyleName(STYLE_ICON);
				statusImage.addStyleName(STYLE_STATUS_ICON);
				titleDetailsPanel.add(statusImage);
			} else {
				String name = view.getBundle().getStatusName(titleStatus);
				statusLabel.setText("[" + name + "]");
				titleDetailsPanel.add(statusLabel);
			}
		}

		semiVP.add(titleDetailsPanel);

		// Site titles show their distribution status plus two difference icons, one against the
		// original and one against the distributed copy.
		if (getInput().isSiteTitle()) {
			UIDistributionStatus status = getInput().getDistributionStatus();
			// A missing distribution status is shown as TARGETED.
			if (status == null) {
				status = UIDistributionStatus.TARGETED;
			}
			view.getBundle().updateDistributionStatusIcon(distributionStatusImage, status);
			distributionStatusImage.addStyleName(STYLE_ICON);
			distributionStatusImage.addStyleName(STYLE_DISTRIBUTION_STATUS_ICON);
			// For a FAILED status, the two recognized detail codes replace the tooltip with a more
			// specific message.
			if (status == UIDistributionStatus.FAILED) {
				// See if we can show a more specific message
				if (getInput().getDistributionStatusDetail() == UIDistributionSiteItem.LIC_LIMIT_EXCEEDED) {
					distributionStatusImage.setTitle(view.getViewMessages().distLimitExceeded());
				} else if (getInput().getDistributionStatusDetail() == UIDistributionSiteItem.DIST_DEPENDENCY_TIMEOUT) {
					distributionStatusImage.setTitle(view.getViewMessages().distDependencyTimeout());
				}
			}
			titleDetailsPanel.add(distributionStatusImage);

			// isChangedAfterTargeting picks the icon and whether it is clickable; for example, a
			// changed non-offer gets "originalTitleDifferent" plus the link style, and clicking it
			// opens the comparison with the original.
			boolean different = getInput().isChangedAfterTargeting();
			String iconName = "";
			if (isOffer) {
				iconName = different ? "originalOfferDifferent" : "originalOfferNotDifferent";
			} else {
				iconName = different ? "originalTitleDifferent" : "originalTitleNotDifferent";
			}
			view.getBundle().updateIcon(originalDifferenceImage, iconName);
			originalDifferenceImage.addStyleName(STYLE_ICON);
			originalDifferenceImage.addStyleName(STYLE_ORIGINAL_DIFF_ICON);
			if (different) {
				originalDifferenceImage.addStyleName(STYLE_IMAGE_LINK);
			}
			titleDetailsPanel.add(originalDifferenceImage);

			// The same pattern applies against the distributed copy, using
			// isChangedAfterDistribution and the "distributed…" icon names.
			different = getInput().isChangedAfterDistribution();
			if (isOffer) {
				iconName = different ? "distributedOfferDifferent" : "distributedOfferNotDifferent";
			} else {
				iconName = different ? "distributedTitleDifferent" : "distributedTitleNotDifferent";
			}
			view.getBundle().updateIcon(distributionDifferenceImage, iconName);
			distributionDifferenceImage.addStyleName(STYLE_ICON);
			distributionDifferenceImage.addStyleName(STYLE_SITE_DIFF_ICON);
			if (different) {
				distributionDifferenceImage.addStyleName(STYLE_IMAGE_LINK);
			}
			titleDetailsPanel.add(distributionDifferenceImage);

		} else if ((input != null && view.getInput() != null) && !view.getInput().isSeriesTitle()
				&& (view.getInput().getTitleId() != null)) {
			view.getBundle().updateProcessingStatusIcon(processingStatusImage, input.getProcessingStatus());
			processingStatusImage.addStyleName(STYLE_ICON);
			processingStatusImage.addStyleName(STYLE_PROCESSING_STATUS_ICON);
			titleDetailsPanel.add(new HTML("<span>&nbsp;</span>"));
			titleDetailsPanel.add(processingStatusImage);
			distributionStatusImage.addStyleName(STYLE_ICON);
			distributionStatusImage.addStyleName(STYLE_DISTRIBUTION_STATUS_ICON);
			// Always clickable here, because handleDistributionStatusImageClick navigates for
			// every non-site title.
			distributionStatusImage.addStyleName(STYLE_IMAGE_LINK);
			// The overview's distribution status is passed as is, without the TARGETED default
			// used for site titles.
			view.getBundle().updateDistributionStatusIcon(distributionStatusImage, input.getDistributionStatus());
			titleDetailsPanel.add(new HTML("<span>&nbsp;</span>"));
			titleDetailsPanel.add(distributionStatusImage);
		}

		headerPanel.add(semiVP);

		// The header column is added after the thumbnail, so it appears to the thumbnail's right
		// in the row.
		contents.add(headerPanel);
	}

	/**
	 * Acts only when the title changed after targeting, so clicks on the "not different" icon do
	 * nothing; the comparison uses the original's id and version.
	 */
	private void handleOriginalDifferenceImageClick() {
		if (getInput() == null) {
			return;
		}

		if (getInput().isChangedAfterTargeting()) {
			String version = getInput().getOriginalVersion();
			getView().showMasterTitleComparison(getInput().getOriginalId(), version);
		}
	}

	/**
	 * Acts only when the title changed after distribution; the comparison uses this title's own id
	 * and its distributed version.
	 */
	private void handleDistributionDifferenceImageClick() {
		if (getInput() == null) {
			return;
		}

		if (getInput().isChangedAfterDistribution()) {
			String version = getInput().getDistributedVersion();
			getView().showDistributedTitleComparison(getInput().getId(), version);
		}
	}

	/**
	 * Navigates to the original title's content view, but only for site titles and only when the
	 * user holds the AssetManagement_View authorization.
	 */
	private void handleTitleTypeImageClick() {
		if (getInput() == null) {
			return;
		}

		if (getInput().isSiteTitle()
				&& ClientAuthorizationManager.isAuthorized(new String[] { "AssetManagement_View" })) {
			History.newItem(CONTENT_VIEW_ANCHOR + getInput().getOriginalId());
		}
	}

	/**
	 * For a non-site title with id 42, the new history token is "Content.Search.Id=42&Tab=Sites".
	 */
	private void handleDistributionStatusImageClick() {
		// open the title in the portal and switch to the sites tab
		if (!getInput().isSiteTitle()) {
			History.newItem(CONTENT_VIEW_ANCHOR + getInput().getId() + "&Tab=Sites");
		}

	}
}
