package com.almero.app.skypen.component.listener;

public interface AddObjectListener {

	public void addObjectClose();

	/**
	 * Adds an empty text item that the recognised handwriting fills.
	 */
	public void addHWTextItem();
}
