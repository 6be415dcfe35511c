/*
 * Shows the events that trigger a rule set as one checkbox per event type, seeded from the rule
 * set's events and read back as a full list. The constructor builds all the boxes first, then sets
 * the boxes whose types the rule set carries, so the other types stay unchecked. getEvents reports
 * every type, checked or not, in the order the boxes were built.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.data.UIEvent;
import com.sysavio.cms.rules.ui.client.data.UIEventType;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The events that run a rule set: one checkbox an event type, checked for the events the rule set
 * has.
 */
public class EventSelectPanel extends VerticalContainer {

	private final I18nRulesConstants myConstants = RulesComponent.getInstance().getConstants();

	/**
	 * LinkedHashMap keeps enum declaration order, so the order of the boxes on screen and the
	 * order returned by getEvents both follow UIEventType.values().
	 */
	private final Map<UIEventType, CheckBoxWidget> boxes = new LinkedHashMap<UIEventType, CheckBoxWidget>();

	public EventSelectPanel(UIRuleSet ruleSet) {
		setStyleName("rules-EventSelectPanel");
		setSpacing(3);
		for (UIEventType type : UIEventType.values()) {
			CheckBoxWidget box = new CheckBoxWidget(getLabel(type));
			boxes.put(type, box);
			add(box);
		}
		// A null rule set or a null event list leaves every box unchecked. If an event is repeated
		// for one type, the box is set twice and the last value wins. An event with a null type
		// finds no box and is skipped.
		if (ruleSet != null && ruleSet.getEvents() != null) {
			for (UIEvent event : ruleSet.getEvents()) {
				CheckBoxWidget box = boxes.get(event.getEventType());
				if (box != null) {
					box.setValue(event.isEnabled());
				}
			}
		}
	}

	/**
	 * Every event type with whether it is chosen.
	 */
	public List<UIEvent> getEvents() {
		List<UIEvent> events = new ArrayList<UIEvent>();
		for (Map.Entry<UIEventType, CheckBoxWidget> entry : boxes.entrySet()) {
			events.add(new UIEvent(entry.getKey(), entry.getValue().getValue()));
		}
		return events;
	}

	private String getLabel(UIEventType type) {
		switch (type) {
		case INGESTED:
			return myConstants.ingest();
		case UICREATED:
			return myConstants.uiCreate();
		case UIUPDATED:
			return myConstants.uiUpdate();
		case SCHEDULE:
			return myConstants.scheduleCheckBox();
		case NORMALIZED:
			return myConstants.normalized();
		case TARGETED:
			return myConstants.targeted();
		case PURGE:
			return myConstants.purge();
		case DELETED:
			return myConstants.delete();
		default:
			return type.name();
		}
	}
}
