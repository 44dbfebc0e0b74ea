/*
 * Lets the user pick a place on a Google map, then returns a snapshot of it and its coordinates to
 * the caller. On the first window focus it checks for mobile or Wi-Fi connectivity and registers a
 * location listener on the best enabled provider. A Handler then polls every 300 ms,
 * reverse-geocoding the latest fix, until an address appears or about 50 polls pass; on success it
 * moves the map there. The listener, the poll and getLastKnownLocation all share mLatitude and
 * mLongitude. Done crops the map under the location box, draws the box on top and returns the
 * image bytes with the coordinates, while cancel, home, Back and Delete return RESULT_CANCELED.
 */
package com.almero.app.skypen.page;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.almero.app.skypen.R;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.util.List;
import java.util.Locale;

/**
 * Extends MapActivity because a MapView from the Google Maps add-on must be hosted in one.
 */
public class SkyPenGetMap extends MapActivity {
	
	private ViewGroup mTopLayout, mLeftLayout, mLocationLayout;
	private Location mCurrLocation = null;
	
	private MapView mMapView = null;
	private MapController mMapController = null;
	
	private ImageButton mFindBtn = null;
	private TextView mAddrTextView = null;
	
	/**
	 * Canvas size read from SettingInfo, used to size the location box; only mEditHeight has an
	 * explicit initializer, but both int fields start at zero.
	 */
	private int mEditWidth, mEditHeight = 0;
	
	private double mLatitude = 0;
	private double mLongitude = 0;
	
	private LocationManager mLocM = null;
	private LocationListener mLocL = null;
	private Handler mLocHandler = null;
	private boolean mLocState = false;
	/**
	 * Counts fixes delivered to MyLocationListener; initLocation resets it, so each search
	 * discards its first fix again.
	 */
	private int mLocCnt = 0;
	
	private ProgressDialog mLocationDialogRun = null;
	/**
	 * Counts poll ticks of the current search; findLocation resets it to 0, and it is forced to
	 * LBS_WAIT_MAX_CNT to end a search early.
	 */
	private int mFindCnt = 0;
	
	private String mBestProvider = null;
	
	private Locale mLocale = null;
	private ActionBar mActionBar = null;
	private Button mDone = null;
	private Button mCancel = null;
	private Toast mToast = null;
	
	private final int MAP_ZOOM_MIN = 2;
	private final int MAP_ZOOM_MAX = 20;
	
	/**
	 * At 300 ms per poll, 50 polls come to about 15 seconds, on top of the 1 second delay before
	 * the first poll.
	 */
	private final int LBS_WAIT_MAX_CNT = 50; //gps 측위 완료까지 대기 시간 & sd-wifi 스위칭 시간 : 15초?
	private final int LBS_SEARCH_MAX_CNT = 2; //gps 측위 완료 대기 횟수
	
	/**
	 * Set by mapFinish; findLocation checks it because FindAct is posted with a delay and may run
	 * after finish().
	 */
	private boolean mFinish = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the permission screen is started instead, onCreate returns here and every view
		// field stays null.
		if(RequiredPermissionsActivity.startPermissionActivity(SkyPenGetMap.this)){ 
			return; 
		}
		
		setContentView(R.layout.custom_mapview);
		setTitle(R.string.findlocation);
		
		// One Toast instance is created here and passed, with a string id, to every Util.callToast
		// call below.
		mToast = Toast.makeText(getApplicationContext(), getString(R.string.size_error), Toast.LENGTH_SHORT);
		
		int canvasSize[] = SettingInfo.getCanvasSize(this);
		mEditWidth = canvasSize[0];
		mEditHeight = canvasSize[1];
		
		// A zero dimension would give the location box a zero size in initView, so the activity
		// finishes before building the map.
		if(mEditWidth == 0 || mEditHeight == 0) { //size error
			Util.callToast(mToast, R.string.size_error);
			mapFinish();
			return;
		}
		
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		
		LayoutInflater inflater = LayoutInflater.from(this); 
		View done_cancel = inflater.inflate(R.layout.done_cancel, null);
		
		mDone = (Button)done_cancel.findViewById(R.id.action_button_done);
		mCancel = (Button)done_cancel.findViewById(R.id.action_button_cancel);
		mDone.setOnClickListener(doneClickListener);
		mCancel.setOnClickListener(cancelClickListener); 
		
		// The done/cancel bar fills the width and is pinned to the bottom of the main
		// RelativeLayout.
		RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		pm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE); 
		
		RelativeLayout relativelayout = (RelativeLayout)findViewById(R.id.main); 
		relativelayout.addView(done_cancel, pm); 
		
		// mLocale is set to this locale before onConfigurationChanged runs, so its locale check
		// matches and only the superclass handler runs here.
		Configuration config = Resources.getSystem().getConfiguration();
		mLocale = config.locale;
		onConfigurationChanged(config);
		
		mMapView = (MapView)findViewById(R.id.GetMapView);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		ZoomButtonsController zoomCtrl = (ZoomButtonsController) mMapView.getZoomButtonsController();
		// Keeps zoom within MAP_ZOOM_MIN..MAP_ZOOM_MAX: it zooms in only below 20 and out only
		// above 2, and a level above 20 is pulled back to 20 whenever the controls show or hide.
		zoomCtrl.setOnZoomListener(new ZoomButtonsController.OnZoomListener()
		{
			public void onVisibilityChanged(boolean visible) {
				if (mMapView != null && mMapView.getZoomLevel() > MAP_ZOOM_MAX) {
					mMapController.setZoom(MAP_ZOOM_MAX);
				}
			}

			public void onZoom(boolean zoomIn) {
				if (zoomIn) {
					if (mMapView != null && mMapView.getZoomLevel() < MAP_ZOOM_MAX)   
						mMapController.zoomIn();
				} else { 
					if (mMapView != null && mMapView.getZoomLevel() > MAP_ZOOM_MIN) 
						mMapController.zoomOut();
				}
			}
		});
		// GeoPoint takes microdegrees, so degrees are multiplied by 1E6 and truncated to int; the
		// map stays at this fixed point at zoom 18 until a location is found.
		GeoPoint gp = new GeoPoint((int)(37.541*1E6), (int)(126.986*1E6));
		mMapController.animateTo(gp);
		mMapController.setZoom(18);
		
	}
	
	/**
	 * Done stores the cropped map and the coordinates as the result before closing; getLocImage
	 * sets no result if the views have not been looked up yet.
	 */
	private View.OnClickListener doneClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			getLocImage();
			mapFinish();
		}
	};
	
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			mapFinish();
		}
	};
	
	/**
	 * Posted on the map view one second after a search starts, so the listener can deliver fixes
	 * before polling begins.
	 */
	class FindAct implements Runnable {
		public void run() {
			findLocation();
		}
	}
	
	@Override
	protected void onDestroy() {
		
		mMapController = null;
		mMapView = null;
		mTopLayout = null;
		mLeftLayout = null;
		mLocationLayout = null;
		mBestProvider = null;
		mFindBtn = null;
		mAddrTextView = null;
		// A poll still posted would read mLocM after it is dropped below.
		if(mLocHandler != null) {
			mLocHandler.removeMessages(0);
		}
		mLocHandler = null;
		
		// Updates are removed here directly; with mLocM then null, the clearResLocation call below
		// does nothing.
		if(mLocM != null) {
			mLocM.removeUpdates(mLocL);
			mLocM = null;
		}
		mLocL = null;
		mLocationDialogRun = null;
		
		mDone = null;
		mCancel = null;
		mActionBar = null;
		mLocale = null;
		mToast = null;
		
		clearResLocation();
		
		Window window = getWindow();
        if(window != null) RecycleUtils.recursiveRecycle(window.getDecorView());
        
    	System.gc();

    	super.onDestroy();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// mLocationLayout doubles as a first-time flag: views are looked up and the first search
		// started only on the first focus change.
		if(mLocationLayout == null) {
			mTopLayout = (ViewGroup)findViewById(R.id.TopLayout);
			mLeftLayout = (ViewGroup)findViewById(R.id.LeftLayout);
			mLocationLayout = (ViewGroup)findViewById(R.id.LocationLayout);
			mAddrTextView = (TextView)findViewById(R.id.AddrTextView);
			
			mFindBtn = (ImageButton)findViewById(R.id.ImgBtn_FindLoc);
			mFindBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getMyLocation();
				}
			});
			initView();
			getMyLocation();
		}
	}
	
	private void initView() {
		// Box is three quarters of the canvas width and a third of its height with integer
		// division: a 1080 x 1920 canvas gives (1080/4)*3 = 810 by 1920/3 = 640.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((mEditWidth/4)*3, (mEditHeight/3)); 
		mLocationLayout.setLayoutParams(layoutParams);
	}
	
	/**
	 * Prepares one search: creates the manager and listener if missing, clears the coordinates so
	 * showNowHere sees no fix yet, and resets the fix counter.
	 */
	private void initLocation() {
		if(mLocM == null)
			mLocM = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		if(mLocL == null)
			mLocL = new MyLocationListener();
		
		mLatitude = 0;
		mLongitude = 0;
		mLocCnt = 0;
		mAddrTextView.setText(R.string.search_addr);
		
		/* Criteria : subCriteria들의 조합으로 지정할 수 있습니다. 
		 * Accuracy(정확도), PowerRequirement(에너지 소비량), Altitude(고도), Bearing(방위), Speed(속도), Cost(유료/무료)*/
		mBestProvider = mLocM.getBestProvider(new Criteria(),true);
		// With an empty Criteria and enabledOnly true, getBestProvider returns null when no
		// provider is enabled, and no updates are requested; zero time and distance ask for every
		// fix.
		if((mBestProvider != null)&&(mLocL != null))
			mLocM.requestLocationUpdates(mBestProvider, 0, 0, mLocL);
	}
	
	/**
	 * Stops updates and drops both the manager and the listener, so the next initLocation creates
	 * fresh ones; it does nothing when the manager is already null.
	 */
	private void clearResLocation() {
		if(mLocM != null) {
			mLocM.removeUpdates(mLocL);
			mLocM = null;
			mLocL = null;
		}
	}
	
	/**
	 * Starts a search only when mobile data or Wi-Fi is connected or connecting and a provider is
	 * enabled; otherwise it shows a toast and the failure text. The address arrives later through
	 * the Handler poll that FindAct starts.
	 */
	private boolean getMyLocation(){
		
		ConnectivityManager conectManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        boolean lbDataNetwork = conectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        boolean lbWifi = conectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        
        if(lbDataNetwork || lbWifi) {  // wifi/3G connect state.
        	
        	initLocation();
        	
        	if(mBestProvider != null) { // getLocation activated.
        		locationFindPopupRun();
                // The first poll runs one second later on the UI thread, after the progress dialog
                // is shown.
                mMapView.postDelayed(new FindAct(), 1000);
                return mLocState;
            } else { // getLocation Inactivated.
            	// With no provider there is nothing to poll, so the manager and listener are
            	// released at once.
            	clearResLocation();
        		Util.callToast(mToast, R.string.settingloc);
        		mAddrTextView.setText(R.string.search_addr_fail);
            }
        } else { // wifi/3G Inactivated
        	Util.callToast(mToast, R.string.connect_network);
        	mAddrTextView.setText(R.string.search_addr_fail);
		}
        
		return mLocState;
	}
	
	/**
	 * Linear check of whether lbs_type is among the currently enabled providers; it decides
	 * whether the fallback to the network provider is possible.
	 */
	private boolean isEnableProvider(String lbs_type) {
		List<String> providerList = mLocM.getProviders(true);
		for (int i = 0; i < providerList.size(); i++)
			if(providerList.get(i).equals(lbs_type))
				return true;
		return false;
	}
	
	public class MyLocationListener implements LocationListener {
		
		/**
		 * The first fix of each search is dropped, and each later fix overwrites the shared
		 * coordinates for the next poll tick; for fixes A, B, C, C ends up stored and A is never
		 * used.
		 */
		public void onLocationChanged(Location location) {
			mLocCnt++;
			if(mLocCnt >= 2) {
				mLatitude = location.getLatitude(); // 위도
				mLongitude = location.getLongitude(); // 경도
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
	}
	
	/**
	 * Runs on the UI thread via FindAct. Each tick geocodes the current coordinates. When
	 * Util.checkEmptyString(addr) is false, it tries getLastKnownLocation and reposts itself after
	 * 300 ms; otherwise it shows the address and stops. Tick 25 (about 7.5 s) checks for a
	 * fallback provider, and tick 50 (about 15 s) gives up.
	 */
	public void findLocation() {
		if(mFinish) return;
		// Uses the device default locale, so the address text follows the system language.
		final Geocoder goecoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		mFindCnt = 0;
		// Kept in mLocHandler so onDestroy can remove its pending polls.
		mLocHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Snapshot of the shared coordinates, so the success branch centers the map on
				// exactly the position that was geocoded.
				double latitude = mLatitude;
				double longitude = mLongitude;
				
				String addr = null;
				addr = showNowHere(latitude, longitude, goecoder);
				if(!Util.checkEmptyString(addr)) { // 측위실패 or 측위 후에 결과값이 이상할 경우.
	    			// Reached after 50 empty ticks, or sooner when Back in the dialog or a failed
	    			// fallback at tick 25 forces the limit; no message is posted, so polling ends.
	    			if(mFindCnt >= LBS_WAIT_MAX_CNT) { // 무한 측위 방지(15초)
	    				mFindCnt = 0;
	    				if(mLocationDialogRun != null) {
	    					mLocationDialogRun.dismiss();
	    					mLocationDialogRun = null;
	    				}
	    				mAddrTextView.setText(R.string.search_addr_fail);
	    				Util.callToast(mToast, R.string.findlocfail);
	    				clearResLocation();
	    			} else {
	    				mCurrLocation = mLocM.getLastKnownLocation(mBestProvider);
	    				// A last-known location is adopted only when both latitude and longitude
	    				// are non-zero; the next tick then geocodes it.
	    				if(mCurrLocation != null && (Double.compare(mCurrLocation.getLatitude(), 0.0f) != 0 && Double.compare(mCurrLocation.getLongitude(), 0.0f) != 0)) {
	    					mLatitude = mCurrLocation.getLatitude(); // 위도
	    					mLongitude = mCurrLocation.getLongitude(); // 경도
	    				}
	    				// Runs only at tick 25 with no usable last-known location. From GPS it
	    				// switches to the network provider if that is enabled; otherwise mFindCnt
	    				// jumps to 50, so the next empty tick fails. The switch changes only which
	    				// provider getLastKnownLocation reads, and the listener stays on the
	    				// original provider.
	    				if(mFindCnt == 25  && (mCurrLocation == null || (Double.compare(mCurrLocation.getLatitude(), 0.0f) == 0 && Double.compare(mCurrLocation.getLongitude(), 0.0f) == 0))) { 
	    					if(mBestProvider.equals(LocationManager.GPS_PROVIDER) && isEnableProvider(LocationManager.NETWORK_PROVIDER)) { // gps 측위 결과값이 나오지 않으면 network로 전환
	    						mBestProvider = LocationManager.NETWORK_PROVIDER;
	    					} else { // lbs Inactivated.
	    						mFindCnt = LBS_WAIT_MAX_CNT; 
	    					}
	    				}
	    				mFindCnt++;
	    				// Schedules the next tick on this same handler; because mFindCnt counts
	    				// ticks of 300 ms, the search has a time bound.
	    				mLocHandler.sendEmptyMessageDelayed(0, 300);
	    			}
				} else { //측위 성공
					// The map moves and the address is shown only while the dialog is still set;
					// in every case updates are released and no tick is reposted.
					if(mLocationDialogRun != null) {
	    				mLocationDialogRun.dismiss();
	    				mLocationDialogRun = null;
	    				// 지도 중앙 이동
	    				final int zoom_level = 18;
	    				// Example: a latitude of 12.5 becomes the microdegree int 12500000.
	    				GeoPoint geo = new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6));
	    				mMapController.animateTo(geo);
	    				mMapController.setZoom(zoom_level);
	    				// 주소변경
	    				mAddrTextView.setText(addr);
	    				// 완료 토스트 알림
	    				Util.callToast(mToast, R.string.changelocationtoast);
					}
					clearResLocation();
				}
			}
		};
		mLocHandler.sendEmptyMessageDelayed(0, 0);
	}
	
	/**
	 * Returns an empty string when both coordinates are zero (no fix yet) or when the geocoder
	 * finds no address. With a result, it joins locality, thoroughfare and feature name with
	 * spaces. A missing or empty locality or thoroughfare, or any exception from the geocoder,
	 * yields the failure text instead.
	 */
	private String showNowHere(double latitude, double longitude, Geocoder goecoder) {
		StringBuilder sb = new StringBuilder();
		if(Double.compare(latitude, 0.0f) == 0 && Double.compare(longitude, 0.0f) == 0)
			return sb.toString();
		try {
			List<Address> result = goecoder.getFromLocation(latitude, longitude, 1);
			if (result.size() > 0) {
				Address sParam = result.get(0);
				if (sParam.getLocality() != null && sParam.getThoroughfare() != null) {
					if (sParam.getLocality().length() > 0 && sParam.getThoroughfare().length() > 0) {
						sb.append(sParam.getLocality()).append(" ");
						sb.append(sParam.getThoroughfare()).append(" ");
						sb.append(sParam.getFeatureName());
					} else {
						sb.append(getString(R.string.search_addr_fail));
					}
				} else {
					sb.append(getString(R.string.search_addr_fail));
				}
			}
		} catch (Exception e) {
			sb.append(getString(R.string.search_addr_fail));
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * Reuses one dialog across searches and configures and shows it only when it is not already
	 * visible. Back is consumed and sets mFindCnt to the limit, so the poll gives up on its next
	 * empty tick instead of the dialog closing at once.
	 */
	private void locationFindPopupRun() {
		if(mLocationDialogRun == null) 
			mLocationDialogRun = new ProgressDialog(this);
		
		if(!mLocationDialogRun.isShowing()) {
			mLocationDialogRun.setMessage(getString(R.string.finding_location));
			mLocationDialogRun.setCancelable(false);
			mLocationDialogRun.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						mFindCnt = LBS_WAIT_MAX_CNT;
						return true;
					}
					return false;
				}
			});
			mLocationDialogRun.show();
		}
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			mapFinish();
			break;
		}
		
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Crops the map's drawing cache to the area under the location box, which starts at the left
	 * panel's width and the top panel's height. If the box runs past the bitmap edge, the overflow
	 * is split: the start moves back by half and the size shrinks by the rest. When the start
	 * would go negative, the crop covers the full side minus one pixel.
	 */
	private void getLocImage() {
		if(mMapView == null || mLocationLayout == null) return;
		
		mMapView.setDrawingCacheEnabled(true);
		mMapView.buildDrawingCache();
		Bitmap mapBtmp = mMapView.getDrawingCache();
		
		int startX = mLeftLayout.getWidth();
		int startY = mTopLayout.getHeight();
		int boxWidth = mLocationLayout.getWidth();
		int boxHeight = mLocationLayout.getHeight();
		
		// Example: bitmap width 1000, startX 300, boxWidth 801 gives overPixel 101, so startX
		// becomes 250 and boxWidth 750, and the crop ends exactly at 1000.
		if(startX+boxWidth >= mapBtmp.getWidth()) {	// mustache drawing part is max over on mapBitmap width.
			int overPixel = (startX+boxWidth) - mapBtmp.getWidth();
			if(startX-(overPixel/2) >= 0) {	// mustache starting point move.
				startX = startX-(overPixel/2);
				boxWidth = boxWidth-(overPixel-(overPixel/2));
			} else {	// mustache starting point is 0. and mustache size is map width.
				startX = 0;
				boxWidth = mapBtmp.getWidth()-1;
			}
		}
		if(startY+boxHeight >= mapBtmp.getHeight()) {	// mustache drawing part is max over on mapBitmap height.
			int overPixel = (startY+boxHeight) - mapBtmp.getHeight();
			if(startY-(overPixel/2) >= 0) {	// mustache starting point move.
				startY = startY-(overPixel/2);
				boxHeight = boxHeight-(overPixel-(overPixel/2));
			} else {	// mustache starting point is 0. and mustache size is map height.
				startY = 0;
				boxHeight = mapBtmp.getHeight()-1;
			}
		}
		
		// After the adjustments, the crop ends at or before the right and bottom edges of the
		// source, as Bitmap.createBitmap requires.
		mapBtmp = Bitmap.createBitmap(mapBtmp, startX, startY, boxWidth, boxHeight);
		
		mMapView.destroyDrawingCache();
		mMapView.setDrawingCacheEnabled(false);
		
		mLocationLayout.setDrawingCacheEnabled(true);
		mLocationLayout.buildDrawingCache();
		// The box view is copied into its own bitmap, so its drawing cache can be destroyed right
		// after.
		Bitmap mustacheBtmp = Bitmap.createBitmap(mLocationLayout.getDrawingCache());
		mLocationLayout.destroyDrawingCache();
		mLocationLayout.setDrawingCacheEnabled(false);
		
		// The result takes the box's size; the cropped map is drawn first and the box over it,
		// both at the origin, so the box's content lies on top of the map.
		Bitmap overlay = Bitmap.createBitmap(mustacheBtmp.getWidth(), mustacheBtmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.drawBitmap(mapBtmp, 0f, 0f, null);
        canvas.drawBitmap(mustacheBtmp, 0f, 0f, null);
		
		// Converted to bytes before recycling, because the Intent carries the byte array, not the
		// bitmaps.
		byte pic_array[] = Util.bitmap2Byte(overlay);
		
		mapBtmp.recycle();
		mustacheBtmp.recycle();
		overlay.recycle();
		
		Intent intent = new Intent();
		intent.putExtra("MAP_DATA", pic_array);
		// These are the last fix or last-known location, and stay 0,0 if the search found none.
		intent.putExtra("LOCATION_DATA", new double[]{mLatitude, mLongitude});
		setResult(RESULT_OK, intent);
	}

	/**
	 * Required by MapActivity; no route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A zoom level above MAP_ZOOM_MAX is pulled back to 20 on the next touch, and that touch
		// is consumed.
		if (mMapView.getZoomLevel() > MAP_ZOOM_MAX) {
			mMapController.setZoom(MAP_ZOOM_MAX);
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Runs only when the locale differs from the last one seen: labels are reloaded, the box
		// is resized and a new search starts, then mLocale is updated.
		if(!config.locale.equals(mLocale)) {
			setTitle(R.string.findlocation);
			mDone.setText(getResources().getString(R.string.done));
			mCancel.setText(getResources().getString(R.string.cancel));
			initView();
			getMyLocation();
			mLocale = config.locale;
		}
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_BACK:
			// A key-up flagged as canceled is ignored and does not close the screen.
			if ((event.getFlags()&KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED)
				break;
			setResult(RESULT_CANCELED);
			mapFinish();
		break;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	public void mapFinish() {
		// Set before finish() so a delayed FindAct that runs afterward does not start polling.
		mFinish = true;
		finish();
	}
}
