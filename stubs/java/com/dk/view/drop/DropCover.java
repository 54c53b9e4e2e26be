package com.dk.view.drop;

/**
 * Small working replacement for the drag-to-dismiss badge library (com.dk.view.drop, not
 * served): holds the listener told when a badge was dragged away.
 */
public class DropCover {

	public interface OnDragCompeteListener {
		void onDrag();
	}
}
