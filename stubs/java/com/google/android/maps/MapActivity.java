/*
 * Stand-in for com.google.android.maps.MapActivity of Google's Maps v1 add-on, which can't be
 * had: an Activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
