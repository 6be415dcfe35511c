package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.ListBox;

/**
 * A list box whose entries each carry a typed item beside their text.
 *
 * @param <T> the type of the items
 */
public class ListBoxWidget<T> extends Composite implements HasChangeHandlers, Focusable {

    private final ListBox listBox;

    private final List<T> items = new ArrayList<T>();

    public ListBoxWidget() {
        this(false);
    }

    public ListBoxWidget(boolean multipleSelect) {
        listBox = new ListBox();
        listBox.setMultipleSelect(multipleSelect);
        initWidget(listBox);
    }

    /**
     * Adds an entry whose item is its text.
     */
    @SuppressWarnings("unchecked")
    public void addItem(String itemText) {
        addItem(itemText, (T) itemText);
    }

    public void addItem(String itemText, T item) {
        listBox.addItem(itemText);
        items.add(item);
    }

    public void insertItem(String itemText, T item, int index) {
        if (index < 0 || index > items.size()) {
            index = items.size();
        }
        listBox.insertItem(itemText, index);
        items.add(index, item);
    }

    public void setItem(String itemText, T item, int index) {
        listBox.setItemText(index, itemText);
        items.set(index, item);
    }

    public void removeItem(int index) {
        listBox.removeItem(index);
        items.remove(index);
    }

    /**
     * Removes the first entry whose item equals the given one; does nothing if the list lacks it.
     */
    public void removeItem(T item) {
        int index = getIndex(item);
        if (index >= 0) {
            removeItem(index);
        }
    }

    public void clear() {
        listBox.clear();
        items.clear();
    }

    public int getItemCount() {
        return items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }

    public String getItemText(int index) {
        return listBox.getItemText(index);
    }

    public void setItemText(int index, String text) {
        listBox.setItemText(index, text);
    }

    /**
     * @return a copy of the items, in their order
     */
    public List<T> getAllItems() {
        return new ArrayList<T>(items);
    }

    /**
     * @return the index of the first entry whose item equals the given one, else -1
     */
    public int getIndex(T item) {
        for (int i = 0; i < items.size(); i++) {
            T candidate = items.get(i);
            if (candidate == null ? item == null : candidate.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the item of the selected entry, null when none is selected
     */
    public T getSelectedItem() {
        int index = listBox.getSelectedIndex();
        return (index < 0) ? null : items.get(index);
    }

    /**
     * Selects the entry of the item; selects none if the list lacks the item.
     */
    public void setSelectedItem(T item) {
        listBox.setSelectedIndex(getIndex(item));
    }

    public int getSelectedIndex() {
        return listBox.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        listBox.setSelectedIndex(index);
    }

    public boolean isItemSelected(int index) {
        return listBox.isItemSelected(index);
    }

    public void setItemSelected(int index, boolean selected) {
        listBox.setItemSelected(index, selected);
    }

    public boolean isMultipleSelect() {
        return listBox.isMultipleSelect();
    }

    public void setVisibleItemCount(int count) {
        listBox.setVisibleItemCount(count);
    }

    public boolean isEnabled() {
        return listBox.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        listBox.setEnabled(enabled);
    }

    public String getName() {
        return listBox.getName();
    }

    public void setName(String name) {
        listBox.setName(name);
    }

    public HandlerRegistration addChangeHandler(ChangeHandler handler) {
        return listBox.addChangeHandler(handler);
    }

    public int getTabIndex() {
        return listBox.getTabIndex();
    }

    public void setTabIndex(int index) {
        listBox.setTabIndex(index);
    }

    public void setAccessKey(char key) {
        listBox.setAccessKey(key);
    }

    public void setFocus(boolean focused) {
        listBox.setFocus(focused);
    }
}
