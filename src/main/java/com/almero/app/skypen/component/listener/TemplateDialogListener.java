/*
 * Callback interface through which a list position and an id are passed to an implementer.
 */
package com.almero.app.skypen.component.listener;

public interface TemplateDialogListener {
	
	
	public void createTemplate(int listPos,int id);
	
	
}
