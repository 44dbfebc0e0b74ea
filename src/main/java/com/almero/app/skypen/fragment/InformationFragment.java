/*
 * Lists the information page titles and reports which one is tapped. onCreateView builds the
 * titles from SkyPenConst.mInfoDetailTitleId and leaves out entries hidden by the pen resource
 * flag or the draw text engine feature. InfomationDetailFragment skips the same entries when it
 * maps positions. In wide display the list keeps the current entry checked and uses the landscape
 * row layout. In narrow display a tap is only reported and its check cleared again. setSwitchFocus
 * lets the detail view's swipes move the highlight.
 */
package com.almero.app.skypen.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.page.customview.AutoScrollListView;

import java.util.ArrayList;

public class InformationFragment extends Fragment {
	
	/**
	 * Shown position of the current page, exchanged with the host through Callback and
	 * setSwitchFocus.
	 */
	private int mInfoMenu;
	private ArrayList<String> mList;
    private ArrayAdapter<String> mAdapter;
    private AutoScrollListView mListView;
    private boolean mWideDisplay;
	
    public interface Callback {
        void onInformationFragmentClick(int position);
    }
    
    private Callback mCallBack;
    
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			mInfoMenu = position;
            if (mCallBack != null) {
                mCallBack.onInformationFragmentClick(mInfoMenu);
            }
            // In narrow display the tap only opens the page, so the check the single-choice list
            // set on tap is undone.
            if (!mWideDisplay)
            	mListView.setItemChecked(mInfoMenu, false);
		}
	};
	
	@Override
	public void onDestroyView() {
		if (mList != null) {
			mList.clear();
			mList = null;
		}
		
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter = null;
		}
		
		mListView = null;
		
		mCallBack = null;
		super.onDestroyView();
	}
	    
    public void setCallback(Callback callback) {
        mCallBack = callback;
    }
    
    public void setWideDisplay(boolean set) {
    	
    	// Unchanged values return early, so the adapter is rebuilt only on a real mode switch;
    	// before onCreateView only the flag is stored and onCreateView reads it.
    	if (mWideDisplay == set)
    		return;
    	
    	mWideDisplay = set;
    	
    	if (mListView != null) {
    		
    		if (mWideDisplay) {
    			mListView.setBackgroundResource(R.drawable.fragment_list_bg);
    			mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_land, mList);
            } else {
            	mListView.setBackgroundResource(R.drawable.transparent_bg);
            	mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, mList);
            }
    		
    		// A new adapter drops the previous check, so wide mode re-applies it below.
    		mListView.setAdapter(mAdapter);

			if (mWideDisplay) {
				mListView.setItemChecked(mInfoMenu, true);
				mListView.requestPositionToScreen(mInfoMenu);
			}
    		
    	}
    }
    
    public void clearFocus() {
    	// Needs the list view, which is null before onCreateView and after onDestroyView.
    	mListView.setItemChecked(mInfoMenu, false);
    }
    
    public void setSwitchFocus(int set){
    	
    	mInfoMenu = set;
    	
    	if (mWideDisplay && mListView != null) {
    		mListView.setItemChecked(mInfoMenu, true);
    		mListView.requestPositionToScreen(mInfoMenu);
    	}
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            // Without a containing frame the fragment isn't displayed,
            // so there is no view hierarchy to create.
            return null;
        }
	    
	    View view = inflater.inflate(R.layout.vega_information, container, false);

		// Position 0 is added only when the pen resource flag is set; a handwriting title is
		// skipped when the draw text engine feature is off.
		mList = new ArrayList<String>();
		// init list
		for(int i=0;i<12 ;i++)
		{
			if(i==0) {
				if (getActivity().getResources().getBoolean(R.bool.pen_used)) {
					mList.add(getResources().getString(SkyPenConst.mInfoDetailTitleId[i]));
				}
			} else {
				boolean hwr_script = Util.checkMyScriptCertFile(getActivity());
				if(hwr_script  == true && SkyPenConst.mInfoDetailTitleId[i]==R.string.info_hwr){
					// This writes the static array, as the detail fragment does, so both show the
					// same title.
					SkyPenConst.mInfoDetailTitleId[i] = R.string.info_hwr_extend;					
				}
				
				if(SkyPenFeature.USE_DRAW_TEXT_ENGIN == false 
						&& SkyPenConst.mInfoDetailTitleId[i]==R.string.info_hwr) {
							continue;
				}
				mList.add(getResources().getString(SkyPenConst.mInfoDetailTitleId[i]));
			}
		}		
		
		if (mWideDisplay) {
			mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_land, mList);
        } else {
        	mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, mList);
        }
	
		mListView = (AutoScrollListView) view.findViewById(R.id.info_listView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setSelector(android.R.color.transparent);
		
		// Single choice mode lets setItemChecked mark one row at a time.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		if (mWideDisplay) {
			mListView.setItemChecked(mInfoMenu, true);
			mListView.requestPositionToScreen(mInfoMenu);
		}

		return view;

	}
	
	public void onListTouch(MotionEvent event){
		// Touch events the host forwards are ignored when the list view doesn't exist.
		if (mListView != null)
			mListView.onTouchEvent(event);
		
	}

}
