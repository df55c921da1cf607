package com.talrorel.teacher.talrorel.common.basewidget.DragGridView;

/**
 * Callback set a dragging grid uses to move, hide and remove items by position.
 */
public interface DragGridBaseAdapter {
	public void reorderItems(int oldPosition, int newPosition);
	public void setHideItem(int hidePosition);
	public void removeItem(int position);
}
