/*
 * Edits several right-hand values, one row per value. Each row holds an editor built by
 * RHSWidgetFactory for this field and operator, plus a "-" button. The editors list and the rows
 * panel stay in step, because addRow appends to both and each remove handler takes from both.
 * getValues gathers the non-blank values in row order, and validate checks every editor.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * Right-hand side for operators that take several values (such as "in"): one editor per value,
 * each with a button that removes it, and a button that adds one. It always keeps at least one
 * editor.
 */
public class ValueList extends RHSValueWidget {

    private final IFieldTreeObject treeObject;

    private final BaseOperator operator;

    private final VerticalPanel rows = new VerticalPanel();

    private final List<SingleValueWidget> editors = new ArrayList<SingleValueWidget>();

    public ValueList(IFieldTreeObject treeObject, BaseOperator operator, List<String> values) {
        this.treeObject = treeObject;
        this.operator = operator;
        add(rows);
        Button addButton = new Button("+");
        addButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                addRow(null);
            }
        });
        add(addButton);
        if (values != null) {
            for (String value : values) {
                addRow(value);
            }
        }
        // A null or empty values list still gets one blank row to type into.
        if (editors.isEmpty()) {
            addRow(null);
        }
    }

    private void addRow(String value) {
        // New rows from the "+" button pass null, so the editor starts blank.
        final SingleValueWidget editor = RHSWidgetFactory.getRHSWidget(treeObject, operator, value);
        final HorizontalPanel row = new HorizontalPanel();
        row.add(editor);
        Button removeButton = new Button("-");
        removeButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The handler holds its own editor and row, so it removes exactly this row
                // wherever the row now sits. The last remaining row is never removed.
                if (editors.size() > 1) {
                    editors.remove(editor);
                    rows.remove(row);
                }
            }
        });
        row.add(removeButton);
        editors.add(editor);
        rows.add(row);
    }

    /**
     * The values entered, blank editors left out.
     */
    @Override
    public List<String> getValues() {
        List<String> values = new ArrayList<String>();
        for (SingleValueWidget editor : editors) {
            String value = editor.getValue();
            // The trim is only for the blank test, and the stored value is left untrimmed. For
            // example, " " is skipped, while " a " is returned as " a ".
            if (value != null && !value.trim().isEmpty()) {
                values.add(value);
            }
        }
        return values;
    }

    @Override
    public boolean validate() {
        boolean valid = true;
        for (SingleValueWidget editor : editors) {
            // The editor is validated before the && so that every editor runs and updates its
            // error style. Short-circuiting would skip the editors after the first invalid one.
            valid = editor.validate() && valid;
        }
        return valid;
    }

    /**
     * Replaces the editors by one per comma-separated value.
     */
    @Override
    public void setValues(String values) {
        // Both are cleared together so that the editors list and the rows panel stay in step.
        editors.clear();
        rows.clear();
        // For example, "a, b,c" becomes the three rows "a", "b" and "c". An empty string gives one
        // row holding "".
        for (String value : values.split(",")) {
            addRow(value.trim());
        }
    }
}
