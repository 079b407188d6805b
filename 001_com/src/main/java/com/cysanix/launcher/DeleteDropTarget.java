package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The delete target of the drop bar: the remove target's look and work under its own id; the
 * drag sources tell a drop on it from a drop elsewhere.
 */
public class DeleteDropTarget extends RemoveDropTarget {
	public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DeleteDropTarget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
}
