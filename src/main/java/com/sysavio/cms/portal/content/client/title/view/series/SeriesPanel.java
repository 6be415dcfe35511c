/*
 * Attaches an episode to a series of its partner and an optional season, or detaches it. refresh
 * fills the series list from the info's lookup and selects the associated series. fillSeasons then
 * lists the seasons of whichever series is selected, and it runs again whenever the series
 * changes. The buttons pass the chosen ids to the tab, which reports back through
 * refreshAssociateMessage and refreshDisassociateMessage.
 */
package com.sysavio.cms.portal.content.client.title.view.series;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.title.model.series.UISeasonInfo;
import com.sysavio.cms.portal.content.client.title.model.series.UISeriesInfo;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;

import java.util.List;
import java.util.Map;

/**
 * Content of the series tab of an episode: the series and season the episode belongs to, chosen
 * among the series of the episode's partner, with buttons to associate the episode with them or
 * to dissociate it.
 */
public class SeriesPanel extends Composite {

	private static final String STYLE_NAME = "content-SeriesPanel";
	private static final String STYLE_MESSAGE = "content-SeriesPanel-message";
	private static final String STYLE_ERROR = "content-SeriesPanel-error";

	private final TitleSeriesTab tab;
	private final TitleViewMessages messages;
	private final ListBox seriesBox = new ListBox();
	private final ListBox seasonBox = new ListBox();
	private final Button associateButton;
	private final Button disassociateButton;
	private final Label messageLabel = new Label();
	/**
	 * Info from the last refresh; while it is null, the season list holds only the blank entry and
	 * the dissociate click does nothing.
	 */
	private UISeriesInfo seriesInfo;

	public SeriesPanel(TitleSeriesTab tab) {
		this.tab = tab;
		this.messages = tab.getViewMessages();

		FlexTable form = new FlexTable();
		form.setText(0, 0, messages.seriesLabelName());
		form.setWidget(0, 1, seriesBox);
		form.setText(1, 0, messages.seasonLabelName());
		form.setWidget(1, 1, seasonBox);
		seriesBox.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				// Passing null leaves no season chosen after the user switches series.
				fillSeasons(null);
			}
		});

		associateButton = new Button(messages.associateButtonText(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				associate();
			}
		});
		disassociateButton = new Button(messages.disassociateButtonText(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (seriesInfo != null) {
					SeriesPanel.this.tab.disasscociateEpisodeFromSeries(seriesInfo.getSeriesTitleId());
				}
			}
		});
		// Associate depends only on the modify permission; dissociate starts disabled and is
		// enabled in refresh.
		boolean canModify = ClientAuthorizationManager.isAuthorized(new String[] { "AssetManagement_Modify" });
		associateButton.setEnabled(canModify);
		disassociateButton.setEnabled(false);
		HorizontalPanel buttons = new HorizontalPanel();
		buttons.add(associateButton);
		buttons.add(disassociateButton);

		VerticalPanel main = new VerticalPanel();
		main.setStyleName(STYLE_NAME);
		messageLabel.setVisible(false);
		main.add(messageLabel);
		main.add(form);
		main.add(buttons);
		initWidget(main);
	}

	/**
	 * Shows the series of the partner, with the episode's series and season selected.
	 */
	public void refresh(UISeriesInfo info) {
		this.seriesInfo = info;
		messageLabel.setVisible(false);
		seriesBox.clear();
		// The leading blank entry stands for no series; getSelectedSeries turns it into null.
		seriesBox.addItem("", "");
		for (Map.Entry<String, Long> series : info.getSeriesAssetIdLookup().entrySet()) {
			seriesBox.addItem(series.getKey(), String.valueOf(series.getValue()));
			// Example: with a lookup of "Drama" to 42 and an associated series doc id of 42, the
			// item just added at index 1 is selected.
			if (series.getValue().equals(info.getAssociatedSeriesDocId())) {
				seriesBox.setSelectedIndex(seriesBox.getItemCount() - 1);
			}
		}
		// Runs after the series is selected, so the seasons are those of the associated series,
		// with the associated season chosen.
		fillSeasons(info.getAssociatedSeasonAssetId());
		boolean canModify = ClientAuthorizationManager.isAuthorized(new String[] { "AssetManagement_Modify" });
		// Dissociate needs both the modify permission and a series title id in the info.
		disassociateButton.setEnabled(canModify && info.getSeriesTitleId() != null);
	}

	private void fillSeasons(Long selectedSeason) {
		seasonBox.clear();
		seasonBox.addItem("", "");
		Long seriesId = getSelectedSeries();
		// With no series chosen, or before the first refresh, only the blank season is offered.
		if (seriesId == null || seriesInfo == null) {
			return;
		}
		// Seasons are looked up by series id; a series with no entry offers only the blank season.
		List<UISeasonInfo> seasons = seriesInfo.getSeasonsLookUp().get(seriesId);
		if (seasons == null) {
			return;
		}
		for (UISeasonInfo season : seasons) {
			seasonBox.addItem(season.getFieldValue(), String.valueOf(season.getAssetId()));
			// A null selectedSeason, as passed on a series change, selects no season here.
			if (season.getAssetId().equals(selectedSeason)) {
				seasonBox.setSelectedIndex(seasonBox.getItemCount() - 1);
			}
		}
	}

	private Long getSelectedSeries() {
		int index = seriesBox.getSelectedIndex();
		String value = index >= 0 ? seriesBox.getValue(index) : "";
		// Example: the value "42" gives 42L; the blank entry, or no selection at all, gives null.
		return value.isEmpty() ? null : Long.valueOf(value);
	}

	private void associate() {
		Long seriesId = getSelectedSeries();
		// A series is required, but a season is not: a blank season is sent as null.
		if (seriesId == null) {
			showMessage(messages.selectSeriesNameMessage(), true);
			return;
		}
		int index = seasonBox.getSelectedIndex();
		String season = index >= 0 ? seasonBox.getValue(index) : "";
		tab.asscociateEpisodeToSeries(seriesId, season.isEmpty() ? null : Long.valueOf(season));
	}

	/**
	 * On error this shows nothing.
	 */
	public void refreshAssociateMessage(boolean isError) {
		if (!isError) {
			showMessage(messages.associateSuccessfulMessage(), false);
		}
	}

	/**
	 * Tells that the episode was dissociated from the series title with the given id
	 */
	public void refreshDisassociateMessage(boolean isError, Long assocSeriesTitleId) {
		if (!isError) {
			showMessage(messages.disassociateSuccessfulMessage(), false);
		}
	}

	/**
	 * Errors and plain messages share one label; only the style name tells them apart.
	 */
	private void showMessage(String message, boolean error) {
		messageLabel.setText(message);
		messageLabel.setStyleName(error ? STYLE_ERROR : STYLE_MESSAGE);
		messageLabel.setVisible(true);
	}
}
