/*
 * Position-based item operations: move an item from one position to another, hide one, or remove
 * one.
 */
package com.talrorel.teacher.common.basewidget.DragGridView;

public interface DragAdapter {
	public void reorderItems(int oldPosition, int newPosition);
	public void setHideItem(int hidePosition);
	public void removeItem(int position);
}
