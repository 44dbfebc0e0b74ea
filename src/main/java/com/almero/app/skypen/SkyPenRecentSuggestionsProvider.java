/*
 * Stores recent search queries for search suggestions, registered under the package name plus
 * ".SkyPenRecentSuggestionsProvider" as authority, in query-only mode.
 */
package com.almero.app.skypen;

import android.content.SearchRecentSuggestionsProvider;

public class SkyPenRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
	public final static int MODE = DATABASE_MODE_QUERIES;
	
	public boolean onCreate(){
		setupSuggestions(getContext().getPackageName() + ".SkyPenRecentSuggestionsProvider", MODE);
		return super.onCreate();
	}	
}
