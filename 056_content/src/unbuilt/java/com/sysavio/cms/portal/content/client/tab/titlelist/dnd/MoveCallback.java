package com.sysavio.cms.portal.content.client.tab.titlelist.dnd;

/** Callback interface for a move operation. */
public interface MoveCallback {

    /** Called when a move operation performed.
     * @param draggedRow The row that is moved
     * @param droppedRow The target row
     */
    void move(int draggedRow, int droppedRow);
}
