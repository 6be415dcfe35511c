package com.sysavio.cms.rules.ui.client.common.rulelisting;

/**
 * The drop controller calls this after a drag-drop reorders rows.
 */
public interface MoveCallback {

    /**
     * Execute this callback when the drag drop actually moves
     * things.
     *
     * @param currentIndex the old index of the item moved.
     * @param newIndex the new index of the item moved.
     */
    public void move( int currentIndex, int newIndex );
}
