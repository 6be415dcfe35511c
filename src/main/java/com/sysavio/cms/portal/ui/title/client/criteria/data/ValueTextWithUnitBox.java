/*
 * Edits a duration-like value such as "90 minutes" as a text box for the number next to a list box
 * of hours, minutes and seconds, laid out in one horizontal panel. setValue splits the incoming
 * string at a space, normalizes the number through the validator and selects the matching unit,
 * while getValue joins both parts back with a space. Every edit in either box fires
 * RHSValueChangeEvent so the owning criteria row learns of it, and committed changes also run
 * validate, which marks bad parts with the "pinkbox" style. The validator must be assigned before
 * buildUI runs, because buildUI reads its tooltip.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;

public class ValueTextWithUnitBox extends SingleValueWidget {
    public static final String HOURS = "hours";
    public static final String MINUTES = "minutes";
    public static final String SECONDS = "seconds";
    public static final String SPACE = " ";

    private HorizontalPanel panel = new HorizontalPanel();
    private ListBoxWidget<UIValueOption> unitBox;
    private TextBox valueBox;
    private IRulesValidator validator;

    /**
     * The validator is stored before buildUI because buildUI calls validator.getToolTip() and
     * would fail on an unset field.
     */
    public ValueTextWithUnitBox(IRulesValidator validator) {
        this.validator = validator;
        buildUI();
    }

    /**
     * setValue runs after this(validator), so both boxes already exist when the string is parsed
     * and validated.
     */
    public ValueTextWithUnitBox(IRulesValidator validator, String value) {
        this(validator);
        setValue(value);
    }

    private void buildUnitBox() {
        unitBox = new ListBoxWidget();
        unitBox.addStyleName("condition-list");

        unitBox.addItem(HOURS, new UIValueOption(HOURS, HOURS));
        unitBox.addItem(MINUTES, new UIValueOption(MINUTES, MINUTES));
        unitBox.addItem(SECONDS, new UIValueOption(SECONDS, SECONDS));
        // Index 0 is "hours", so a fresh widget reports a unit even before setValue picks one.
        unitBox.setSelectedIndex(0);

        // A unit change clears old error marks, revalidates both parts and tells listeners the
        // right-hand value changed.
        unitBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                clearErrorState();
                validate();
                fireEvent(new RHSValueChangeEvent());
            }
        });
    }

    public void buildUI() {
        valueBox = new TextBox();
        String toolTip = validator.getToolTip();
        valueBox.setTitle(toolTip);
        valueBox.addStyleName("small-txt");
        // Each key press only notifies listeners; normalizing and validating wait for the change
        // event, which the box raises when the edit is committed.
        valueBox.addKeyPressHandler(new KeyPressHandler() {
            @Override
            public void onKeyPress(KeyPressEvent event) {
                fireEvent(new RHSValueChangeEvent());
            }
        });

        valueBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // The normalized text is written back with events suppressed (false), so the
                // rewrite does not raise another value-change event from the text box.
                valueBox.setValue(validator.normalize(valueBox.getValue()), false);
                validate();
                fireEvent(new RHSValueChangeEvent());
            }
        });

        buildUnitBox();

        panel.add(valueBox);
        panel.add(unitBox);
        setWidget(panel);
    }

    private String getUnitValue() {
        UIValueOption selectedOption = unitBox.getSelectedItem();
        if (selectedOption != null) {
            return selectedOption.getValue();
        } else {
            return "";
        }
    }

    @Override
    public boolean validate() {
        // Marks from an earlier run are removed first, so a part that has become valid loses its
        // pink style.
        clearErrorState();

        boolean valid = true;

        String value = getValue();
        // The number is checked on the raw text box contents, not on the combined "number unit"
        // string.
        if (value.isEmpty() || !validator.validate(valueBox.getValue())) {
            valueBox.addStyleName("pinkbox");
            valid = false;
        }

        value = getUnitValue();
        // An empty unit means no option was selected; the box is marked and reset to "hours" so
        // later reads carry a unit.
        if (value.isEmpty()) {
            unitBox.addStyleName("pinkbox");
            valid = false;
            unitBox.setSelectedIndex(0);
        }
        return valid;
    }

    private void clearErrorState() {
        valueBox.removeStyleName("pinkbox");
        unitBox.removeStyleName("pinkbox");
    }

    @Override
    public void setValue(String value) {
        // Example: "90 minutes" splits into ["90", "minutes"], "90" is normalized into the text
        // box and the scan selects index 1. With no second part, or one matching no option, the
        // current unit stays selected. A null value fails at trim().
        String[] values = value.trim().split(SPACE);
        valueBox.setValue(validator.normalize(values[0].trim()), false);
        valueBox.setVisible(true);
        if (values.length > 1) {
            for (int i = 0; i < unitBox.getItemCount(); i++) {
                if (unitBox.getItem(i).getValue().equals(values[1])) {
                    unitBox.setSelectedIndex(i);
                    break;
                }
            }
        }

        validate();
    }

    @Override
    public String getValue() {
        // Example: text "90" with "minutes" selected gives "90 minutes".
        return valueBox.getValue() + SPACE + getUnitValue();
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        // Blur handlers are attached only to the text box, so leaving the unit list does not reach
        // them.
        return valueBox.addBlurHandler(handler);
    }

    @Override
    public void setErrorState() {
        // Only the number box is marked here; the unit box keeps its current style.
        valueBox.addStyleName("pinkbox");
    }
}
