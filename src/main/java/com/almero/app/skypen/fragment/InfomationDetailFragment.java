/*
 * Shows one information page inside a scroll view and lets horizontal swipes step to the
 * neighbouring page. The host calls setInfoMenu with a shown list position. initScreen maps that
 * position to an index into SkyPenConst's detail tables, skipping the entries hidden when the pen
 * resource flag is off or the draw text engine feature is disabled, and inflates that page into
 * mDetailLayer. onTouch listens on both the flipper and the scroll view and moves mInfoMenu by one
 * per swipe within 0..mMaxInfo. It then rebuilds the page and reports the new position through
 * Callback.
 */
package com.almero.app.skypen.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;

public class InfomationDetailFragment extends Fragment implements View.OnTouchListener {
	
    private ViewGroup mDetailLayer;
	private ScrollView mScrollview;
	private int mInfoMenu;
	/**
	 * Highest shown position a swipe may reach; onCreateView lowers it by one for each hidden
	 * page.
	 */
	private int mMaxInfo = 11; // 0~11
	/**
	 * Despite the names, xEnd holds the ACTION_DOWN x and xStart the ACTION_UP x; onTouch compares
	 * the two.
	 */
	private float xStart;
	private float xEnd;
	private ViewFlipper mFlipper;
	
	
    public interface Callback {
        void onInfomationDetailFragmentSwhich(int infoMenu);
    }
    
    private Callback mCallBack;
	
    @Override
	public void onDestroyView() {
		// With these views null, initScreen's guard returns early, so a later setInfoMenu or
		// setWideDisplay only stores state.
		mDetailLayer = null;
		mFlipper = null;
		mCallBack = null;
		super.onDestroyView();
	}
    
    public void setCallback(Callback callback) {
        mCallBack = callback;
    }
    
    /**
     * The flag is not used here; the current page is simply rebuilt.
     */
    public void setWideDisplay(boolean set) {
    	
    	initScreen(mInfoMenu);
    }
    
    /**
     * Before onCreateView the views are null, so only the position is stored and onCreateView
     * builds the page from it.
     */
    public void setInfoMenu(int set) {
    	
    	mInfoMenu = set;
    	initScreen(mInfoMenu);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            // Without a containing frame the fragment isn't displayed,
            // so there is no view hierarchy to create.
            return null;
        }
        
		View view = inflater.inflate(R.layout.vega_information_menu, container, false);

		mFlipper = (ViewFlipper)view.findViewById(R.id.viewFlipper);
		mDetailLayer = (ViewGroup)view.findViewById(R.id.viewDetailLayer);
		mScrollview = (ScrollView) view.findViewById(R.id.viewDetailScroll);
		
		mFlipper.setOnTouchListener(this);
		mScrollview.setOnTouchListener(this);
		
		initScreen(mInfoMenu);

		// Example: pen flag off and draw text engine off give 11 - 2 = 9, so shown positions 0..9
		// map through initScreen to indices 1..11.
		mMaxInfo = 11;
		if(!getActivity().getResources().getBoolean(R.bool.pen_used))
			mMaxInfo--;
		
		if(SkyPenFeature.USE_DRAW_TEXT_ENGIN == false)
			mMaxInfo--;
			
		return view;
	}
	
	private void initScreen(int Index) { 
		
		if(mFlipper == null || mDetailLayer == null || mScrollview == null) return;
		// map the shown position to the detail index, skipping hidden entries
		if(getActivity().getResources().getBoolean(R.bool.pen_used) == false)
			Index++;
		
		// Example with both entries hidden: shown 3 becomes 4 after the pen step, then 5 here, so
		// index 4 is never reached, while shown 2 becomes 3 and stays.
		if(SkyPenFeature.USE_DRAW_TEXT_ENGIN == false && Index >=4)
			Index++;	


		// Bound of the SkyPenConst tables indexed below; a larger index leaves the current page as
		// it is.
		if (Index < 12) {
			// The previous page is recycled and removed first, so the layer holds exactly one
			// detail page.
			RecycleUtils.recursiveRecycle(mDetailLayer);
			mDetailLayer.removeAllViews();
			LayoutInflater factory = LayoutInflater.from(getActivity());

			// use mScriptcert
			boolean hwr_script = Util.checkMyScriptCertFile(getActivity());
			// The swap is written into the static SkyPenConst array, so it lasts for the process
			// and InformationFragment's list reads the same title.
			if(hwr_script  == true && SkyPenConst.mInfoDetailTitleId[Index]==R.string.info_hwr){
				SkyPenConst.mInfoDetailTitleId[Index] = R.string.info_hwr_extend;
			}

			final View child = factory.inflate(SkyPenConst.mInfoDetailId[Index], null);
			
			// Index 4 is the handwriting page; without the certificate file the views listed in
			// mInfoHwrId are hidden and only the 20sp sub text and the image stay visible.
			if(Index==4) {
				if(hwr_script == false){
					// Hide others
					for(int i=0; i<SkyPenConst.mInfoHwrId.length; i++){
						child.findViewById(SkyPenConst.mInfoHwrId[i]).setVisibility(View.GONE);
					}
					((TextView)child.findViewById(R.id.info_hwr_text_sub)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					child.findViewById(R.id.info_hwr_text_sub).setVisibility(View.VISIBLE);
					child.findViewById(R.id.info_hwr_image).setVisibility(View.VISIBLE);
				}
			}
			
			mDetailLayer.addView(child);
			
			// Each new page starts scrolled to the top.
			mScrollview.scrollTo(0, 0);
			mScrollview.setVisibility(View.GONE);
			mScrollview.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Cleared when a swipe changed the page, so that event isn't also passed to the scroll
		// view.
		boolean indel=true;
		switch (event.getAction()) {
		
		// There is no break: ACTION_DOWN falls through with xStart equal to xEnd, so neither swipe
		// branch runs and the down event goes on to the scroll view.
		case MotionEvent.ACTION_DOWN:
			xEnd = event.getX();			
			
		case MotionEvent.ACTION_UP:
			
			xStart = event.getX();
			
			// swipe_left process
			if(xStart < xEnd)	{
				float difVal;
				difVal = xEnd - xStart;
				
				if(difVal > Util.getPxFromDip(getActivity(), 50))
				{
					mFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),  R.anim.slide_left));  // Ani 적용
                    
                    mInfoMenu++;

                    // On the last page the position is clamped and no flip starts, yet the page is
                    // still rebuilt and the callback still fires.
                    if(mInfoMenu > mMaxInfo) {

                        mInfoMenu = mMaxInfo;
                    }
                    else
					mFlipper.startFlipping();   // 애니 스타트
					
					initScreen(mInfoMenu);
                    if (mCallBack != null) {
                        mCallBack.onInfomationDetailFragmentSwhich(mInfoMenu);
                    }
                    indel=false;
				}
			// swipe_right process
			} else if(xStart > xEnd) {
				
				float difVal;
				difVal = xStart - xEnd;
				if(difVal > Util.getPxFromDip(getActivity(), 50))
				{
					mFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),  R.anim.slide_right));  // Ani 적용
                    
                    mInfoMenu--;

                    // Same clamping at the first page: position stays 0, page and callback still
                    // refresh.
                    if(mInfoMenu < 0) {

                        mInfoMenu = 0;
                    }
                    else
					mFlipper.startFlipping();   // 애니 스타트
					
					initScreen(mInfoMenu);
					
                    if (mCallBack != null) {
                        mCallBack.onInfomationDetailFragmentSwhich(mInfoMenu);
                    }
                    indel=false;
				}
				
			}
			break;
		}
		
		// Automatic flipping started above is stopped again within the same event.
		mFlipper.stopFlipping();
		
		
		// This listener returns true for every event, so the scroll view's own handling would not
		// run; forwarding here keeps vertical scrolling working.
		if(mScrollview != null && indel){
			
			mScrollview.onTouchEvent(event);
		}
		return true;
	}


}
