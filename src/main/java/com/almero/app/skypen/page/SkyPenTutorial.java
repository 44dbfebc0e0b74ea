/*
 * Shows a paged tutorial overlay for one of six modes, chosen by the "TUTORIAL MODE" intent extra.
 * onCreate dims and configures the window and reads the mode. For four modes it also reads a range
 * string. It then inflates the mode's layout into the main container and shows only the page at
 * mTutorialPage. The left and right buttons move that index, and stepping past the last page
 * returns RESULT_OK with the mode and closes the activity. The static id arrays fix each mode's
 * page order and count. onDestroy records the mode through Util unless the activity closed itself
 * because its window took a positive size.
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.page.customview.DrawPen;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.util.Locale;

public class SkyPenTutorial extends Activity{

    /**
     * Container from tutorial_layout; it receives the inflated mode layout and, on page 1 of
     * tutorial_edit, a DrawPen.
     */
    private ViewGroup mTutorialMain;
    /**
     * Mode-specific layout holding every page view; it stays null until initTutorial runs, and
     * setTutorialPage does nothing while it is null.
     */
    private ViewGroup mTutorialSub;
    /**
     * Mode string compared in every branch of this class and returned to the caller in the result
     * intent.
     */
    private String mTutorialMode;
    /**
     * Newline-separated lines of space-separated integers that initRangeImage uses as left margin,
     * top margin, width and height; it is read only for the modes listed in onCreate.
     */
    private String mTutorialRange;
    private Button mTutorialLBtn;
    private Button mTutorialRBtn;
    /**
     * Zero-based index into the current mode's id array; the right button closes the activity once
     * it reaches the array length.
     */
    private int mTutorialPage;
    /**
     * Drawing view shown only on page 1 of tutorial_edit; setTutorialPage removes and recreates it
     * on every page change.
     */
    private DrawPen mDrawView;
    /**
     * Set only by onWindowAttributesChanged so that onDestroy skips the tutorial DB update when
     * the window resize closed the activity.
     */
    private boolean mDualFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the permission activity is started, onCreate returns before any window, field or
        // view setup, so the rest of this method runs only with the permissions in place.
        if (RequiredPermissionsActivity.startPermissionActivity(this)) {
            return;
        }

        mDualFinish = false;

        // requestWindowFeature has to run before setContentView at the later step, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if(window!=null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            // FLAG_DIM_BEHIND together with dimAmount 0.5 shows the content behind this window at
            // half brightness.
            attr.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            attr.dimAmount = 0.5f;
            // The navigation bar is hidden only when the feature flag is on and the API level is
            // 16 or higher.
            if (SkyPenFeature.USE_HIDE_NAVIBAR &&  (Build.VERSION.SDK_INT > 15)) {
            	attr.systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            window.setAttributes(attr);
        }

        Intent intent = getIntent();
        if(intent!=null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mTutorialMode = bundle.getString("TUTORIAL MODE");
                // Only these four modes carry a range; initTutorial splits mTutorialRange in
                // exactly these branches, so tutorial_onehandctl and tutorial_move never read it.
                if (mTutorialMode.equals("tutorial_edit") ||
                    mTutorialMode.equals("tutorial_master") ||
                    mTutorialMode.equals("tutorial_handwrite") ||
                    mTutorialMode.equals("tutorial_onehandctl") ||
                    mTutorialMode.equals("tutorial_object") ){
                    mTutorialRange = bundle.getString("TUTORIAL RANGE");
                }
            }
        }

        setContentView(R.layout.tutorial_layout);

        mTutorialMain = (ViewGroup)findViewById(R.id.TutorialLayout);
        // Page 0 must be set before setTutorialPage. initTutorial must run first, because it
        // creates mTutorialSub and setTutorialPage skips everything while that is null.
        mTutorialPage = 0;
        initTutorial();
        setTutorialPage();

        mTutorialLBtn = (Button)findViewById(R.id.TutorialLButton);
        // The back button stays hidden on page 0 and is shown again by the handlers once the index
        // is above 0.
        mTutorialLBtn.setVisibility(View.GONE);
        mTutorialLBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_view) {
                // Step back and clamp at 0. The matching page is shown before the button
                // visibility and label are recomputed.
                mTutorialPage--;
                if( mTutorialPage < 0 ) {
                    mTutorialPage = 0;
                }
                setTutorialPage();
                if( mTutorialPage == 0 ) {
                	mTutorialLBtn.setVisibility(View.GONE);
                } else {
                	mTutorialLBtn.setVisibility(View.VISIBLE);
                }
                // Same last-page test as the forward handler: the right button reads tutorial_ok
                // on a mode's last page and tutorial_next on any other page.
                if( mTutorialMode.equals("tutorial_edit") && mTutorialPage == mTutorialEditId.length-1 ||
                	mTutorialMode.equals("tutorial_master") && mTutorialPage == mTutorialMasterId.length-1 ||
                	mTutorialMode.equals("tutorial_onehandctl") && mTutorialPage == mTutorialOnehandctlId.length-1 ||
                	mTutorialMode.equals("tutorial_handwrite") && mTutorialPage == mTutorialHandwriteId.length-1 ||
                	mTutorialMode.equals("tutorial_object") && mTutorialPage == mTutorialObjectId.length-1 ||
                	mTutorialMode.equals("tutorial_move") && mTutorialPage == mTutorialMoveId.length-1 ) {
                	mTutorialRBtn.setText(R.string.tutorial_ok);
                } else {
                	mTutorialRBtn.setText(R.string.tutorial_next);
                }
            }
        });

        mTutorialRBtn = (Button)findViewById(R.id.TutorialRButton);
        mTutorialRBtn.setVisibility(View.VISIBLE);
        mTutorialRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_view) {
                // Advance first and then test against the mode's page count. For example,
                // tutorial_edit has 4 ids, so pressing on page 3 gives 4 >= 4 and closes the
                // activity.
                mTutorialPage++;
                if( mTutorialPage < 0 ) {
                    mTutorialPage = 0;
                }
                if( mTutorialMode.equals("tutorial_edit") && mTutorialPage >= mTutorialEditId.length ||
                    mTutorialMode.equals("tutorial_master") && mTutorialPage >= mTutorialMasterId.length ||
                    mTutorialMode.equals("tutorial_onehandctl") && mTutorialPage >= mTutorialOnehandctlId.length ||
                    mTutorialMode.equals("tutorial_handwrite") && mTutorialPage >= mTutorialHandwriteId.length ||
                    mTutorialMode.equals("tutorial_object") && mTutorialPage >= mTutorialObjectId.length ||
                    mTutorialMode.equals("tutorial_move") && mTutorialPage >= mTutorialMoveId.length ) {
                    // The result intent carries the mode back under the same "TUTORIAL MODE" key
                    // that was read at start.
                    Intent intent = new Intent();
                    intent.putExtra("TUTORIAL MODE", mTutorialMode);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    setTutorialPage();
                    if( mTutorialPage == 0 ) {
                    	mTutorialLBtn.setVisibility(View.GONE);
                    } else {
                    	mTutorialLBtn.setVisibility(View.VISIBLE);
                    }
                    // For example, tutorial_master has 3 ids, so reaching page 2 switches the
                    // label to tutorial_ok and the next press closes the activity.
                    if( mTutorialMode.equals("tutorial_edit") && mTutorialPage == mTutorialEditId.length-1 ||
                    	mTutorialMode.equals("tutorial_master") && mTutorialPage == mTutorialMasterId.length-1 ||
                    	mTutorialMode.equals("tutorial_onehandctl") && mTutorialPage == mTutorialOnehandctlId.length-1 ||
                    	mTutorialMode.equals("tutorial_handwrite") && mTutorialPage == mTutorialHandwriteId.length-1 ||
                    	mTutorialMode.equals("tutorial_object") && mTutorialPage == mTutorialObjectId.length-1 ||
                    	mTutorialMode.equals("tutorial_move") && mTutorialPage == mTutorialMoveId.length-1 ) {
                    	mTutorialRBtn.setText(R.string.tutorial_ok);
                    } else {
                    	mTutorialRBtn.setText(R.string.tutorial_next);
                    }
                }
            }
        });

        // For these three modes both buttons are rebuilt as 100 by 35 boxes in the top corners, 55
        // down and 20 in, with every value converted through Util.getPxFromDip.
        if (mTutorialMode.equals("tutorial_handwrite") ||
            mTutorialMode.equals("tutorial_object") ||
            mTutorialMode.equals("tutorial_move")) {
        	RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(Util.getPxFromDip(this, 100),Util.getPxFromDip(this, 35));
        	lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	lparams.topMargin = Util.getPxFromDip(this, 55);
        	lparams.leftMargin = Util.getPxFromDip(this, 20);
            mTutorialLBtn.setLayoutParams(lparams);
        	RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(Util.getPxFromDip(this, 100),Util.getPxFromDip(this, 35));
        	rparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	rparams.topMargin = Util.getPxFromDip(this, 55);
        	rparams.rightMargin = Util.getPxFromDip(this, 20);
            mTutorialRBtn.setLayoutParams(rparams);
        }

        // tutorial_onehandctl uses the same 100 by 35 buttons but places them nearer the top edge,
        // at 5 down and 28 in.
        if (mTutorialMode.equals("tutorial_onehandctl")) {
        	RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(Util.getPxFromDip(this, 100),Util.getPxFromDip(this, 35));
        	lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	lparams.topMargin = Util.getPxFromDip(this, 5);
        	lparams.leftMargin = Util.getPxFromDip(this, 28);
            mTutorialLBtn.setLayoutParams(lparams);
        	RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(Util.getPxFromDip(this, 100),Util.getPxFromDip(this, 35));
        	rparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	rparams.topMargin = Util.getPxFromDip(this, 5);
        	rparams.rightMargin = Util.getPxFromDip(this, 28);
            mTutorialRBtn.setLayoutParams(rparams);
        }
    }

    @Override
    protected void onDestroy() {
	 	// The mode is marked in the tutorial DB only when the storage permission value is not -1,
	 	// the DB has been created, and the close did not come from onWindowAttributesChanged.
	 	if(Util.getStoragePermission() != -1) {
	        if( Util.getTutorialDbCreate(this) ) {
	            if( !mDualFinish ) {
	                Util.setTutorialDbUpdate(this, mTutorialMode, true);
	            }
	        }
	 	}
	 	super.onDestroy();
    }

    /**
     * Parses up to four integers in the order left margin, top margin, width and height. The
     * exception ends the loop, so entries from the first bad token on stay 0. For example, "10 20
     * 300 40" gives a 300 by 40 view at left 10, top 20. New RelativeLayout params replace the
     * view's existing ones.
     */
    void initRangeImage(ImageView p_view, String[] p_range) {
        int[] range = { 0, 0, 0, 0 };
        try {
            for( int i=0; i < p_range.length; i++) {
                range[i] = Integer.parseInt(p_range[i]);
            }
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }
        p_view.setLayoutParams(new RelativeLayout.LayoutParams(range[2], range[3]));
        ((RelativeLayout.LayoutParams)p_view.getLayoutParams()).leftMargin = range[0];
        ((RelativeLayout.LayoutParams)p_view.getLayoutParams()).topMargin = range[1];
    }

    /**
     * Uses only the first integer of the line, and moves the arrow's existing RelativeLayout
     * params to that left margin minus Util.getPxFromDip(this, 13), since (int)(12.8 + 0.5) is 13.
     * For example, a left value of 100 gives 100 minus that result. Width, height and top margin
     * are left as inflated.
     */
    void initRangeArrawImage(ImageView p_view, String[] p_range) {
        int[] range = { 0, 0, 0, 0 };
        try {
            for( int i=0; i < p_range.length; i++) {
                range[i] = Integer.parseInt(p_range[i]);
            }
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }
        ((RelativeLayout.LayoutParams)p_view.getLayoutParams()).leftMargin = range[0] - Util.getPxFromDip(this, (int)(12.8f + 0.5f));
    }

    void initTutorial() {
        String[] split_line, split_space;
        mTutorialSub = null;
        if (mTutorialMode.equals("tutorial_edit")) {
            mTutorialSub = (ViewGroup) View.inflate(this, R.layout.tutorial_edit, null);
            split_line = mTutorialRange.split("\n");
            for (int i = 0; i < split_line.length; i++) {
                split_space = split_line[i].split(" ");
                if (i == 0) {
                    initRangeImage((ImageView)mTutorialSub.findViewById(R.id.RangeImage1), split_space);
                } else if (i == 1) {
                    initRangeImage((ImageView)mTutorialSub.findViewById(R.id.RangeImage2), split_space);
                } else if (i == 2) {
                    initRangeImage((ImageView)mTutorialSub.findViewById(R.id.RangeImage3), split_space);
                }
            }
        } else if (mTutorialMode.equals("tutorial_master")) {
            mTutorialSub = (ViewGroup)View.inflate(this, R.layout.tutorial_master, null);
            split_line = mTutorialRange.split("\n");
            for( int i=0; i < split_line.length; i++) {
                split_space = split_line[i].split(" ");
                if( i == 0 ) {
                    initRangeImage((ImageView)mTutorialSub.findViewById(R.id.RangeImage1), split_space);
                } else if( i == 1 ) {
                    initRangeImage((ImageView)mTutorialSub.findViewById(R.id.RangeImage2), split_space);
                } else if( i == 2 ) {
                    initRangeImage((ImageView)mTutorialSub.findViewById(R.id.RangeImage3), split_space);
                    // In tutorial_master, the third range line also sets the horizontal position
                    // of ArrowImage3.
                    initRangeArrawImage((ImageView)mTutorialSub.findViewById(R.id.ArrowImage3), split_space);
                }
            }
        } else if (mTutorialMode.equals("tutorial_onehandctl")) {
            mTutorialSub = (ViewGroup)View.inflate(this, R.layout.tutorial_onehandctl, null);
            Locale sysLocale = getResources().getConfiguration().locale;
            // The three one-hand controller pages get the "_k" backgrounds when the language is
            // "ko" and the "_e" backgrounds for any other language.
            if( sysLocale.getLanguage().equals("ko") ) {
                mTutorialSub.findViewById(R.id.TutorialOnehandctl01).setBackgroundResource(R.drawable.tips_one_hand_controller_01_k);
                mTutorialSub.findViewById(R.id.TutorialOnehandctl02).setBackgroundResource(R.drawable.tips_one_hand_controller_02_k);
                mTutorialSub.findViewById(R.id.TutorialOnehandctl03).setBackgroundResource(R.drawable.tips_one_hand_controller_03_k);
            } else {
                mTutorialSub.findViewById(R.id.TutorialOnehandctl01).setBackgroundResource(R.drawable.tips_one_hand_controller_01_e);
                mTutorialSub.findViewById(R.id.TutorialOnehandctl02).setBackgroundResource(R.drawable.tips_one_hand_controller_02_e);
                mTutorialSub.findViewById(R.id.TutorialOnehandctl03).setBackgroundResource(R.drawable.tips_one_hand_controller_03_e);
            }
        } else if (mTutorialMode.equals("tutorial_handwrite")) {
            mTutorialSub = (ViewGroup)View.inflate(this, R.layout.tutorial_handwrite, null);
            split_line = mTutorialRange.split("\n");
            for( int i=0; i < split_line.length; i++) {
                split_space = split_line[i].split(" ");
                if( i == 0 ) {
                    initRangeImage((ImageView)mTutorialSub.findViewById(R.id.RangeImage1), split_space);
                } else if( i == 1 ) {
                    initRangeImage((ImageView)mTutorialSub.findViewById(R.id.RangeImage2), split_space);
                } else if( i == 2 ) {
                    initRangeImage((ImageView)mTutorialSub.findViewById(R.id.RangeImage3), split_space);
                }
            }
        } else if (mTutorialMode.equals("tutorial_object")) {
            mTutorialSub = (ViewGroup)View.inflate(this, R.layout.tutorial_object, null);
            split_line = mTutorialRange.split("\n");
            for( int i=0; i < split_line.length; i++) {
                split_space = split_line[i].split(" ");
                // tutorial_object has one range image, so only the first line is used.
                if( i == 0 ) {
                    initRangeImage((ImageView)mTutorialSub.findViewById(R.id.RangeImage1), split_space);
                }
            }
        } else if (mTutorialMode.equals("tutorial_move")) {
            mTutorialSub = (ViewGroup)View.inflate(this, R.layout.tutorial_move, null);
        }
        mTutorialMain.addView(mTutorialSub);
    }

    /**
     * Makes the view at mTutorialPage visible and sets every other id of the mode to GONE, so
     * exactly one page of the current mode shows. Ids are looked up in mTutorialSub on each call.
     */
    void setTutorialPage() {
        if(mTutorialSub!=null) {
            if (mTutorialMode.equals("tutorial_edit")) {
                for( int i=0; i < mTutorialEditId.length; i++) {
                    if( i == mTutorialPage ) {
                        mTutorialSub.findViewById(mTutorialEditId[i]).setVisibility(View.VISIBLE);
                    } else {
                        mTutorialSub.findViewById(mTutorialEditId[i]).setVisibility(View.GONE);
                    }
                }
                // Any earlier DrawPen is detached on every tutorial_edit page change, so at most
                // one is ever attached.
                if (mDrawView != null) {
                    mTutorialMain.removeView(mDrawView);
                    mDrawView = null;
                }
                // A fresh DrawPen is sized to the main container's current width and height and
                // uses SettingInfo.mPenKind. For example, stepping 0 to 1 adds it and stepping 1
                // to 2 removes it.
                if (mTutorialPage == 1) {
                    mDrawView = new DrawPen(this, mTutorialMain.getWidth(), mTutorialMain.getHeight(),
                            SettingInfo.mPenKind, false);
                    mTutorialMain.addView(mDrawView);
                }
            } else if (mTutorialMode.equals("tutorial_master")) {
                for( int i=0; i < mTutorialMasterId.length; i++) {
                    if( i == mTutorialPage ) {
                        mTutorialSub.findViewById(mTutorialMasterId[i]).setVisibility(View.VISIBLE);
                    } else {
                        mTutorialSub.findViewById(mTutorialMasterId[i]).setVisibility(View.GONE);
                    }
                }
            } else if (mTutorialMode.equals("tutorial_onehandctl")) {
                for( int i=0; i < mTutorialOnehandctlId.length; i++) {
                    if( i == mTutorialPage ) {
                        mTutorialSub.findViewById(mTutorialOnehandctlId[i]).setVisibility(View.VISIBLE);
                    } else {
                        mTutorialSub.findViewById(mTutorialOnehandctlId[i]).setVisibility(View.GONE);
                    }
                }
            } else if (mTutorialMode.equals("tutorial_handwrite")) {
                for( int i=0; i < mTutorialHandwriteId.length; i++) {
                    if( i == mTutorialPage ) {
                        mTutorialSub.findViewById(mTutorialHandwriteId[i]).setVisibility(View.VISIBLE);
                    } else {
                        mTutorialSub.findViewById(mTutorialHandwriteId[i]).setVisibility(View.GONE);
                    }
                }
            } else if (mTutorialMode.equals("tutorial_object")) {
                for( int i=0; i < mTutorialObjectId.length; i++) {
                    if( i == mTutorialPage ) {
                        mTutorialSub.findViewById(mTutorialObjectId[i]).setVisibility(View.VISIBLE);
                    } else {
                        mTutorialSub.findViewById(mTutorialObjectId[i]).setVisibility(View.GONE);
                    }
                }
            } else if (mTutorialMode.equals("tutorial_move")) {
                for( int i=0; i < mTutorialMoveId.length; i++) {
                    if( i == mTutorialPage ) {
                        mTutorialSub.findViewById(mTutorialMoveId[i]).setVisibility(View.VISIBLE);
                    } else {
                        mTutorialSub.findViewById(mTutorialMoveId[i]).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Closes the activity as soon as the window attributes report a width and height that are both
     * positive. mDualFinish is set before finish so that onDestroy skips the tutorial DB update.
     */
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        if( params != null ) {
            if( params.width > 0 && params.height > 0 ) {
                mDualFinish = true;
                finish();
            }
        }
    }

    /**
     * Page ids in display order; each array's length is the page count the navigation handlers
     * compare against: 4 for edit, 3 for master and onehandctl, and 2 for handwrite, object and
     * move.
     */
    private static int[] mTutorialEditId = {
    	R.id.TutorialEdit01,
    	R.id.TutorialEdit02,
    	R.id.TutorialEdit03,
    	R.id.TutorialEdit04
    };
    private static int[] mTutorialMasterId = {
    	R.id.TutorialMaster01,
    	R.id.TutorialMaster02,
    	R.id.TutorialMaster03
    };
    private static int[] mTutorialOnehandctlId = {
    	R.id.TutorialOnehandctl01,
    	R.id.TutorialOnehandctl02,
    	R.id.TutorialOnehandctl03
    };
    private static int[] mTutorialHandwriteId = {
    	R.id.TutorialHandwrite01,
    	R.id.TutorialHandwrite02
    };
    private static int[] mTutorialObjectId = {
    	R.id.TutorialObject01,
    	R.id.TutorialObject02
    };
    private static int[] mTutorialMoveId = {
    	R.id.TutorialMove01,
    	R.id.TutorialMove02
    };
}
