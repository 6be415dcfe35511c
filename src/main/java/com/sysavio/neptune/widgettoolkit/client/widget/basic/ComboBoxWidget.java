/*
 * Keeps two parallel lists, texts and items, whose indexes must stay aligned; adding, inserting,
 * removing and clearing update both, and selectedIndex shifts with them. The popup ListBox is
 * rebuilt from texts each time it opens, and shown maps each visible row back to its index in
 * those lists, so a click on a filtered row resolves to the right item. A selection counts only
 * while the text box still shows that entry's text exactly.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextBox;

/**
 * A text box with a drop-down list of typed items. The user picks an item or types a text; the
 * list opens from the arrow button, or while typing once the text has the minimum number of
 * characters, and then shows the items whose text starts with what was typed.
 *
 * @param <T> the type of the items
 */
public class ComboBoxWidget<T> extends Composite implements HasSelectionHandlers<T> {

    /**
     * Added to the text box by checkLength when a length rule fails, and removed once both rules
     * pass.
     */
    private static final String INVALID_STYLE = "nwt-ComboBox-invalid";

    private final HorizontalPanel panel = new HorizontalPanel();

    private final TextBox textBox = new TextBox();

    /**
     * Button's String constructor takes HTML, so the entity is rendered as a character rather than
     * shown literally.
     */
    private final Button arrow = new Button("&#9660;");

    /**
     * Auto-hide closes the popup on a click outside it; the text box and arrow are registered as
     * partners in the constructor.
     */
    private final PopupPanel popup = new PopupPanel(true);

    private final ListBox list = new ListBox();

    /**
     * Display text of each entry; every writer stores null names as "", so the prefix filter and
     * equality checks never meet null.
     */
    private final List<String> texts = new ArrayList<String>();

    private final List<T> items = new ArrayList<T>();

    /** indexes of the items that the open list shows, in list order */
    private final List<Integer> shown = new ArrayList<Integer>();

    /**
     * Index into texts and items of the last picked or matched entry, -1 for none; it can go
     * stale, so readers check it through isItemSelected.
     */
    private int selectedIndex = -1;

    /**
     * Typed characters needed before typing opens the filtered list: with the default 4, "abc"
     * opens nothing and "abcd" does.
     */
    private int minChars = 4;

    /**
     * 0 turns the minimum check off, since checkLength needs length < minLength.
     */
    private int minLength = 0;

    private String minLengthText;

    private String maxLengthText;

    /**
     * 0 leaves the list height to its visible item count of 8; a positive value sets a pixel
     * height each time the list opens.
     */
    private int minHeight = 0;

    /**
     * When false the text box is read-only and typing never opens the list; the arrow still does.
     */
    private boolean editable = true;

    public ComboBoxWidget() {
        list.setVisibleItemCount(8);
        popup.setWidget(list);
        // Without these, a click on the arrow would first auto-hide the popup, and the arrow's
        // handler would then find it closed and open it again.
        popup.addAutoHidePartner(textBox.getElement());
        popup.addAutoHidePartner(arrow.getElement());
        panel.add(textBox);
        panel.add(arrow);
        panel.setStylePrimaryName("nwt-ComboBox");
        arrow.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                if (isExpanded()) {
                    collapse();
                } else {
                    // A null prefix lists every entry unfiltered.
                    showList(null);
                }
            }
        });
        list.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                pickFromList();
            }
        });
        textBox.addKeyUpHandler(new KeyUpHandler() {
            public void onKeyUp(KeyUpEvent event) {
                String text = textBox.getText();
                // Each keystroke re-matches the text exactly, so typing an entry's full text
                // selects it and any other text leaves -1.
                selectedIndex = indexOfText(text);
                // With minChars 4 the list opens at the fourth character and is re-filtered on
                // every key after that; shorter text leaves the popup as it was.
                if (editable && text != null && text.length() >= minChars) {
                    showList(text);
                }
            }
        });
        textBox.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                // The change event comes when the box loses focus after an edit, so the length
                // check runs then rather than on each key.
                selectedIndex = indexOfText(textBox.getText());
                checkLength();
            }
        });
        initWidget(panel);
    }

    private void showList(String prefix) {
        list.clear();
        shown.clear();
        for (int i = 0; i < texts.size(); i++) {
            // Case-insensitive prefix match: prefix "ab" shows "Abc" and "abd" but not "cab".
            if (prefix == null || texts.get(i).toLowerCase().startsWith(prefix.toLowerCase())) {
                list.addItem(texts.get(i));
                shown.add(Integer.valueOf(i));
            }
        }
        // With no match the popup closes rather than showing an empty list.
        if (shown.isEmpty()) {
            popup.hide();
            return;
        }
        // The list spans the text box plus the arrow, at least 50 px: widths 120 and 20 give
        // 140px, while a combo not yet laid out (0 + 0) gives 50px.
        list.setWidth(Math.max(textBox.getOffsetWidth() + arrow.getOffsetWidth(), 50) + "px");
        if (minHeight > 0) {
            list.setHeight(minHeight + "px");
        }
        popup.showRelativeTo(textBox);
    }

    private void pickFromList() {
        int index = list.getSelectedIndex();
        // Also guards a click on the list that leaves no row selected (-1).
        if (index < 0 || index >= shown.size()) {
            return;
        }
        // Popup rows differ from item indexes once filtered: with prefix "b" over a, b, bc, row 1
        // is item 2.
        int itemIndex = shown.get(index).intValue();
        popup.hide();
        setSelectedIndex(itemIndex);
        // Fired after the text is set, so a handler reading getText sees the picked entry's text.
        SelectionEvent.fire(this, items.get(itemIndex));
    }

    private int indexOfText(String text) {
        // Exact, case-sensitive match; duplicate texts always resolve to the earliest entry.
        return texts.indexOf(text);
    }

    private void checkLength() {
        String text = textBox.getText();
        int length = (text == null) ? 0 : text.length();
        // Empty text passes the minimum check, so a blank field is never flagged as too short:
        // minLength 3 flags "ab" but not "".
        if (length > 0 && length < minLength) {
            textBox.addStyleName(INVALID_STYLE);
            textBox.setTitle(minLengthText);
        } else if (textBox.getMaxLength() > 0 && length > textBox.getMaxLength()) {
            textBox.addStyleName(INVALID_STYLE);
            textBox.setTitle(maxLengthText);
        } else {
            textBox.removeStyleName(INVALID_STYLE);
        }
    }

    public HandlerRegistration addSelectionHandler(SelectionHandler<T> handler) {
        return addHandler(handler, SelectionEvent.getType());
    }

    public HandlerRegistration addChangeHandler(ChangeHandler handler) {
        return textBox.addChangeHandler(handler);
    }

    public String getText() {
        return textBox.getText();
    }

    public void setText(String text) {
        textBox.setText(text);
        // Keeps the selection in step with the new text by the same exact match typing uses.
        selectedIndex = indexOfText(text);
    }

    public void clearText() {
        setText("");
    }

    public boolean isItemSelected() {
        // After setItemText changes the selected entry's text, the entry stops counting as
        // selected until the box shows the new text.
        return selectedIndex >= 0 && selectedIndex < texts.size() && texts.get(selectedIndex).equals(textBox.getText());
    }

    public T getSelectedItem() {
        return isItemSelected() ? items.get(selectedIndex) : null;
    }

    public void setSelectedItem(T item) {
        // An item missing from the list gives -1, which clears the selection but leaves the text
        // as it is.
        setSelectedIndex(getIndex(item));
    }

    public int getSelectedIndex() {
        return isItemSelected() ? selectedIndex : -1;
    }

    public void setSelectedIndex(int index) {
        // Out-of-range indexes, -1 included, clear the selection without touching the text.
        if (index >= 0 && index < texts.size()) {
            selectedIndex = index;
            textBox.setText(texts.get(index));
        } else {
            selectedIndex = -1;
        }
    }

    public int getIndex(T item) {
        for (int i = 0; i < items.size(); i++) {
            T candidate = items.get(i);
            // Null-tolerant equality: a null item matches the first null entry.
            if (candidate == null ? item == null : candidate.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public void addItem(String itemName, T item) {
        texts.add(itemName == null ? "" : itemName);
        items.add(item);
    }

    public void insertItem(String itemName, T item, int index) {
        // An out-of-range index appends instead of throwing: index 9 in a three-entry list inserts
        // at 3.
        if (index < 0 || index > items.size()) {
            index = items.size();
        }
        texts.add(index, itemName == null ? "" : itemName);
        items.add(index, item);
        // An insert at or before the selected entry shifts it so it still names the same item:
        // selected 2, insert at 1, becomes 3.
        if (selectedIndex >= index) {
            selectedIndex++;
        }
    }

    public void setItem(String itemName, T item, int index) {
        // selectedIndex is not adjusted, so replacing the selected entry's text unselects it until
        // the box shows the new text.
        texts.set(index, itemName == null ? "" : itemName);
        items.set(index, item);
    }

    public void setItem(int index, T item) {
        // Replaces only the item and keeps the entry's text, so a selection of that entry stays
        // valid.
        items.set(index, item);
    }

    public void removeItem(T item) {
        int index = getIndex(item);
        if (index >= 0) {
            removeItemAtIndex(index);
        }
    }

    public void removeItemAtIndex(int index) {
        // An index out of range throws here, before either list changes, so the lists stay
        // aligned.
        texts.remove(index);
        items.remove(index);
        // Removing the selected entry clears the selection; removing an earlier one shifts it
        // down: selected 3, remove 1, becomes 2.
        if (selectedIndex == index) {
            selectedIndex = -1;
        } else if (selectedIndex > index) {
            selectedIndex--;
        }
    }

    /**
     * Leaves the text box and any open popup as they are.
     */
    public void clear() {
        texts.clear();
        items.clear();
        selectedIndex = -1;
    }

    public int getItemCount() {
        return items.size();
    }

    public String getItemText(int index) {
        return texts.get(index);
    }

    public void setItemText(int index, String text) {
        texts.set(index, text == null ? "" : text);
    }

    public T getItem(int index) {
        return items.get(index);
    }

    public void expand() {
        showList(null);
    }

    public void collapse() {
        popup.hide();
    }

    public boolean isExpanded() {
        return popup.isShowing();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        textBox.setReadOnly(!editable);
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setMinChars(int minChars) {
        this.minChars = minChars;
    }

    /**
     * @return the start of the selection and its length
     */
    public int[] getCaretPosition() {
        return new int[] { textBox.getCursorPos(), textBox.getSelectionLength() };
    }

    public void setCaretPosition(int caretStart, int numToSelect) {
        textBox.setSelectionRange(caretStart, numToSelect);
    }

    public void insertAtCaret(String text) {
        String value = textBox.getText();
        int start = textBox.getCursorPos();
        // Replaces the selected range, or inserts at the cursor when nothing is selected: "abcd"
        // with "bc" selected and "X" inserted gives "aXd", with the cursor after X.
        int end = start + textBox.getSelectionLength();
        textBox.setText(value.substring(0, start) + text + value.substring(end));
        textBox.setCursorPos(start + text.length());
        // Re-matches so an insert that completes an entry's text selects it.
        selectedIndex = indexOfText(textBox.getText());
    }

    public void selectText() {
        textBox.selectAll();
    }

    public void selectText(int start, int end) {
        // Converts the end index to a length: selectText(2, 5) selects three characters.
        textBox.setSelectionRange(start, end - start);
    }

    public void setMaxLength(int maxLength) {
        textBox.setMaxLength(maxLength);
    }

    public void setMaxLengthText(String maxLengthText) {
        this.maxLengthText = maxLengthText;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setMinLengthText(String minLengthText) {
        this.minLengthText = minLengthText;
    }

    public int getHeight() {
        // Measures the whole composite, while setHeight sizes only the text box.
        return getOffsetHeight();
    }

    public void setHeight(int height) {
        textBox.setHeight(height + "px");
    }

    public int getWidth() {
        return getOffsetWidth();
    }

    public void setWidth(int width) {
        // Sizes only the text box; the popup list takes its width from the text box and arrow when
        // it opens.
        textBox.setWidth(width + "px");
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void addClass(String cls) {
        textBox.addStyleName(cls);
    }

    public void removeClass(String cls) {
        textBox.removeStyleName(cls);
    }

    public void setListClass(String listClass) {
        list.setStyleName(listClass);
    }

    public boolean isEnabled() {
        return textBox.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        textBox.setEnabled(enabled);
        arrow.setEnabled(enabled);
        // Disabling also hides an open list so it cannot be picked from.
        if (!enabled) {
            collapse();
        }
    }

    public String getName() {
        return textBox.getName();
    }

    public void setName(String name) {
        textBox.setName(name);
    }

    public int getTabIndex() {
        return textBox.getTabIndex();
    }

    public void setTabIndex(int index) {
        textBox.setTabIndex(index);
    }

    public void focus() {
        textBox.setFocus(true);
    }

    @Override
    public String getTitle() {
        return textBox.getTitle();
    }

    @Override
    public void setTitle(String title) {
        textBox.setTitle(title);
    }
}
