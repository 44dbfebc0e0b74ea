/*
 * Gives static access to resources of the separate package com.almero.res through a package
 * context that Init creates once and keeps in static fields. getDimension, getDrawable and getText
 * log and return -1 or null before a successful Init, and getColor returns 0. getBitmapImage,
 * getFont and the pixel converters log but carry on. Init also records whether the screen is
 * 480x800 at 160 dpi. The class holds a shared theme type and scratch objects for bitmap decoding
 * and scaling.
 */
package com.almero.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;


/**
 * Static access to resources in the package com.almero.res. The class cannot be instantiated.
 */
public final class RR {

	final private static String LOG_TAG = "RR";
	final private static boolean DEBUG_GROUP = true;

	private final static String PACKAGENAME = "com.almero.res";
	/**
	 * The context passed to Init. getFont loads its typeface from this context's assets, not from
	 * the resource package.
	 */
	private static Context smActivity = null;
	private static Context smResContext = null;
	private static Resources smResources = null;
	/**
	 * Filled by DisplayMetrics.setToDefaults rather than copied from the activity, and read by
	 * Dp2Px and Sp2Px. It stays null until Init runs.
	 */
	private static DisplayMetrics smMetrics = null;
	
	public static final int TYPE_WHITE = 1;
	public static final int TYPE_BLACK = 2;
	public static final int TYPE_BLACK_DIALOG = 3;
	public static final int TYPE_MATERIAL_WHITE = 4;

	// 480x800, 160dpi 디바이스인지 체크
	public static Boolean mIsItDevice = false;

	/**
	 * Global to the process: a SkyWheelDatePickerDialog built with a type argument overwrites it
	 * for every later reader.
	 */
	private static int mThemeType = TYPE_MATERIAL_WHITE;

	static ContextWrapper wrapperContext = null;
	
	static Bitmap bitmap = null;
	static Matrix matrix;
	
	static BitmapFactory.Options options = null;

	public RR() {
		throw new RuntimeException("Don't create instance");
	}

	/**
	 * 
	 * Must Call This !!!
	 * 
	 */
	public static boolean Init(Context activity) {
		boolean initialized = false;

		// Setup runs only while no package context exists, so calls after a success just report
		// the result. After a NameNotFoundException, smResContext stays null and the next call
		// retries.
		if (smResContext == null) {

			wrapperContext = null;

			wrapperContext = new ContextWrapper(activity);
			smActivity = activity;
			
			smMetrics = null;
			smMetrics = new DisplayMetrics();
			smMetrics.setToDefaults();

			int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
			int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
			int density = activity.getResources().getDisplayMetrics().densityDpi;

			// Swaps to portrait so the check below matches in either orientation: a landscape
			// 800x480 becomes 480x800.
			if (heightPixels < widthPixels) {
				int temp = heightPixels;	
				heightPixels = widthPixels;
				widthPixels = temp;
			}

			if (heightPixels == 800 && widthPixels == 480 && density == 160) {
				mIsItDevice = true;

			} else {
				mIsItDevice = false;  
			}
			
			try {
				// Flag 0 loads the other package's resources without its code.
				smResContext = wrapperContext.createPackageContext(PACKAGENAME, 0);
				smResources = smResContext.getResources();
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(LOG_TAG, "can't find " + PACKAGENAME + " : " + e.toString());
				e.printStackTrace();
			}
		
		}
		
		// Returns false when com.almero.res is missing. The getters then log and return -1, null
		// or 0.
		if (smResources != null)
			initialized = true;
		
		return initialized;
	}
	
	public static Context GetResContext()
	{
		return smResContext;
	}
	
	public static int getDimension(int res) {
		
		int getDimension = -1;
		
		if (smResources == null) {
			Log.e(LOG_TAG, "Must call RR.Init() first !");
		} else {
			getDimension = (int) smResources.getDimension(res);
		}
		
		return getDimension;
	}
	
	public static Drawable getDrawable(int res) {
		
		Drawable drawable = null;
		
		if (smResources == null) {
			Log.e(LOG_TAG, "Must call RR.Init() first !");
		} else {
			drawable =  smResources.getDrawable(res);
		}
		
		return drawable;
		
	}

	public static Drawable getDrawableImage(int res) {
		
		return getDrawable(res);
		
	}

	public static Bitmap getBitmapImage(int res) {
		
		if (smResources == null) {
			Log.e(LOG_TAG, "Must call RR.Init() first !");
		}

		// The decoded result goes into the shared static field, so each call replaces the
		// reference the previous call stored.
		bitmap = null;
		try {
			if (options == null) {
				options = new BitmapFactory.Options();
			}

			options.inPurgeable = true;
			// inScaled false decodes at the image's stored pixel size with no density scaling. The
			// same Options object is reused across calls.
			options.inScaled = false;
			bitmap = BitmapFactory.decodeResource(smResources, res, options);
		
		} catch (Exception e) {
			Log.e("RR getBitmapImage()" , e + ", res : "+smResources +", resid : "+ res);
		}
		
		return bitmap;
		
	}

	public static CharSequence getText(int res) {
		
		CharSequence getText = null;
		
		if (smResources == null) {
			Log.e(LOG_TAG, "Must call RR.Init() first !");
		} else {
			getText = smResources.getText(res);
		}

		return getText;

	}
	
	
	public static Typeface getFont() {
        if (smResources == null) {
            Log.e(LOG_TAG, "Must call RR.Init() first !");
        }
        return Typeface.createFromAsset(smActivity.getAssets(), "kwangsu.ttf");
    }
	
	 public static int getColor(int color_res) {
	        int color = 0;
	        // Unlike the other getters, an uninitialized call returns 0 without logging.
	        if (smResources != null)
	        	color = smResources.getColor(color_res);
	        return color;
	    }

	 public static ColorStateList getColorList(int colorlist_res) {

	        ColorStateList list = null;
	        XmlResourceParser parser = null;

	        if (smResources == null) {
	            Log.e(LOG_TAG, "Must call RR.Init() first !");
	        }

	        try {
	            if (smResources != null) {
	                parser  = smResources.getXml(colorlist_res);
	                list = ColorStateList.createFromXml(smResources, parser);
	            }
	        } catch (Exception e) {
	            Log.d(LOG_TAG, "can't load color list : " + e.toString());
	            e.printStackTrace();
	        } finally {
	            // Closed in finally so the parser is released even when createFromXml throws.
	            if (parser != null) {
	                parser.close();
	            }
	        }

	        return list;
	    }

	 public static void setTheme(int themeType) {
		 mThemeType = themeType;
	}

	 public static int getTheme() {
		 return mThemeType;
	}

	public static int Dp2Px(float dip) {
		float fRet = dip;
		if (smResources == null) {
			Log.e(LOG_TAG, "Must call RR.Init() first !");
		}
		// Scaling is skipped when scaledDensity is 0 or 1, and the value is only truncated.
		// Otherwise it multiplies by density and casts down: with density 1.5, 5dp gives 7.5 and
		// returns 7.
		if (((Float.compare(0.0f, smMetrics.scaledDensity) != 0) && Float.compare(1.0f, smMetrics.scaledDensity) != 0)) {
			fRet = (fRet * smMetrics.density);
		}
		return (int)fRet;
	}
	
	public static int Sp2Px(float size) {
		float fRet = size;
		if (smResources == null) {
			Log.e(LOG_TAG, "Must call RR.Init() first !");
		}
		if (((Float.compare(0.0f, smMetrics.scaledDensity) != 0) && (Float.compare(
				1.0f, smMetrics.scaledDensity) != 0))) {
			// Same guard as Dp2Px, but it multiplies by scaledDensity: with scaledDensity 2.0,
			// 14sp returns 28.
			fRet = (fRet * smMetrics.scaledDensity);
		}
		return (int)fRet;
	}
	

	public static Bitmap scaleBitmap(Bitmap sourceBitmap, float dstWidth, float dstHeight) {
		
		// Each axis scales by target size over source size: a 100x50 bitmap sized to 200x25 scales
		// by 2 and 0.5.
		float scalePropertyX = dstWidth / (sourceBitmap.getWidth());
		float scalePropertyY = dstHeight / (sourceBitmap.getHeight());
		
		matrix =null;
		matrix = new Matrix();
		matrix.setScale(scalePropertyX, scalePropertyY);
		
		// Filtering is off, and the matrix stays in the shared static field.
		return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),matrix, false);
		
	}
	
	public static boolean getMMVersion() {
		// Build.VERSION.SDK is the API level as a string, parsed for the comparison. The result is
		// true on M and later.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.M) {
			return true;
		} else {
			return false;
		}
	}
	
}
