package com.almero.app.skypen.component;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts note folders only: folders named by Util.createNewFolderName (the time in digits) or
 * preloaded "default..." notes. Hidden folders (.template, .flashicon, .folder_cover), work
 * folders such as temp or ziptemp, and plain files are left out, since the sync deletes an
 * accepted folder that holds no note data.
 */
public class FileNameFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		if (!new File(dir, name).isDirectory()) {
			return false;
		}
		return name.matches("[0-9]+") || name.startsWith("default");
	}
}
