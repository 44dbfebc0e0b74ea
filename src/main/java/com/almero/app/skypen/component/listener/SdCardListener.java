package com.almero.app.skypen.component.listener;

public interface SdCardListener {

	/**
	 * Receives the action of the storage broadcast (mounted, unmounted, ...).
	 */
	public void isSdCardAction(String nowAction);
}
