/*
 * Edits one right-hand value in one of three forms. It is a plain TextBox, a SuggestBox offering
 * the suggested values when other values are allowed, or a ListBox of the suggestions when they
 * are not. In the suggest form, textBox points at the SuggestBox's inner box, so the text paths
 * work the same for both text forms. Whether listBox is null decides the behaviour of getValue,
 * setValue, validate and addBlurHandler. Key-up, change and selection handlers all go through
 * valueChanged.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.MultiWordSuggestOracle;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle.Suggestion;
import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.Collection;

/**
 * Right-hand value typed as text and checked by a validator. With suggested values the user picks
 * one from a list, or, when other values are allowed, types with the suggested values offered as
 * completions. Every change is validated and then announced with an RHSValueChangeEvent.
 */
public class ValueTextBox extends SingleValueWidget {

    private static final String ERROR_STYLE = "pinkbox";

    private final IRulesValidator validator;

    /**
     * This field is null in the list form.
     */
    private TextBox textBox;

    /**
     * This field is null in both text forms.
     */
    private ListBox listBox;

    public ValueTextBox(IRulesValidator validator) {
        this.validator = validator;
        textBox = new TextBox();
        textBox.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                valueChanged();
            }
        });
        textBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                valueChanged();
            }
        });
        textBox.setTitle(validator.getToolTip());
        setWidget(textBox);
    }

    public ValueTextBox(IRulesValidator validator, String value) {
        this(validator);
        setValue(value);
    }

    /**
     * @param useOther whether a value other than the suggested ones may be typed
     */
    public ValueTextBox(IRulesValidator validator, Collection<UIValueOption> suggestedValues, boolean useOther) {
        // This constructor does not chain to the one-argument constructor, so it assigns validator
        // and builds its own widgets.
        this.validator = validator;
        if (useOther) {
            MultiWordSuggestOracle oracle = new MultiWordSuggestOracle();
            for (UIValueOption option : suggestedValues) {
                oracle.add(option.getValue());
            }
            SuggestBox suggestBox = new SuggestBox(oracle);
            // SuggestBox(oracle) builds its own TextBox. Keeping that TextBox lets getValue,
            // setValue and validate read the text directly.
            textBox = (TextBox) suggestBox.getValueBox();
            textBox.addKeyUpHandler(new KeyUpHandler() {
                @Override
                public void onKeyUp(KeyUpEvent event) {
                    valueChanged();
                }
            });
            suggestBox.addSelectionHandler(new SelectionHandler<Suggestion>() {
                @Override
                public void onSelection(SelectionEvent<Suggestion> event) {
                    valueChanged();
                }
            });
            textBox.setTitle(validator.getToolTip());
            // The SuggestBox wrapper is the displayed widget, so the error style goes on the
            // wrapper and not on the inner box.
            setWidget(suggestBox);
        } else {
            listBox = new ListBox();
            for (UIValueOption option : suggestedValues) {
                // The list shows each option's name but stores its value, and getValue returns
                // that value.
                listBox.addItem(option.getName(), option.getValue());
            }
            listBox.addChangeHandler(new ChangeHandler() {
                @Override
                public void onChange(ChangeEvent event) {
                    valueChanged();
                }
            });
            setWidget(listBox);
        }
    }

    public ValueTextBox(IRulesValidator validator, Collection<UIValueOption> suggestedValues, boolean useOther, String value) {
        this(validator, suggestedValues, useOther);
        setValue(value);
    }

    private void valueChanged() {
        validate();
        // The order matters. Validation runs first so that listeners see the error style already
        // updated.
        fireEvent(new RHSValueChangeEvent());
    }

    /**
     * The typed text as the validator normalizes it, or the value of the chosen suggestion.
     */
    @Override
    public String getValue() {
        if (listBox != null) {
            int index = listBox.getSelectedIndex();
            // A selected index of -1 means nothing is selected, and it yields "" instead of a call
            // to getValue(-1).
            return index < 0 ? "" : listBox.getValue(index);
        }
        return validator.normalize(textBox.getValue());
    }

    /**
     * In a list, a value that is none of the suggestions leaves nothing selected.
     */
    @Override
    public void setValue(String value) {
        if (listBox != null) {
            // Clearing the selection first means a value that matches no item leaves nothing
            // selected. The match is case-sensitive, unlike the one in ValueBooleanBox.
            listBox.setSelectedIndex(-1);
            for (int i = 0; i < listBox.getItemCount(); i++) {
                if (listBox.getValue(i).equals(value)) {
                    listBox.setSelectedIndex(i);
                }
            }
        } else {
            // The value is stored exactly as given, and normalization happens only when getValue
            // reads it.
            textBox.setValue(value);
        }
    }

    @Override
    public boolean validate() {
        // The list form is valid whenever something is selected. In the text forms, the raw text
        // goes to the validator, so with LongValidator or TimeValidator an empty box counts as
        // valid.
        boolean valid = listBox != null ? listBox.getSelectedIndex() >= 0 : validator.validate(textBox.getValue());
        if (valid) {
            // getWidget is the TextBox, SuggestBox or ListBox set in the constructor.
            getWidget().removeStyleName(ERROR_STYLE);
        } else {
            setErrorState();
        }
        return valid;
    }

    @Override
    public void setErrorState() {
        getWidget().addStyleName(ERROR_STYLE);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        // The handler is attached to whichever focusable control is in use, which in the suggest
        // form is the inner TextBox.
        return listBox != null ? listBox.addBlurHandler(handler) : textBox.addBlurHandler(handler);
    }
}
