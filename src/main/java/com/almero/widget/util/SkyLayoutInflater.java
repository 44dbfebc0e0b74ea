package com.almero.widget.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;

/**
 * Inflates layouts read from another package's resources (com.almero.res). Views named with a
 * package (com.almero.widget.*) are made through this library's class loader, which the resource
 * package, holding no code, cannot give.
 */
public class SkyLayoutInflater {

	private static LayoutInflater smInflater = null;

	/**
	 * resContext is the context of the package the layouts come from.
	 */
	public static void init(Context resContext) {
		smInflater = LayoutInflater.from(resContext).cloneInContext(resContext);
		smInflater.setFactory2(new LayoutInflater.Factory2() {
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
				return onCreateView(name, context, attrs);
			}

			public View onCreateView(String name, Context context, AttributeSet attrs) {
				// Framework views have no package in their name and are left to the inflater.
				if (name.indexOf('.') < 0)
					return null;

				try {
					return (View) SkyLayoutInflater.class.getClassLoader().loadClass(name)
							.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
				} catch (Exception e) {
					throw new IllegalStateException("can't create " + name, e);
				}
			}
		});
	}

	public static View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
		return smInflater.inflate(parser, root, attachToRoot);
	}
}
