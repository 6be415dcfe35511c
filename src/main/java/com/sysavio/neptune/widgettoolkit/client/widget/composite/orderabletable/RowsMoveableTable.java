package com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

/**
 * An orderable table whose rows may also be moved by typing their new position (from 1) in a
 * box at the end of the row, which the move column shows.
 */
public class RowsMoveableTable extends OrderableTable {

    /**
     * Told of every position that the user types, and whether it is wrong.
     */
    public interface OrderTextValidationHandler {
        void onValidateError(String input, boolean isError);
    }

    private static final String MOVE_COLUMN = "nwt-move";

    private OrderTextValidationHandler orderTextValidationHandler;

    private boolean moveColumnAdded = false;

    public RowsMoveableTable(String idColumnName, boolean reorderable, boolean hasCheckBox) {
        super(idColumnName, reorderable, hasCheckBox, 0);
    }

    public void setOrderTextValidationHandler(OrderTextValidationHandler handler) {
        this.orderTextValidationHandler = handler;
    }

    /**
     * Shows the position box of a row.
     *
     * @param tableRow the row, counting the header row
     */
    public void showMoveColumn(int tableRow) {
        if (!moveColumnAdded) {
            addColumn("", MOVE_COLUMN);
            moveColumnAdded = true;
        }
        final TextBox box = new TextBox();
        box.setVisibleLength(3);
        box.addStyleName("nwt-RowsMoveableTable-order");
        box.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                int row = rowOfBox(box);
                Boolean valid = validateOrderAttrStatus(row);
                if (Boolean.TRUE.equals(valid)) {
                    int target = Integer.parseInt(box.getText().trim()) - 1;
                    box.setText("");
                    moveRow(row - HEADER_ROW - 1, target);
                }
            }
        });
        addItem(tableRow - HEADER_ROW - 1, MOVE_COLUMN, box, "nwt-TableColumnPanel-dataCell-text");
    }

    /**
     * Hides the position boxes.
     */
    public void hideMoveColumns() {
        if (!moveColumnAdded) {
            return;
        }
        for (int row = HEADER_ROW + 1; row < table.getRowCount(); row++) {
            Widget widget = getWidget(row, MOVE_COLUMN);
            if (widget != null) {
                widget.removeFromParent();
            }
        }
        int column = table.getCellCount(HEADER_ROW) - 1;
        table.setText(HEADER_ROW, column, "");
    }

    /**
     * @param tableRow the row, counting the header row
     * @return null for an empty position box, true for a position within the table, false (after
     *         telling the validation handler) otherwise
     */
    public Boolean validateOrderAttrStatus(int tableRow) {
        Widget widget = getWidget(tableRow, MOVE_COLUMN);
        if (!(widget instanceof TextBox)) {
            return null;
        }
        String input = ((TextBox) widget).getText().trim();
        if (input.length() == 0) {
            return null;
        }
        boolean valid;
        try {
            int position = Integer.parseInt(input);
            valid = position >= 1 && position <= getRowCount();
        } catch (NumberFormatException e) {
            valid = false;
        }
        if (orderTextValidationHandler != null) {
            orderTextValidationHandler.onValidateError(input, !valid);
        }
        return Boolean.valueOf(valid);
    }

    private int rowOfBox(TextBox box) {
        for (int row = HEADER_ROW + 1; row < table.getRowCount(); row++) {
            if (getWidget(row, MOVE_COLUMN) == box) {
                return row;
            }
        }
        return -1;
    }
}
