/*
 * Custom drawing view that turns touch input into pen strokes on an offscreen ARGB bitmap and
 * keeps a ten-step undo/redo history. Touch events flow from onTouchEvent through touch_start,
 * touch_move and touchActionUp into touch_up, which draw curve segments or textured stamps into
 * mCanvas (backed by mBitmap), while onDraw shows mBitmap plus any path still being built. Each
 * finished stroke becomes a DrawData record of touch points, or a full-canvas snapshot for brush,
 * textured, fill and erase kinds, and setDrawUndoData pushes it. drawUndo and drawRedo rebuild the
 * canvas from mUndoBackup or the latest snapshot by replaying records through the same touch
 * methods with mIsDummyDraw set. Spare full-size bitmaps sit in a pool that onPause and
 * setLayerEnable(false) release and later calls rebuild, snapshots are spilled to PNG files while
 * paused, and clearBitmap must be the last call.
 */
package com.almero.app.skypen.page.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddSavePointinfo;
import com.almero.app.skypen.component.AppColorTable;
import com.almero.app.skypen.component.DrawData;
import com.almero.app.skypen.component.DrawDataPoint;
import com.almero.app.skypen.component.listener.DrawPenListener;
import com.almero.app.skypen.data.SettingInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pen kinds are plain ints 0 to 22, named in the comment on the switch in setUpPen(int); every
 * method here branches on them by number.
 */
public class DrawPen extends View {
	/**
	 * Gates every Log call in this class; with false the log strings are never built.
	 */
	private static boolean LOG = false;
	private static String TAG = "DrawPen";

	/**
	 * The two music arrays are index-aligned four-image sets: setUpPen(16) scales them into
	 * mMusic1 and mMusic1_f, and drawBitmapMusic uses the second set when the stroke moves left,
	 * cycling images by mStempCount.
	 */
	public static int[] music_s = new int[]{R.drawable.source_music1, R.drawable.source_music2, R.drawable.source_music3_f, R.drawable.source_music3};
    public static int[] music_f = new int[]{R.drawable.source_music1_f, R.drawable.source_music2_f, R.drawable.source_music3, R.drawable.source_music3_f};
	private static int[] space_src = new int[]{R.drawable.source_space1, R.drawable.source_space2, R.drawable.source_space3, R.drawable.source_space4};
	private static int[] mustache_src = new int[]{R.drawable.source_mustache1, R.drawable.source_mustache2, R.drawable.source_mustache3, R.drawable.source_mustache4};
	/**
	 * Unlike the other stamp sets, these seven images are scaled to the stroke height with their
	 * aspect ratio kept, and a tap draws all of them side by side.
	 */
	private static int[] very_good_src = new int[]{R.drawable.source_very_good1, R.drawable.source_very_good2, R.drawable.source_very_good3, R.drawable.source_very_good4, R.drawable.source_very_good5, R.drawable.source_very_good6, R.drawable.source_very_good7};

	private Context mContext;
	private int mViewWidth;
	private int mViewHeight;
	/**
	 * Current pen kind; touch_move, touch_up and setDrawUndoData all branch on it.
	 */
	private int mPenKind;
	private boolean mUseUndo;
	
	private Paint	mPaint;
	/**
	 * Committed drawing; mCanvas draws into it and onDraw copies it to the screen.
	 */
	public Bitmap	mBitmap;
	private Canvas	mCanvas;
	private Path	mPath;
	private Paint	mBitmapPaint;
	private Paint	mPaintBG;
	/**
	 * Base image for undo: the canvas as it was before the oldest entry still in mUndoData.
	 * drawUndo draws it when no snapshot entry precedes the target, and setDrawUndoData folds the
	 * evicted oldest entry into it.
	 */
	private Bitmap mUndoBackup;
	private Paint mDrawPointPaint;
	private Paint mClearPaint;
	private Paint mDrawPaint;
	/**
	 * Set when a stroke moves or a point or path is committed; only setRecoding clears it.
	 */
	private boolean mRecoding = false;
	
	/**
	 * True from touch_start until touchActionUp, so a stroke is ended at most once even when
	 * several code paths try to end it.
	 */
	private boolean mTouchMode;
	/**
	 * True from touch_start until the first segment is drawn; if still true at touch_up the stroke
	 * counts as a tap and gets a single dab or stamp. setDrawPointEnable can also set it.
	 */
	private boolean mDrawPoint;
	private BlurMaskFilter mBlur;

	private boolean mEnableDraw;
	/**
	 * Set when a second finger lands outside palm mode, or by a state-5 record on replay; while
	 * set, move events are ignored.
	 */
	private boolean mCheckMulti = false;
	private boolean mActivityState = true;

	private boolean mSetBtnVisible = true;
	private boolean mConverText = false;
	private boolean mChange = false;

	private boolean mHWMode = false;
	private boolean mHWChange = false;
	/**
	 * Number of active history entries, 0 to 10; entries at or beyond this index in mUndoData are
	 * redo entries.
	 */
	private int mDataCnt = 0;
	
	private int mCanvasX = 0;
	private int mCanvasY = 0;
	/**
	 * Record of the stroke in progress; created in touch_start for live strokes and handed to
	 * mUndoData by setDrawUndoData.
	 */
	private DrawData mDrawData;

	/**
	 * Texture bitmaps per kind, scaled square to the integer stroke width by setUpPen and released
	 * by clearBitmap; mShapedraw is the chalk image behind mBitmapShader.
	 */
	private Shader mBitmapShader;
	private Bitmap mShapedraw = null;
	private Bitmap mMaker = null;
	private Bitmap mCreyon = null;
	private Bitmap mRendomColor = null;
	private Bitmap mPastel = null;
	private Bitmap mCoares = null;
	private Bitmap mScratch = null;
	private Bitmap mSharpenRendom = null;
	private Bitmap mFlat = null;
	private Bitmap mOil = null;
	private Bitmap mWashPaint = null;
	
	/**
	 * Stamp image sets for kinds 16, 17, 20 and 21, filled by setUpPen and indexed in parallel
	 * with the drawable arrays above.
	 */
	private Bitmap[] mMusic1 = new Bitmap[music_s.length];
	private Bitmap[] mMusic1_f = new Bitmap[music_f.length];
	private Bitmap[] mSrcSpace = new Bitmap[space_src.length];
	private Bitmap[] mSrcVeryGood = new Bitmap[very_good_src.length];
	private Bitmap[] mSrcMustache = new Bitmap[mustache_src.length];

	/**
	 * Scaled export returned by getBitmapDat; recycled and replaced on the next call.
	 */
	private Bitmap mBitmapResize = null;
	
    /**
     * mX,mY is the last accepted point and mPrevX,mPrevY the one before it; each segment is a
     * quadratic curve from midpoint(prev, last) through last to midpoint(last, new).
     */
    private float 	mX, mY;
    private float 	mPrevX, mPrevY;
    /**
     * Midpoint of the previous segment end, read by moveinvalidate to widen the dirty rectangle
     * toward where the curve bent.
     */
    private int 	mMoveRealX, mMoveRealY;
    /**
     * Clamp limits set in onTouchEvent: the minimum for both axes, the maximum x and the maximum
     * y.
     */
    private float 	mStrokeX_Width, mStrokeX_Height, mStrokeY_Height;
    public Bitmap	mHWBgBitmap;
    private Canvas	mHWBgCanvas;
    /**
     * mMaxPenStroke is the configured width after per-kind scaling; mIncPenStroke and
     * mCurrPenStroke drive the width ramps of the ball point, brush and fountain pen.
     */
    private float	mMaxPenStroke;
    private float	mIncPenStroke;
    private float	mCurrPenStroke = 1.0f;
    /**
     * 0 until a stroke draws its first segment, then 1; from the second segment on, only the
     * newest curve is drawn.
     */
    private int 	mPrevTouchMode;
    private int		mPenAlpha = 100;

    /**
     * Kind 13 uses this in place of black-like colors; every other kind uses table entry 0.
     */
    private static final int BLACK_PAINT_COLOR = 0xFF010101;
    /**
     * Ball point alpha starts at 100 in touch_start and rises 35 per segment to at most 200: 100,
     * 135, 170, 200.
     */
    private static final int PEN_ALPHA_INC = 35;
    private static final int PEN_ALPHA_MAX = 200;
    /**
     * Moves shorter than 2 px on both axes draw nothing and do not advance mX,mY, so small moves
     * add up until the gap reaches 2 px.
     */
    private static final float TOUCH_TOLERANCE = 2;
    /**
     * History list; setDrawUndoData keeps it at no more than ten entries.
     */
    private List<DrawData> mUndoData = new ArrayList<DrawData>();
    private Bitmap mFrontImage;

    /**
     * Rainbow pen color, stepped by getChangeColor through six phases tracked in
     * mChangeColorState; it starts at pure red and carries over between strokes.
     */
    private int mChangeColor = 0xFFFF0000;
    private int mChangeColorState = 0; 
    
	/**
	 * Pool of full-size bitmaps lent to history entries as snapshots and given back by
	 * clearUndoData.
	 */
	private List<Bitmap> mBitmapUnUse = new ArrayList<Bitmap>();
	/**
	 * Ink points logged while converting handwriting to text: x of -1 ends a stroke, -2 and -3
	 * mark leaving and entering the eraser. mUndoPoint holds points taken off by drawUndo for
	 * drawRedo to put back.
	 */
	private List<AddSavePointinfo> mSavePoint;
	private List<AddSavePointinfo> mUndoPoint;

	private Handler mHandler;
	private boolean mOnResume;
	private DrawPenListener mListener;
	/**
	 * True while drawUndoData replays an entry, so the touch methods skip recording, invalidation
	 * and ink logging.
	 */
	private boolean mIsDummyDraw;
	/**
	 * Count of pool bitmaps freed by onPause or setLayerEnable(false); the handler, setDrawing,
	 * setLayerEnable(true) or the next history push recreates that many and resets it to 0.
	 */
	private int mUnUseCount;

	/**
	 * Folder for spilled snapshots; named once on first pause and deleted by clearBitmap.
	 */
	private String mTempDir;
	/**
	 * Pointer id of the finger that draws in palm mode.
	 */
	private int mTouchIndex = 0;
	
	/**
	 * Fixed rotation sequence walked by random_index, which touch_start resets, so a replayed
	 * stroke gets the same rotations as the live one.
	 */
	private static int[] random_dig = {33, 252, 99, 275, 77, 208, 11, 319, 56, 348};
	private int random_index;
	/**
	 * Set while a flood fill runs and cleared by handler message 16 sent 500 ms later; kind-13
	 * taps in between are ignored.
	 */
	private boolean mPaintLock = false;
	
	/**
	 * Sizes the view and canvas, allocates the undo base and, when undo is on without memory
	 * saving, eleven pool bitmaps, then builds the handler and applies penKind. Running out of
	 * memory while allocating finishes the activity task and returns early, leaving the later
	 * fields unset.
	 */
	public DrawPen(Context con, int width, int height, int penKind, boolean undo) {
		super(con);
		
		mContext = con;
		mViewWidth = width;
		mViewHeight = height;
		mPenKind = penKind;		
		mUseUndo = undo;
		
		// When the view is requested at the full size stored in SettingInfo, the backing bitmap is
		// shrunk by mFhdSaveR; with a ratio of 0.5, for example, 1080x1920 would become 540x960.
		if ( SkyPenFeature.USE_FHD_MEMORYSAVE ) {
			int w = SettingInfo.mSize[ 0 ];
			int h = SettingInfo.mSize[ 1 ];
			
			if ( ( width == w ) && ( height == h ) ) {
				mViewWidth = (int)( mViewWidth * SkyPenFeature.mFhdSaveR );
				mViewHeight = (int)( mViewHeight * SkyPenFeature.mFhdSaveR );
			}
		}
		
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams( mViewWidth, mViewHeight );
		setLayoutParams( layout );
        // Margins are set on the params after attaching them; mCanvasX and mCanvasY are both 0
        // here.
        layout.setMargins( mCanvasX, mCanvasY, 0, 0 );
     
		// A shrunk view is scaled back to the requested size. Scaling is about the view center, so
		// a translation of half the growth moves the top-left corner back to the origin: 540 px
		// scaled by 2 spans -270..810, and a 270 px shift gives 0..1080.
		if ( SkyPenFeature.USE_FHD_MEMORYSAVE ) {
			if ( ( width > mViewWidth ) || ( height > mViewHeight ) ) {
				float zoomx = width / (float)mViewWidth;
				float zoomy = height / (float)mViewHeight;
				
				setScaleX( zoomx );
				setScaleY( zoomy );
				setTranslationX( ( ( (float)mViewWidth * zoomx ) - mViewWidth ) / 2 );
				setTranslationY( ( ( (float)mViewHeight * zoomy ) - mViewHeight ) / 2 );
			}
		}

        mPaint = new Paint();        
        mPaint.setAntiAlias( true );
        mPaint.setDither( true );
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin( Paint.Join.ROUND );
        mPaint.setStrokeCap( Paint.Cap.ROUND );

        mBitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
        mCanvas = new Canvas( mBitmap );
        mPath   = new Path();
        mBitmapPaint = new Paint( Paint.FILTER_BITMAP_FLAG );
        
        // Alpha 0, so the rectangle onDraw paints with it leaves the canvas unchanged.
        mPaintBG = new Paint();
        mPaintBG.setAlpha( 0 );

        try {
            // The undo base starts as a blank canvas-sized bitmap.
            mUndoBackup = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError  e) {
        	Toast.makeText(mContext, mContext.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
			Activity act = (Activity) mContext;
			act.finishAffinity();
        	return;
        }
        
        // Eraser cursor paint; transparent until a kind-22 stroke starts, and onDraw draws the
        // cursor circle with it.
        mDrawPointPaint = new Paint();
        mDrawPointPaint.setColor( Color.TRANSPARENT );
        mDrawPointPaint.setStrokeWidth( 2 );
        mDrawPointPaint.setStyle(Paint.Style.STROKE);
        BlurMaskFilter blur = new BlurMaskFilter( 1, BlurMaskFilter.Blur.NORMAL );
        mDrawPointPaint.setMaskFilter( blur );
                
        mTouchMode = false;
        mDrawPoint = false;
        mEnableDraw = true;

        // CLEAR-mode fill used to wipe a bitmap to fully transparent before copying into it.
        mClearPaint = new Paint();
        mClearPaint.setStyle( Paint.Style.FILL );
        mClearPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );

        // Plain paint for copying whole bitmaps.
        mDrawPaint = new Paint();
        
		// Eleven covers the ten history snapshots plus one for an incoming stroke, which takes its
		// bitmap before the evicted oldest entry returns its own.
		if ( ( mUseUndo == true ) && ( SkyPenFeature.USE_FHD_MEMORYSAVE == false ) ) {
			for ( int i = 0; i < 11; i ++ ) {			
				try {
					Bitmap bitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
					mBitmapUnUse.add( bitmap );
				} catch (OutOfMemoryError  e) {
		        	Toast.makeText( mContext, mContext.getResources().getString(R.string.error), Toast.LENGTH_SHORT ).show();
					Activity act = (Activity) mContext;
					act.finishAffinity();
		        	return;
				}			
			}
		}
        
        initHandler();
        
        // Applies the initial pen: width, color, alpha and texture bitmaps for penKind.
        setUpPen( penKind );
	}

	/**
	 * The handler is bound to the constructing thread's looper, so its messages run there. Message
	 * 16 releases the flood fill lock; any other message, such as the 0 that onResume sends,
	 * refills the pool with the bitmaps freed earlier if drawing is enabled.
	 */
	private void initHandler() {
		mHandler = new Handler() {			
			@Override
			public void handleMessage(Message msg) {
				if ( msg.what == 16 ) {
					mPaintLock = false;
				} else if ( ( mEnableDraw == true ) && ( mUnUseCount > 0 ) && ( mBitmapUnUse != null ) ) {
					for (int i = 0; i < mUnUseCount; i ++) {
						Bitmap bitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
						if (bitmap != null) {
							mBitmapUnUse.add(bitmap);
						}
					}					
					mUnUseCount = 0;
				}
			}
		};		
	}
	
	/**
	 * Cancels a pending pool refill, marks the view paused and, with undo on, starts spilling
	 * snapshots to files and frees the spare pool.
	 */
	public void onPause() {
		mHandler.removeMessages(0);
		mOnResume = false;
	
		if ( mUseUndo == true ) {
			if ( mTempDir == null ) {
				// The folder name carries the current time in ms; it is created once and reused on
				// later pauses.
				mTempDir = SkyPenConst.SKYPEN_PATH + "/./temp/undo_" + System.currentTimeMillis();
				Util.makeDir(mTempDir);
			}	
	
			if (mUndoData != null) {
				// Only one spill task is started, and only if some entry still holds a snapshot in
				// memory.
				for (int i = 0; i < mUndoData.size(); i++) {
					if ( mUndoData.get(i).mFillBitmap != null ) {
						mHandler.post(mDoSomething);
						break;
					}
				}
			}
	
			// The pool is emptied and its size remembered in mUnUseCount; the check on 0 keeps a
			// count from an earlier release from being overwritten, so the right number is
			// recreated later.
			if ((mBitmapUnUse != null) && (mUnUseCount == 0)) {
				mUnUseCount = mBitmapUnUse.size();
				for (int i = 0; i < mBitmapUnUse.size(); i++) {
					mBitmapUnUse.get(i).recycle();
				}
				mBitmapUnUse.clear();			
			}
		}
	}

	// While paused, moves the undo bitmaps to temp files one at a time.
	final Runnable mDoSomething = new Runnable() {
	    public void run() {
	    	if ( mOnResume == false ) {
                for (int i = 0; i < mUndoData.size(); i++) {
                    if ( mUndoData.get(i).mFillBitmap != null ) {
			            // Time-based file name; drawUndoData, setDrawUndoData and clearUndoData
			            // later read or delete mTempDir plus this name.
			            mUndoData.get(i).mUndoFile = System.currentTimeMillis() + ".png"; 	
			            // The snapshot is freed only after a successful save; on failure the entry
			            // keeps its bitmap and the next run tries it again under a new name.
			            if ( Util.saveBitmap( mUndoData.get(i).mFillBitmap, mTempDir + "/" + mUndoData.get(i).mUndoFile, 
	        		            Bitmap.CompressFormat.PNG ) ) {
			            	mUndoData.get(i).mFillBitmap.recycle();
			            	mUndoData.get(i).mFillBitmap = null;
			            }
	                    // One entry per run, rescheduled every 300 ms, so the chain ends when no
	                    // entry holds a bitmap or onResume sets mOnResume.
	                    mHandler.postDelayed(mDoSomething, 300);
	                    break;
	                }
                }  
	    	}
	    }
	};
	
	/**
	 * Resumes only when the storage permission check does not return -1; with undo on, message 0
	 * after 300 ms rebuilds the pool. Spilled files stay on disk and are loaded back when an entry
	 * is replayed or evicted.
	 */
	public void onResume() {
		if ( Util.getStoragePermission() != -1 ) {
			mOnResume = true;
	    
			if ( mUseUndo == true ) {
				mHandler.sendEmptyMessageDelayed(0, 300);
			}
		}
	}

	public void setHandWrite( boolean set ) {
		mHWMode = set;
	}
	
	public void setListener(DrawPenListener listener) {
		mListener = listener;
	}
	
	/**
	 * Loads an image as the new canvas content. It becomes the undo base, history is cleared, and
	 * read is recycled, so the caller must not use it afterwards. A null read changes nothing.
	 */
	public void setReadDat(Bitmap read) {
		if (read != null) {
			if ( SkyPenFeature.USE_FHD_MEMORYSAVE ) {
				// In memory-save mode a larger image is scaled down to the view size; the scaled
				// copy is recycled only when it is a separate object from read.
				if ( ( read.getHeight() > mBitmap.getHeight() ) || ( read.getWidth() > mBitmap.getWidth() ) ) {
					Bitmap resize = Bitmap.createScaledBitmap(read, mViewWidth, mViewHeight, true);
					mCanvas.drawBitmap( resize, 0, 0, mBitmapPaint);
					if ( read.equals( resize ) == false ) {
						resize.recycle();
					}
				} else {
					mCanvas.drawBitmap( read, 0, 0, mBitmapPaint);					
				}
			} else {
				mCanvas.drawBitmap( read, 0, 0, mBitmapPaint);
			}
	
			if ( mUndoBackup != null ) {
				mUndoBackup.recycle();
			}
			mUndoBackup = null;
			// The undo base is a copy of the canvas after loading, so undo never goes back past
			// the loaded image.
			mUndoBackup = Bitmap.createBitmap( mBitmap );
			read.recycle();

			clearUndoAllData();
		}
	}

	public void setPaintAlpha(int alp) {
		mPaint.setAlpha( alp );
	}

	public void setPaintXfermode(Xfermode xfermode) {
		mPaint.setXfermode( xfermode );
	}
	
	public void setPaintMaskFilter(MaskFilter maskfilter) {
		mPaint.setMaskFilter( maskfilter );
	}
	
	/**
	 * Returns the image to save. In memory-save mode outside handwriting, when the full size
	 * exceeds the canvas, it returns a copy scaled back up by 1/mFhdSaveR, which is recycled on
	 * the next call, so callers must finish with it first. Otherwise the live mBitmap itself is
	 * returned.
	 */
	public Bitmap getBitmapDat() {
		Bitmap ret = null;

		if ( SkyPenFeature.USE_FHD_MEMORYSAVE ) {
			int w = SettingInfo.mSize[ 0 ];
			int h = SettingInfo.mSize[ 1 ];

			if ( ( mHWMode == false ) && ( ( w > mBitmap.getWidth() ) || ( h > mBitmap.getHeight() ) ) ) {
				if ( mBitmapResize != null ) {
					mBitmapResize.recycle();
				}
				mBitmapResize = Bitmap.createScaledBitmap( mBitmap, (int)( mViewWidth / SkyPenFeature.mFhdSaveR ), (int)( mViewHeight / SkyPenFeature.mFhdSaveR ), true );
				ret = mBitmapResize;
			} else {
				ret = mBitmap;
			}
		} else {
			ret = mBitmap;
		}
		
		return ret;
	}
	
	/**
	 * The live canvas bitmap at its possibly reduced size, never scaled.
	 */
	public Bitmap getRealBitmapDat() {
		return mBitmap;
	}
	
	public boolean getRecoding() {
		return mRecoding;
	}

	public boolean getChange() {
		return mChange;
	}

	public void setRecoding(boolean record) {
		mRecoding = record;
	}

	public void setChange(boolean change) {
		mChange = change;
	}

	public boolean getConverText() {
		return mConverText;
	}
	
	/**
	 * Enables ink logging and forces a black 15 px fountain pen. mConverText is set before
	 * setUpPen(1), so switching away from the eraser here already logs a -2 marker.
	 */
	public void setConverText(boolean set) {
		mConverText = set;
		if ( mSavePoint == null ) {
			mSavePoint = new ArrayList<AddSavePointinfo>();
		}
		setUpPen( 1 );
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth( 15 );		
	}

	/**
	 * Clearing mCheckMulti lets the next move draw again after a focus change.
	 */
	public void setForeground( boolean state ) {
		mCheckMulti = false;
		mActivityState = state;
	}

	public boolean getForegroundState() {
		return mActivityState;
	}
	
	/**
	 * Configures mPaint for a kind from the stored settings and loads or rescales its texture
	 * bitmaps. setData holds width in px at 0, a color at 1 that is a table index when setData[2]
	 * is 0 and an ARGB value otherwise, and alpha at 3.
	 */
	public void setUpPen( int penKind ) {
		// Maximum pen size is converted from dp to px with the display density on every call.
		SettingInfo.mPenMaxSize = (int)( SkyPenFeature.PEN_MAX_SIZE * mContext.getResources().getDisplayMetrics().density );
		
		int[] setData = SettingInfo.getPenSetting( penKind );

		int gap_px = setData[ 0 ];
		// A width of zero or less falls back to 5 px.
		if ( gap_px <= 0 ) {
			gap_px = 5;
		}

		// While converting, entering the eraser logs (-3, eraser width) and leaving it logs (-2,
		// 0); saveInk replaces a trailing marker below -1, so quick switches collapse to the last
		// one.
		if ( ( mConverText == true ) && ( mPenKind != penKind ) && ( mSavePoint != null ) ) {
			if ( penKind == 22 ) {
				saveInk( -3.0f, (float)( gap_px * 1.3 ) );
			} else if ( mPenKind == 22 ) {
				saveInk( -2.0f, 0 );
			}
		}
		
		mPenKind = penKind;
		
		// Eraser width is 1.3 times the setting and stamp kinds 16, 17, 20 and 21 use 1.5 times,
		// so a setting of 10 gives 13 and 15 px. mMaxPenStroke keeps the scaled value, and
		// touch_start records it.
		if ( penKind == 22 ) {
			mPaint.setStrokeWidth( (float)( gap_px * 1.3 ) );
			mMaxPenStroke = (float)( gap_px * 1.3 );
		} else if ( ( penKind == 16 ) || ( penKind == 17 ) || 
				( penKind == 20 ) || ( penKind == 21 ) ) {
			mPaint.setStrokeWidth( (float)( gap_px * 1.5 ) );
			mMaxPenStroke = (float)( gap_px * 1.5 );
		} else {
			mPaint.setStrokeWidth( gap_px );
			mMaxPenStroke = gap_px;
		}
		// Every effect of the previous kind is cleared first so only this kind's effects apply.
		mPaint.setMaskFilter(null); 
		mPaint.setStrokeJoin( Paint.Join.ROUND );
		mPaint.setStrokeCap( Paint.Cap.ROUND );
		mPaint.setShader( null );		
		mPaint.setXfermode( null );
		mPaint.setColorFilter( null );
		mPaint.setPathEffect( null );
		
		if ( setData[2] == 0 ) {
			mPaint.setColor( AppColorTable.mMemoColorTable[ setData[ 1 ] ] );
		} else {
			mPaint.setColor( setData[ 1 ] );
		}
		
		// Black-like colors are swapped: opaque black, 0xFF000001 (black plus one) and their
		// 0xFE-alpha forms become BLACK_PAINT_COLOR for kind 13 and table entry 0 for the rest.
		if ( ( mPaint.getColor() == Color.BLACK ) || ( mPaint.getColor() == ( Color.BLACK + 0x000001 ) ) || 
				( mPaint.getColor() == 0xFE000000 ) || ( mPaint.getColor() == 0xFE000001 ) ) {
			if ( mPenKind == 13 ) {
				mPaint.setColor( BLACK_PAINT_COLOR );
			} else {
				mPaint.setColor( AppColorTable.mMemoColorTable[ 0 ] );
			}
		}
		
		switch ( penKind ) { // 0{ball point}, 1{fountain pen}, 2{brush}, 3{highliter}, 4{rough}, 5{marker}, 6{crayon}, 7{pastel}, 8{rendom color}
		                     // 9{wash paint}, 10{flat}, 11{artpaint}, 12{oil}, 13{paint}, 14{sharpen rendom}, 15{scratch}, 16{musical note},
		                     // 17{very good!}, 18{pencil}, 19{ShapeDraw}, 20{mustache}, 21{space}, 22{Erased}
			case 0:
				// Full opacity here, but touch_start then drops the ball point to 1.5 px and alpha
				// 100 for each stroke.
				setPaintAlpha( 255 );
				mPaint.setStrokeJoin( Paint.Join.MITER );
				mPaint.setStrokeCap( Paint.Cap.BUTT );
		        break;

			case 1:
				if ( SkyPenFeature.USE_UPGRADE_PEN == false ) {
					// Without the upgraded pen the stroke is one dp, in px, thinner than the
					// setting.
					mPaint.setStrokeWidth( mMaxPenStroke - mContext.getResources().getDisplayMetrics().density );
				}
				if ( SkyPenFeature.USE_FHD_MEMORYSAVE ) {
					mBlur = new BlurMaskFilter( 2, BlurMaskFilter.Blur.INNER );
					mPaint.setMaskFilter( mBlur );
				}
				setPaintAlpha( setData[ 3 ] );
				break;

			case 2:
	            if ( SkyPenFeature.USE_BRUSH_EFFECT ) {
		            setPaintAlpha( 0xfe );
		            // Blur radius is a twentieth of the width, so a 10 px brush gets 0.5; the
		            // fallback of 1 applies only when the width is 0 or less.
		            mBlur = new BlurMaskFilter( ( (mPaint.getStrokeWidth() / 20) > 0 ) ? (mPaint.getStrokeWidth() / 20) : 1, BlurMaskFilter.Blur.NORMAL );
		            mPaint.setMaskFilter( mBlur );
	            }
	            break;
	            
			case 3:
				mPaint.setStrokeJoin( Paint.Join.MITER );
				mPaint.setStrokeCap( Paint.Cap.SQUARE );
				setPaintAlpha( setData[ 3 ] );
				break;

			case 4:
				// The texture is reloaded only if missing or its width differs from the integer
				// stroke width, so repeated calls with the same width reuse it. The same test
				// guards each textured kind below.
				if ( ( mMaker == null ) || ( mMaker.getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					if (mMaker != null) {
						mMaker.recycle();
						mMaker = null;
					}
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_rough, mContext);
					if ( bitmap != null ) {
						mMaker = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}
				// The rough pen uses half the configured alpha.
				setPaintAlpha( setData[ 3 ] / 2 );
				break;

			case 5:	
				setPaintAlpha( setData[ 3 ] );
				// Marker blur radius equals the stroke width; touch_move invalidates twice the
				// width for this kind, which covers the blur.
				mBlur = new BlurMaskFilter( mPaint.getStrokeWidth(), BlurMaskFilter.Blur.NORMAL );
				mPaint.setMaskFilter( mBlur );
				break;

			case 6: 
				if ( ( mCreyon == null ) || ( mCreyon.getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					if (mCreyon != null) {
						mCreyon.recycle();
						mCreyon = null;
					}
					Bitmap bitmap = Util.res2Bitmap( R.drawable.source_crayon, mContext );
					if ( bitmap != null ) {
						mCreyon = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}
				setPaintAlpha( setData[ 3 ] );
				break;

			case 8: 
				if ( ( mRendomColor == null ) || ( mRendomColor.getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					if (mRendomColor != null) {
						mRendomColor.recycle();
						mRendomColor = null;
					}
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_rainbow, mContext);
					if ( bitmap != null ) {				
						mRendomColor = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}
				setPaintAlpha( setData[ 3 ] );
				break;

			case 7:
				if ( ( mPastel == null ) || ( mPastel.getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					if (mPastel != null) {
						mPastel.recycle();
						mPastel = null;
					}
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_pastel, mContext);
					if ( bitmap != null ) {
						mPastel = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}
				setPaintAlpha( setData[ 3 ] );
				break;

			case 9: 
				if ( ( mWashPaint == null ) || ( mWashPaint.getWidth() != (int)mPaint.getStrokeWidth() ) ) {			
					if (mWashPaint != null) {
						mWashPaint.recycle();
						mWashPaint = null;
					}
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_water, mContext);
					if ( bitmap != null ) {
						mWashPaint = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());				
						bitmap.recycle();
					}
				}
				setPaintAlpha( setData[ 3 ] );
				break;

			case 10: 
				if ( ( mFlat == null ) || ( mFlat.getWidth() != (int) mPaint.getStrokeWidth() ) ) {
					if ( mFlat != null ) {
						mFlat.recycle();
						mFlat = null;
					}
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_flat, mContext);
					if ( bitmap != null ) {
						mFlat = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}
				setPaintAlpha( setData[ 3 ] );
				break;

			case 11: 
				if ( ( mCoares == null ) || ( mCoares.getWidth() != (int)mPaint.getStrokeWidth() ) ) {		
					if (mCoares != null) {
						mCoares.recycle();
						mCoares = null;
					}				
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_art_paint, mContext);
					if ( bitmap != null ) {
						mCoares = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}
				setPaintAlpha( setData[ 3 ] );
				break;

			case 12: 
				if ( ( mOil == null ) || ( mOil.getWidth() != (int) mPaint.getStrokeWidth() ) ) {
					if ( mOil != null ) {				
						mOil.recycle();
						mOil = null;
					}
				
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_oil, mContext);
					if ( bitmap != null ) {			
						mOil = Util.bitmapResize(bitmap, (int) mPaint.getStrokeWidth(), (int) mPaint.getStrokeWidth() );
						bitmap.recycle();
					}
				}
				setPaintAlpha( setData[ 3 ] );
				break;

			case 14: 
				if ( ( mSharpenRendom == null ) || ( mSharpenRendom.getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					if (mSharpenRendom != null) {
						mSharpenRendom.recycle();
						mSharpenRendom = null;
					}
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_cross, mContext);
					if ( bitmap != null ) {
						mSharpenRendom = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}
				setPaintAlpha( setData[ 3 ] );
				break;

			case 15: 
				if ( ( mScratch == null ) || ( mScratch.getWidth() != (int) mPaint.getStrokeWidth() ) ) {
					if ( mScratch != null ) {
						mScratch.recycle();
						mScratch = null;
					}
					Bitmap bitmap = Util.res2Bitmap( R.drawable.source_scratch, mContext );
					if ( bitmap != null ) {				
						mScratch = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());	
						bitmap.recycle();
					}
				}
				setPaintAlpha( setData[ 3 ] );
				break;

			case 16: 
				if ( ( mMusic1[0] == null ) || ( mMusic1[0].getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					// Only index 0 is checked; each new image is loaded before the old one at its
					// index is recycled.
					for ( int i = 0; i < music_s.length; i ++ ) {
						Bitmap bitmap = Util.res2Bitmap(music_s[i], mContext);
						if ( mMusic1[i] != null ) {				
							mMusic1[i].recycle();
							mMusic1[i] = null;
						}
						if ( bitmap != null ) {				
							mMusic1[i] = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());	
							bitmap.recycle();
						}
					}
				}
				if ( ( mMusic1_f[0] == null ) || ( mMusic1_f[0].getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					for ( int i = 0; i < music_f.length; i ++ ) {
						Bitmap bitmap = Util.res2Bitmap(music_f[i], mContext);
						if ( mMusic1_f[i] != null ) {				
							mMusic1_f[i].recycle();
							mMusic1_f[i] = null;
						}
						if ( bitmap != null ) {				
							mMusic1_f[i] = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());	
							bitmap.recycle();
						}
					}
				}
				setPaintAlpha( setData[ 3 ] );
				break;

			case 17: 
				if ( ( mSrcVeryGood[0] == null ) || ( mSrcVeryGood[0].getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					for ( int i = 0; i < very_good_src.length; i ++ ) {
						Bitmap bitmap = Util.res2Bitmap(very_good_src[i], mContext);
						if ( mSrcVeryGood[i] != null ) {				
							mSrcVeryGood[i].recycle();
							mSrcVeryGood[i] = null;
						}
						if ( bitmap != null ) {		
							// Scaled to the stroke height with aspect kept: a 300x100 image at 15
							// px becomes 45x15.
							int width = (int)( mPaint.getStrokeWidth() / bitmap.getHeight() * bitmap.getWidth() );
							mSrcVeryGood[i] = Util.bitmapResize(bitmap, width, (int)mPaint.getStrokeWidth());	
							bitmap.recycle();
						}
					}
				}
				setPaintAlpha( setData[ 3 ] );
				break;

			case 18:
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeJoin(Paint.Join.ROUND);
				mPaint.setStrokeCap(Paint.Cap.ROUND);
				
				// Dash on for one width and off for two: a 6 px pencil draws 6 px dashes with 12
				// px gaps.
				DashPathEffect dash = new DashPathEffect( new float[]{ mPaint.getStrokeWidth(), mPaint.getStrokeWidth() * 2 }, 0.0f );
				mPaint.setPathEffect( dash );
				setPaintAlpha( setData[ 3 ] );
				break;

			case 19:
				// The chalk image and its repeating shader are made once and kept for later calls;
				// alpha is applied only when the shader exists.
				if ( mShapedraw == null ) {
					mShapedraw = Util.res2Bitmap(R.drawable.chalk, mContext);
					if ( mShapedraw != null ) {
						mBitmapShader = new BitmapShader( mShapedraw, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
					}
				}
	
				if (mBitmapShader != null) {
					mPaint.setShader(mBitmapShader);
					setPaintAlpha( setData[ 3 ] );
				}
				break;
				
			case 20: 
				if ( ( mSrcMustache[0] == null ) || ( mSrcMustache[0].getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					for ( int i = 0; i < mustache_src.length; i ++ ) {
						Bitmap bitmap = Util.res2Bitmap(mustache_src[i], mContext);
						if ( mSrcMustache[i] != null ) {				
							mSrcMustache[i].recycle();
							mSrcMustache[i] = null;
						}
						if ( bitmap != null ) {				
							mSrcMustache[i] = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());	
							bitmap.recycle();	
						}
					}
				}
				setPaintAlpha( setData[ 3 ] );
				break;

			case 22:
				// CLEAR mode makes every stroke of this kind wipe pixels to transparent, so color
				// and alpha have no effect.
				setPaintXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
				break;

			case 21: 
				if ( ( mSrcSpace[0] == null ) || ( mSrcSpace[0].getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					for ( int i = 0; i < space_src.length; i ++ ) {
						Bitmap bitmap = Util.res2Bitmap(space_src[i], mContext);
						if ( mSrcSpace[i] != null ) {				
							mSrcSpace[i].recycle();
							mSrcSpace[i] = null;
						}
						if ( bitmap != null ) {				
							mSrcSpace[i] = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());	
							bitmap.recycle();	
						}
					}
				}
				
				setPaintAlpha( setData[ 3 ] );
				break;

			// Kind 13 has no case: it keeps the color set above, alpha included.
			default:
				break;
		}
	}

	/**
	 * Releases all bitmaps, history, temp files and handler messages, nulling the fields. It must
	 * be the last call on the view: afterwards most methods dereference fields nulled here.
	 */
	public void clearBitmap() {
		if ( mBitmap != null ) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if ( mBitmapResize != null ) {
			mBitmapResize.recycle();
			mBitmapResize = null;
		}
		
		mCanvas = null;
		mPath   = null;
		mPaint  = null;
		mBitmapPaint = null;
		mPaintBG = null;
		mDrawPointPaint = null;
		
		mContext = null;
		if ( mRendomColor != null ) {
			mRendomColor.recycle();
			mRendomColor = null;
		}
		if ( mCreyon != null ) {
			mCreyon.recycle();
			mCreyon = null;
		}
		if ( mMaker != null ) {
			mMaker.recycle();
			mMaker = null;
		}
		if ( mCoares != null ) {
			mCoares.recycle();
			mCoares = null;
		}
		if ( mSharpenRendom != null ) {
			mSharpenRendom.recycle();
			mSharpenRendom = null;
		}
		if ( mScratch != null ) {
			mScratch.recycle();
			mScratch = null;
		}
		if ( mFlat != null ) {
			mFlat.recycle();
			mFlat = null;
		}

		if ( mPastel != null ) {
			mPastel.recycle();
			mPastel = null;
		}		
		
		if ( mOil != null ) {
			mOil.recycle();
			mOil = null;
		}
		if ( mWashPaint != null ) {			
			mWashPaint.recycle();
			mWashPaint = null;
		}
		
		if ( mShapedraw != null ) {
			mShapedraw.recycle();
			mShapedraw = null;			
		}

		mBitmapShader = null;
		mListener = null;

		if ( mUndoBackup != null ) {
			mUndoBackup.recycle();			
			mUndoBackup = null;
		}

		mDrawData = null;
		if ( mSavePoint != null ) {
			mSavePoint.clear();
			mSavePoint = null;
		}
		if ( mUndoPoint != null ) {
			mUndoPoint.clear();
			mUndoPoint = null;
		}

		if ( mHWBgBitmap != null ) {
			mHWBgBitmap.recycle();
			mHWBgBitmap = null;
		}
		mHWBgCanvas = null;

		if ( mMusic1 != null ) {
			for ( int i = 0; i < mMusic1.length; i ++ ) {
				if ( mMusic1[i] != null ) {				
					mMusic1[i].recycle();
				}
				mMusic1[i] = null;
			}
			mMusic1 = null;
		}

		if ( mMusic1_f != null ) {
			for ( int i = 0; i < mMusic1_f.length; i ++ ) {
				if ( mMusic1_f[i] != null ) {				
					mMusic1_f[i].recycle();
				}
				mMusic1_f[i] = null;
			}
			mMusic1_f = null;
		}

		if ( mSrcSpace != null ) {
			for ( int i = 0; i < mSrcSpace.length; i ++ ) {
				if ( mSrcSpace[i] != null ) {				
					mSrcSpace[i].recycle();
				}
				mSrcSpace[i] = null;
			}
			mSrcSpace = null;
		}

		if ( mSrcVeryGood != null ) {
			for ( int i = 0; i < mSrcVeryGood.length; i ++ ) {
				if ( mSrcVeryGood[i] != null ) {				
					mSrcVeryGood[i].recycle();
				}
				mSrcVeryGood[i] = null;
			}
			mSrcVeryGood = null;
		}

		if ( mSrcMustache != null ) {
			for ( int i = 0; i < mSrcMustache.length; i ++ ) {
				if ( mSrcMustache[i] != null ) {				
					mSrcMustache[i].recycle();
				}
				mSrcMustache[i] = null;
			}
			mSrcMustache = null;
		}

		// mBitmap is already null, so clearUndoAllData skips its copy into the undo base; entry
		// snapshots go back to the pool and are recycled with it just below.
		clearUndoAllData();
		
		if ( mBitmapUnUse != null ) {
			for ( int i = 0; i < mBitmapUnUse.size(); i ++ ) {
				mBitmapUnUse.get(i).recycle();
			}
			mBitmapUnUse.clear();
			mBitmapUnUse = null;
		}

		// Removes any spilled snapshot files with their folder.
		if ( mTempDir != null ) {
			Util.deleteDir(mTempDir);
		}

		if ( mHandler != null ) {
			mHandler.removeMessages(0);
			mHandler.removeMessages(16);
			mHandler = null;
		}		
	}
	
	public void setDrawPointEnable( boolean set ) {
		mDrawPoint = set;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect( 0, 0, mViewWidth, mViewHeight, mPaintBG );

        if ( mHWMode == true ) {
            if ( mHWBgBitmap != null ) {
                canvas.drawBitmap( mHWBgBitmap, 0, 0, mBitmapPaint );
            }
            if ( mFrontImage != null ) {
                canvas.drawBitmap( mFrontImage, 0, 0, mBitmapPaint );
            }
        }

        canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint );
        if ( mPenKind != 22 ) {
	        canvas.drawPath(mPath, mPaint);
        } else {
	    	// The eraser already wipes mBitmap on every move, so only a cursor circle of its width
	    	// is drawn, visible while mDrawPointPaint is black.
	    	canvas.drawCircle(mX, mY, mPaint.getStrokeWidth() / 2, mDrawPointPaint );
        }
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ( LOG ) Log.e( TAG, "onTouchEvent() " + event.getAction() );
		
		// A cancel just leaves touch mode: touch_up never runs, so the stroke is not finished or
		// pushed to history.
		if ( ( event.getAction() & MotionEvent.ACTION_MASK ) == MotionEvent.ACTION_CANCEL ) {
			mTouchMode = false;
		}

		if ( ( mEnableDraw == true ) && ( ( SettingInfo.mPenOnlyOn == false ) || ( event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS ) ) && ( getForegroundState() == true ) ) { 
			
			if ( mPaint != null ) {
				float x = event.getX(0);
				float y = event.getY(0);

				if ( SkyPenFeature.USE_PALM_TOUCH_MODE ) {					
					// On a multi-finger down, the pointer with the smallest touch major below 2
					// becomes the drawing pointer; 0xFF means none qualified and the previous
					// choice stays.
					if ( ( event.getPointerCount() > 1 ) &&
							( ( ( event.getAction() & MotionEvent.ACTION_MASK ) == MotionEvent.ACTION_DOWN ) || 
									( ( event.getAction() & MotionEvent.ACTION_MASK ) == MotionEvent.ACTION_POINTER_DOWN ) ) ) {
						int index = 0xFF;
						for ( int i=0; i < event.getPointerCount(); i++ ) {
							if ( event.getToolMajor( i ) < 2 ) {
								if ( index == 0xFF ) {
									index = i;
								} else {
									if ( event.getToolMajor( i ) < event.getToolMajor( index ) ) {
										index = i;
									}
								}
							}
						}
						if ( index != 0xFF ) {
							mTouchIndex = event.getPointerId( index );
						}
					}

					// If the tracked pointer is gone, the open stroke is finished and the pointer
					// at index 0 is tracked instead.
					if ( event.findPointerIndex( mTouchIndex ) == -1 ) {
						if (mTouchMode == true) {
							touchActionUp( true );
						}
						mTouchIndex = event.getPointerId( 0 );
					}

					// Coordinates come from the tracked pointer rather than index 0.
					x = event.getX( event.findPointerIndex( mTouchIndex ) );
					y = event.getY( event.findPointerIndex( mTouchIndex ) );
				}

				// Clamp bounds inset by a quarter width: with width 20 on a 1080x1920 view, x
				// stays in 5..1075 and y in 5..1915. All three branches clamp y the same way; they
				// differ only in x.
				mStrokeX_Width = mCanvasX + mPaint.getStrokeWidth() / 4;
				mStrokeX_Height = mViewWidth - mPaint.getStrokeWidth() / 4;
				mStrokeY_Height = mViewHeight - mPaint.getStrokeWidth() / 4;

				if ( x <= mStrokeX_Width ) {
					if ( y <= mStrokeX_Width ) {
						y = mStrokeX_Width;				
					} else if ( y >= mStrokeY_Height ) {
						y = mStrokeY_Height;
					}
					x = mStrokeX_Width;
				} else if ( x >= mStrokeX_Height ) {
					if ( y <= mStrokeX_Width ) {
						y = mStrokeX_Width;				
					} else if ( y >= mStrokeY_Height ) {
						y = mStrokeY_Height;
					}
					x = mStrokeX_Height;
				} else {
					if ( y <= mStrokeX_Width ) {
						y = mStrokeX_Width;				
					} else if ( y >= mStrokeY_Height ) {
						y = mStrokeY_Height;
					}
				}
				
				switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
					case MotionEvent.ACTION_DOWN:
						if ( SkyPenFeature.USE_PALM_TOUCH_MODE ) {
							// In palm mode the tracked pointer id is compared with
							// findPointerIndex of the action index; on mismatch the event is
							// consumed without drawing.
							if ( mTouchIndex != event.findPointerIndex( event.getActionIndex() ) ) {
								return true;
							}
							// A stroke still open from another pointer is finished before the new
							// one starts.
							if ( mTouchMode == true ) {
								touchActionUp( true );
							}
						}

						mCheckMulti = false;
						touch_start( x, y );
						break;

					case MotionEvent.ACTION_MOVE:
						if (mCheckMulti == false) {
							touch_move( x, y );
						}
						break;

					// In palm mode only the tracked pointer's up finishes the stroke.
					case MotionEvent.ACTION_UP:
						if ( SkyPenFeature.USE_PALM_TOUCH_MODE ) {
							if ( mTouchIndex != event.findPointerIndex( event.getActionIndex() ) ) {
								return true;
							}
						}
						if ( LOG ) Log.e( TAG, " |-- ACTION_UP" );
	
						touchActionUp( true );
	
						break;

					case MotionEvent.ACTION_POINTER_DOWN:
						if ( SkyPenFeature.USE_PALM_TOUCH_MODE ) {
							if ( mTouchIndex != event.findPointerIndex( event.getActionIndex() ) ) {
								return true;
							}
							if ( mTouchMode == true ) {
								touchActionUp( true );
							}

							mCheckMulti = false;
							touch_start( x, y );
						} else {
							// Without palm mode a second finger ends the stroke without an up
							// point and blocks moves until a pointer lifts or a new touch starts.
							touchActionUp( false );
							mCheckMulti = true;
						}
						break;

					// Lifting any finger removes the move block; in palm mode lifting the tracked
					// finger also finishes the stroke.
					case MotionEvent.ACTION_POINTER_UP:
						mCheckMulti = false;
						if ( SkyPenFeature.USE_PALM_TOUCH_MODE ) {
							if ( mTouchIndex != event.findPointerIndex( event.getActionIndex() ) ) {
								return true;
							}
							touchActionUp( true );
						}
						break;

				}
				
				// Accepted events are consumed so the rest of the gesture keeps coming here.
				return true;
			}

		}
		
		return false;
	}
	
	/**
	 * Ends the open stroke once and does nothing if none is open. actionUp false finishes it as a
	 * partial stroke, as when a second finger lands. In handwriting mode a non-eraser stroke marks
	 * the content changed and tells the listener.
	 */
	public void touchActionUp( boolean actionUp ) {
		if ( LOG ) Log.e( TAG, "touchActionUp() actionUp : " + actionUp + ", mTouchMode :" + mTouchMode + ", mSetBtnVisible :" + mSetBtnVisible );
		
		if (mTouchMode == true) {
			mTouchMode = false;

			if ( mSetBtnVisible == false ) {
				mSetBtnVisible = true;
			}
			touch_up(actionUp);
	
			if ( ( mListener != null ) && ( mListener.getHandWriteMode() ) && ( mPenKind != 22 ) ) {
				mHWChange = true;
				mListener.callHandEditListener();
			}			
		}
	}
	
	/**
	 * When the point sits in a corner of the clamp area, adds a curve from mX,mY half a width
	 * outward diagonally so the stroke reaches into the corner; with width 20 a start at (5,5)
	 * extends to (-5,-5). Edges away from the corners add nothing.
	 */
	private void conerRevision(float x, float y) {
		if ( x <= mStrokeX_Width ) {
			if ( y <= mStrokeX_Width) {
				mPath.quadTo( mX, mY, mX - mPaint.getStrokeWidth() / 2 , mY - mPaint.getStrokeWidth() / 2 );
			} else if ( y >= mStrokeY_Height ) {
				mPath.quadTo( mX, mY, mX - mPaint.getStrokeWidth() / 2 , mY + mPaint.getStrokeWidth() / 2 );
			}
		} else if ( x >= mStrokeX_Height ) {
			if ( y <= mStrokeX_Width) {
				mPath.quadTo( mX, mY, mX + mPaint.getStrokeWidth() / 2 , mY - mPaint.getStrokeWidth() / 2 );
			} else if ( y >= mStrokeY_Height ) {
				mPath.quadTo( mX, mY, mX + mPaint.getStrokeWidth() / 2 , mY + mPaint.getStrokeWidth() / 2 );
			}
		}
	}

    /**
     * Starts a stroke: clears per-stroke counters, records the first point with state 0, and sets
     * kind-specific starting width or color.
     */
    private void touch_start(float x, float y) {
 		mTouchMode = true;
		mDrawPoint = false;
		mPath.reset();
		// Stamp counters and the rotation index restart per stroke, so a replay repeats the same
		// stamp images and angles.
		mStempCount = 0;
		mStempLength = 0;
		random_index = 0;
		
		// Only live strokes are recorded. The record keeps kind, scaled max width, color and alpha
		// so setUpPen(DrawData) can restore the pen on replay; alpha is taken before the ball
		// point override below.
		if ( mIsDummyDraw == false ) {
			mDrawData = new DrawData();
			
			if ( mDrawData != null ) {
				DrawDataPoint pos = new DrawDataPoint( x, y, 0 );
				mDrawData.pos.add( pos );
				
				mDrawData.kindBrush = mPenKind;
				mDrawData.kindStoke = mMaxPenStroke;
				mDrawData.kindColor = mPaint.getColor();
				mDrawData.kindTrans = mPaint.getAlpha();
			}
		}

		mPath.moveTo(x, y);
		mX = x;
        mY = y;
		mPrevX = x;
		mPrevY = y;
		mPrevTouchMode = 0;
		mDrawPoint = true;
		
		// The ball point ramps from 1.5 px to at most 2.0 px in 0.2 steps along with its alpha.
		if ( mPenKind == 0 ) {
			mPenAlpha = 100;
			mCurrPenStroke = 1.5f;
			mIncPenStroke = 0.2f;
			mPaint.setStrokeWidth( mCurrPenStroke );
			mPaint.setAlpha( mPenAlpha );	
    	} else if ( mPenKind == 2 ) {
    		if ( SkyPenFeature.USE_BRUSH_EFFECT ) {
    			mCurrPenStroke = mPaint.getStrokeWidth();
    		} else {
	    		// The plain brush starts at mMaxPenStroke / PEN_MAX_SIZE px, at least 1, and grows
	    		// by half that per segment; the cap in touch_move works out to mMaxPenStroke,
	    		// reached after about 2 x PEN_MAX_SIZE segments.
	    		mIncPenStroke = mMaxPenStroke / SkyPenFeature.PEN_MAX_SIZE;
				if ( mIncPenStroke < 1.0f ) {
					mCurrPenStroke = 1.0f;
				} else {
					mCurrPenStroke = mIncPenStroke;
				}
				mPaint.setStrokeWidth( mCurrPenStroke );
    		}
		} else if ( ( mPenKind == 1 ) && ( SkyPenFeature.USE_UPGRADE_PEN == true ) ) {		
			// The upgraded fountain pen starts at half the max width; touch_move then steers the
			// width by direction between that and the max.
			mIncPenStroke = 0.5f;
			mCurrPenStroke = mMaxPenStroke * mIncPenStroke;
			mPaint.setStrokeWidth( mCurrPenStroke );			
		} else if ( mPenKind == 8 ) {
    		mPaint.setColor( getChangeColor() );
    	} else if ( mPenKind == 22 ) {
	    	// Shows the eraser cursor; touch_up hides it again.
	    	mDrawPointPaint.setColor( Color.BLACK );	    	
    	}
		
		// Called with the start point, so a stroke starting in a corner opens with a short
		// diagonal.
		conerRevision( x, y );
		
		// Logs the start point for text conversion.
		if ( ( mConverText == true ) && ( mIsDummyDraw == false ) ) {
			saveInk( x, y );
		}
    }

    /**
     * Adds a point to the stroke. Every point is recorded, even under the tolerance, so a replay
     * runs the same checks; only a move of 2 px or more draws a segment and advances mX,mY.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        boolean stamp_point = false;
        int bX, bY;
        
        if (mTouchMode == true) {
        	if ( ( mDrawData != null ) && ( mIsDummyDraw == false ) && ( mDrawData.pos != null ) ) {
	    		DrawDataPoint pos = new DrawDataPoint( x, y, 2 );
	    		mDrawData.pos.add( pos );
        	}
	    	
	    	mRecoding = true;	    	
	    	mChange = true;
	    	// Hidden while drawing; touchActionUp sets it back.
	    	if ( mSetBtnVisible == true ) {
	    		mSetBtnVisible = false;
	    	}

            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            	// Uses the new clamped point but draws from the previous mX,mY.
            	conerRevision( x, y );
            	
                if ( mPenKind == 0 ) {
	            	// From the second segment on, only the newest curve is drawn after raising
	            	// alpha and width: alpha 100 at 1.5 px on the first segment, then 135 at 1.7,
	            	// 170 at 1.9 and 200 at 2.0.
	            	if ( mPrevTouchMode == 1 ) {
						mPenAlpha += PEN_ALPHA_INC;
						mCurrPenStroke += mIncPenStroke;
						if ( mPenAlpha > PEN_ALPHA_MAX ) {
							mPenAlpha = PEN_ALPHA_MAX;
						}
						if ( mCurrPenStroke > 2.0f ) {
							mCurrPenStroke = 2.0f;
						}
						mPaint.setStrokeWidth( mCurrPenStroke );
						mPaint.setAlpha( mPenAlpha );
						mPath.reset();
						mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
						mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2);
						mCanvas.drawPath( mPath, mPaint );
						// 2.0 px is the largest ball point width, so the dirty area uses it
						// directly.
						moveinvalidate( x, y, 2.0f );
						mPath.reset();
	            	} else {
	            		mPaint.setStrokeWidth( mCurrPenStroke );
	            		mPaint.setAlpha( mPenAlpha );
	            		mPrevTouchMode = 1;
		                mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2);			    
		    			mCanvas.drawPath( mPath, mPaint );
		    			moveinvalidate( x, y, 2.0f );		    			
	            	}
                } else if ( mPenKind == 2 ) {
                	if ( SkyPenFeature.USE_BRUSH_EFFECT ) {
                		// Effect brush: the first accepted move only enters segment mode and keeps
                		// the tap flag; later curves are drawn as dots by drawingBrushPen, whose
                		// returned width carries into the next segment.
                		if ( mPrevTouchMode == 1 ) {
		    				mPath.reset();
		    				mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
		    				mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2);	    	
		    				mCurrPenStroke = drawingBrushPen( mPath, mCurrPenStroke );
		    				if ( mIsDummyDraw == false ) {
		    					moveinvalidate( x, y, mPaint.getStrokeWidth() );
		    				}	    				
	    					mPath.reset();
                		} else {
                			stamp_point = true;
                			mPrevTouchMode = 1;
                		}
                	} else {
	    	            if ( mPrevTouchMode == 1 ) {
	    	            	// Grows by half a step per segment up to mMaxPenStroke.
	    	            	mCurrPenStroke += mIncPenStroke / 2;
	    	            	if ( mCurrPenStroke > ( mIncPenStroke * SkyPenFeature.PEN_MAX_SIZE ) ) {
	    	            		mCurrPenStroke = mIncPenStroke * SkyPenFeature.PEN_MAX_SIZE;
	    	            	}
	    	            	mPaint.setStrokeWidth( mCurrPenStroke );
	    	            	
	    					mPath.reset();
	    					mPath.moveTo((mPrevX + mX ) / 2, ( mPrevY + mY ) / 2 );
	    					mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2 );			    
	    	    			mCanvas.drawPath( mPath, mPaint );
		    				if ( mIsDummyDraw == false ) {
	    	    				moveinvalidate( x, y, mPaint.getStrokeWidth() );
		    				}
						    mPath.reset();
	    	            } else {
	    	            	mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2 );			    
			    			mCanvas.drawPath( mPath, mPaint );
			    			if ( mIsDummyDraw == false ) {
			    				moveinvalidate( x, y, mPaint.getStrokeWidth() );
			    			}
	    	            	
	    	            	mPrevTouchMode = 1;
	    	            }
                	}
                } else if ( ( mPenKind == 1 ) && ( SkyPenFeature.USE_UPGRADE_PEN == true ) ) {
    				if ( mPrevTouchMode == 1 ) {
    					// The width updates only when y is inside (2, view height). Its target
    					// follows segment direction: half the max when horizontal, rising to the
    					// max when vertical.
    					if ( ( y > TOUCH_TOLERANCE ) && ( y < mViewHeight ) ) {
    						double angle = getAngle( (int)( mPrevX + mX ) / 2, (int)( mPrevY + mY ) / 2, (int)mX, (int)mY );
    		    			float penStroke = (float) ( ( mMaxPenStroke * mIncPenStroke ) + ( mMaxPenStroke * ( 1.0f - mIncPenStroke ) ) *  Math.abs(Math.sin(Math.toRadians(angle))) );
    		    			float incMaxStroke = 0.5f;
    		    			// The width moves at most 0.5 px per segment toward the target, then
    		    			// is kept within half max to max; with max 10 and a vertical run from
    		    			// 5 px it goes 5.5, 6, 6.5 and so on.
    		    			if ( ( Math.abs(mCurrPenStroke - penStroke) > incMaxStroke ) ) {
    		    				if ( mCurrPenStroke - penStroke > 0 ) {
    		    					mCurrPenStroke -= incMaxStroke;
    		    				} else {
    		    					mCurrPenStroke += incMaxStroke;
    		    				}
    		    			}
    		    			
    						if ( mCurrPenStroke < ( mMaxPenStroke * mIncPenStroke ) ) {
    							mCurrPenStroke = mMaxPenStroke * mIncPenStroke;
    						} else if ( mCurrPenStroke > mMaxPenStroke ) {
    							mCurrPenStroke = mMaxPenStroke;							
    						}
    						mPaint.setStrokeWidth( mCurrPenStroke );
    					}

    					mPath.reset();
    					mPath.moveTo((mPrevX + mX ) / 2, ( mPrevY + mY ) / 2 );
    					mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2 );			    
    	    			mCanvas.drawPath( mPath, mPaint );
	    				if ( mIsDummyDraw == false ) {
    	    				moveinvalidate( x, y, mPaint.getStrokeWidth() );
	    				}
    				    mPath.reset();
    				} else {
    					stamp_point = true;
    					mPrevTouchMode = 1;
    				}
                } else if ( mPenKind == 8 ) {
    	        	// Each accepted move advances the rainbow color one step; drawBitmapAlongPath
    	        	// also retints each stamp when the segment is longer than the texture.
    	        	mPaint.setColor( getChangeColor() );
					if ( mPrevTouchMode == 1 ) {
	    				mPath.reset();
	    				mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
	    				mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2);
	    				if ( mRendomColor != null ) { 
	    					drawBitmapAlongPath( mPath, mRendomColor, true );
	    				}
	    				if ( mIsDummyDraw == false ) {
	    					moveinvalidate( x, y, mPaint.getStrokeWidth() );
	    				}
    					mPath.reset();
					} else {
						stamp_point = true;
						mPrevTouchMode = 1;
					}
                } else if ( mPenKind == 4 ) {
					// Same pattern for each textured kind below: the first accepted move only
					// enters segment mode and leaves the tap flag set; later moves stamp along the
					// new curve and clear the path.
					if ( mPrevTouchMode == 1 ) {
	    				mPath.reset();
	    				mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
	    				mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2);
	    				if ( mMaker != null ) {
	    					drawBitmapMaker( mPath, mMaker );
	    				}
	    				if ( mIsDummyDraw == false ) {
	    					moveinvalidate( x, y, mPaint.getStrokeWidth() );
	    				}
    					mPath.reset();
					} else {
						stamp_point = true;
						mPrevTouchMode = 1;
					}
                } else if ( mPenKind == 7 ) {
					if ( mPrevTouchMode == 1 ) {
	    				mPath.reset();
	    				mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
	    				mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2);
	    				if ( mPastel != null ) {
	    					drawCrayon( mPath, mPastel );
	    				}
	    				if ( mIsDummyDraw == false ) {
	    					moveinvalidate( x, y, mPaint.getStrokeWidth() );
	    				}
    					mPath.reset();
					} else {
						stamp_point = true;
						mPrevTouchMode = 1;
					}
                } else if ( mPenKind == 6 ) {
					if ( mPrevTouchMode == 1 ) {
	    				mPath.reset();
	    				mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
	    				mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2);
	    				if ( mCreyon != null ) {
	    					drawCrayon( mPath, mCreyon );
	    				}
	    				if ( mIsDummyDraw == false ) {
	    					moveinvalidate( x, y, mPaint.getStrokeWidth() );
	    				}
    					mPath.reset();
					} else {
						stamp_point = true;
						mPrevTouchMode = 1;
					}
                } else if ( mPenKind == 16 ) {
					if ( mPrevTouchMode == 1 ) {
	    				mPath.reset();
	    				mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
	    				mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2);
	    				// mPrevX greater than mX means the stroke moves left, which selects the
	    				// mirrored note set.
	    				if ( mPrevX > mX ) {
	    					// Returns true when the segment was too short to stamp, which keeps
	    					// the tap flag.
	    					stamp_point = drawBitmapMusic( mPath, true );
	    				} else {
		    				stamp_point = drawBitmapMusic( mPath, false );
	    				}	    				
	    				if ( mIsDummyDraw == false ) {
	    					moveinvalidate( x, y, mPaint.getStrokeWidth() );
	    				}
    					mPath.reset();
					} else {
						stamp_point = true;
						mPrevTouchMode = 1;
					}
	    		} else if ( mPenKind == 5 ) {
					// The marker path accumulates and onDraw redraws it blurred every frame; it
					// reaches the bitmap only at touch_up. The doubled width covers the blur.
					mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2 );
					if ( mIsDummyDraw == false ) {
						moveinvalidate( x, y, mPaint.getStrokeWidth() * 2 );
					}
	    		} else if ( ( mPenKind == 21 ) || 
	    				( mPenKind == 20 ) ||
	    				( mPenKind == 17 ) ) {
	    			if ( mPrevTouchMode == 1 ) {
	    				mPath.reset();
	    				mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
	    				mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2 );
	    				if ( mPenKind == 21 ) {
	    					// Each stamp kind uses its own image set; the return value keeps the
	    					// tap flag if nothing was stamped.
	    					stamp_point = drawBitmapStamp( mPath, mSrcSpace );
	    				} else if ( mPenKind == 17 ) {
	    					stamp_point = drawBitmapStamp( mPath, mSrcVeryGood );
	    				} else {
		    				stamp_point = drawBitmapStamp( mPath, mSrcMustache);
		    			}
	    				if ( mIsDummyDraw == false ) {
	    					moveinvalidate( x, y, mPaint.getStrokeWidth() );
	    				}
    					mPath.reset();
	    			} else {
	    				stamp_point = true;
	    				mPrevTouchMode = 1;
	    			}
                } else if ( mPenKind == 14 ) {
					if ( mPrevTouchMode == 1 ) {
	    				mPath.reset();
	    				mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
	    				mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2 );			    
	    				if ( mSharpenRendom != null ) {
	    					drawBitmapCross( mPath, mSharpenRendom );
	    				}
	    				if ( mIsDummyDraw == false ) {
	    					moveinvalidate( x, y, mPaint.getStrokeWidth() );
	    				}
    					mPath.reset();
					} else {
						stamp_point = true;
						mPrevTouchMode = 1;
					}
                } else if ( mPenKind == 11 ) {
					if ( mPrevTouchMode == 1 ) {
	    				mPath.reset();
	    				mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
	    				mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2);			    
	    				if ( mCoares != null ) {
	    					drawBitmapArtPaint( mPath, mCoares );
	    				}
	    				if ( mIsDummyDraw == false ) {
	    					moveinvalidate( x, y, mPaint.getStrokeWidth() );
	    				}
    					mPath.reset();
					} else {
						stamp_point = true;
						mPrevTouchMode = 1;
					}
                } else if ( mPenKind == 15 ) {
					if ( mPrevTouchMode == 1 ) {
	    				mPath.reset();
	    				mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
	    				mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2);			    
	    				if ( mScratch != null ) {
	    					drawBitmapScratch( mPath, mScratch );
	    				}
	    				if ( mIsDummyDraw == false ) {
	    					moveinvalidate( x, y, mPaint.getStrokeWidth() );
	    				}
    					mPath.reset();
					} else {
						stamp_point = true;
						mPrevTouchMode = 1;
					}
    			}  else if ( mPenKind == 10 ) {
					if ( mPrevTouchMode == 1 ) {
						mPath.reset();
	    				mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
	    				mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2);			    
	    				if ( mFlat != null ) {
	    					drawBitmapFlat( mPath, mFlat );
	    				}
	    				if ( mIsDummyDraw == false ) {
	    					moveinvalidate( x, y, mPaint.getStrokeWidth() );
	    				}
						mPath.reset();
					} else {
						stamp_point = true;
						mPrevTouchMode = 1;
					}
                } else if ( mPenKind == 12 ) {
			    	// Oil and water paint invalidate and reset the path whether or not they drew,
			    	// unlike the other textured kinds.
			    	if ( mPrevTouchMode == 1 ) {
			    		if ( mOil != null ) {
				    		mPath.reset();
				    		mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
				    		mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2);
				    		drawBitmapOil( mPath, mOil );        			
			    		}
			    	} else {
			    		stamp_point = true;
			    		mPrevTouchMode = 1;
			    	}
			    	if ( mIsDummyDraw == false ) {
				    	moveinvalidate( x, y, mPaint.getStrokeWidth() * 2 );
			    	}
			    	mPath.reset();
                } else if ( mPenKind == 9 ) {
					if ( mPrevTouchMode == 1 ) {
						if ( mWashPaint != null ) {
				    		mPath.reset();
				    		mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
				    		mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2);				        			
				    		drawBitmapWater( mPath, mWashPaint );				        			
						}
					} else {
						stamp_point = true;
						mPrevTouchMode = 1;
					}
			    	if ( mIsDummyDraw == false ) {
				    	moveinvalidate( x, y, mPaint.getStrokeWidth() * 2 );
			    	}
			    	mPath.reset();
                } else if ( mPenKind != 13 ) {
					mPath.quadTo(mX, mY, ( mX + x ) / 2, ( mY + y ) / 2 );
	    			if ( mIsDummyDraw == false ) {
	        			moveinvalidate( x, y, mPaint.getStrokeWidth() );
	    			}
                }

				// Midpoint of the old and new points, kept for the next moveinvalidate.
				bX = ( int ) ( mX + x ) / 2;
				bY = ( int ) ( mY + y ) / 2;
				mMoveRealX = bX;
				mMoveRealY = bY;
				
                // History shifts only after drawing, since the segment above uses the old mPrevX
                // and mX.
                mPrevX = mX;
                mPrevY = mY;
                mX = x;
                mY = y;

    			// Any drawn segment clears the tap flag, so touch_up will not add a dab.
    			if ( stamp_point == false ) {
    				mDrawPoint = false;
    			}
    			
    			// The eraser path so far is redrawn in CLEAR mode on each move; clearing the same
    			// pixels again changes nothing. In handwriting mode the background layer is wiped
    			// too.
    			if ( mPenKind == 22 ) {
    				mCanvas.drawPath( mPath, mPaint );
            		if ( ( mHWMode == true ) && ( mHWBgCanvas != null ) ) {
            			mHWBgCanvas.drawPath( mPath, mPaint );
            		}
    			}
			}         
		
			// Ink is logged for every move, including ones under the tolerance.
			if ( ( mConverText == true ) && ( mIsDummyDraw == false ) ) {
				saveInk( x, y );				
			}
		}
    }
    
    /**
     * Stamps a rotated, color-tinted texture every quarter texture width. pathDiv is the spacing
     * and advance the count: a 20 px texture gives 5 px spacing, and a 23 px segment gives advance
     * 4.6, so stamps at 0, 5, 10, 15 and 20 px.
     */
    private void drawCrayon( Path p, Bitmap bitmap ) {
		int pathDiv = bitmap.getWidth() / 4;
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure( p, false );
		final float length = meas.getLength();
		final float advance = length / pathDiv;
        final int flags = PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG;

        // SRC_ATOP keeps the texture's alpha and replaces its color with the pen color.
        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.SRC_ATOP );
        mPaint.setColorFilter( filter );
        
        for ( int i = 0; i < advance; i ++ ) {
        	if ( random_index >= random_dig.length ) {
				random_index = 0;
			}
	        int degrees = random_dig[random_index];
    		random_index ++;
    		
        	meas.getMatrix( pathDiv * i, m, flags );
			m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );
			m.preRotate( degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2 );
			
			mCanvas.drawBitmap( bitmap, m, mPaint );
        }
    }

    /**
     * Stamps the texture at 20 evenly spaced points whatever the length, rotating 30 degrees per
     * stamp; a 40 px segment gives a stamp every 2 px. With changeColor and a segment longer than
     * the texture, each stamp gets the next rainbow color; otherwise the filter set first applies
     * to all.
     */
    private void drawBitmapAlongPath( Path p, Bitmap bitmap, boolean changeColor ) {
		int pathDiv = 20;
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure( p, false );
		final float length = meas.getLength();
		final float advance = length / pathDiv;
        final int flags = PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG;
        int degrees = 0;

        PorterDuffColorFilter filter = new PorterDuffColorFilter(  mPaint.getColor(), PorterDuff.Mode.SRC_ATOP );
        mPaint.setColorFilter( filter );
        
        for ( int i = 0; i < pathDiv; i ++ ) {
        	if ( ( changeColor == true ) && ( length > bitmap.getWidth() ) ) {
                PorterDuffColorFilter filter2 = new PorterDuffColorFilter( getChangeColor(), PorterDuff.Mode.SRC_ATOP );
                mPaint.setColorFilter( filter2 );
        	}
        	
        	meas.getMatrix( i * advance, m, flags);
			m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );
			m.preRotate( degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2 );
			
			mCanvas.drawBitmap( bitmap, m, mPaint );

			// The angle runs 0, 30, ..., 360 and then wraps to 30.
			degrees += 30;
			if ( degrees > 360 ) {
				degrees -= 360;
			}
        }
    }
    
    /**
     * 20 unrotated stamps along the segment; MULTIPLY tints the texture by the pen color.
     */
    private void drawBitmapMaker( Path p, Bitmap bitmap ) {
		int pathDiv = 20;
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure( p, false );
		final float length = meas.getLength();
		final float advance = length / pathDiv;
        final int flags = PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG;

        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
        mPaint.setColorFilter( filter );
        
        for ( int i = 0; i < pathDiv; i ++ ) {
        	meas.getMatrix(i * advance, m, flags);
			m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );
			
			mCanvas.drawBitmap( bitmap, m, mPaint );
        }
    }
    
    /**
     * Shared by the stamp helpers: mStempCount picks the next image of a set, and mStempLength
     * holds segment length not yet stamped, truncated to int by +=. touch_start zeroes both.
     */
    private int mStempCount;
    private int mStempLength;
    /**
     * Stamps a note every half width, alternately nudged to either side of the path. Width 15 and
     * length 40 give pathDiv 5 and a stamp every 8 px. Returns true if nothing was stamped.
     */
    private boolean drawBitmapMusic( Path p, boolean flip ) {
		boolean stamp_point = true;
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure( p, false );
		final float length = meas.getLength();
        final int flags = PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG;

        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
        mPaint.setColorFilter( filter );
        
        int pathDiv = (int)( length / mPaint.getStrokeWidth() * 2 );
		final float advance = length / pathDiv;
        
        mStempLength += length;
        
        for ( int i = 0; i < pathDiv; i ++ ) {
        	meas.getMatrix( i * advance, m, flags );
			// Centering and the nudge use the first mirrored image's size for both sets.
			m.preTranslate( - mMusic1_f[0].getWidth() / 2, - mMusic1_f[0].getHeight() / 2 );
			if ( i % 2 > 0 ) {
				m.preTranslate( 0, mStempLength % mMusic1_f[0].getHeight() / 4 );
			} else {
				m.preTranslate( 0, - ( mStempLength % mMusic1_f[0].getHeight() / 4 ) );
			}
			if ( flip == true ) {
				mCanvas.drawBitmap( mMusic1_f[ mStempCount % mMusic1_f.length ], m, mPaint );
			} else {
				mCanvas.drawBitmap( mMusic1[ mStempCount % mMusic1.length ], m, mPaint );
			}

			mStempCount ++;
            // Zeroed after each stamp, so only the first stamp of a segment gets the
            // carried-length nudge and the rest sit on the path.
            mStempLength = 0;
            stamp_point = false;
        }
        
        // Length is left over only when the loop stamped nothing; once short segments add up past
        // half a width, one note is stamped at the segment start and that half width is consumed.
        if ( mStempLength > ( mPaint.getStrokeWidth() / 2 ) ) {
        	meas.getMatrix( 0, m, flags );
			m.preTranslate( - mMusic1_f[0].getWidth() / 2, - mMusic1_f[0].getHeight() / 2 );
			if ( mStempLength %2 > 0 ) { 
				m.preTranslate( 0, mStempLength % mMusic1_f[0].getHeight() / 4 );
			} else {
				m.preTranslate( 0, - ( mStempLength % mMusic1_f[0].getHeight() / 4 ) );
			}
			if ( flip == true ) {
				mCanvas.drawBitmap( mMusic1_f[ mStempCount % mMusic1.length ], m, mPaint );
			} else {
				mCanvas.drawBitmap( mMusic1[ mStempCount % mMusic1.length ], m, mPaint );
			}
			mStempLength -= ( mPaint.getStrokeWidth() / 2 );
			mStempCount ++;
        	stamp_point = false;
        }
        return stamp_point;
    }

    /**
     * Draws the tapering tail of the effect brush at stroke end. It measures the last quarter of
     * the final segment: under 1 dp nothing is drawn, under 30 dp the end is extended toward a
     * point from getAddPoint with twice the samples and half the taper rate, otherwise the last
     * half segment is used.
     */
    private void drawingEndPen( int bX, int bY, int tX, int tY, float currStrokeWidth ) {
		mPath.reset();
		mPath.moveTo(( bX + tX ) / 2, ( bY + tY ) / 2);
		mPath.lineTo(tX, tY);
        PathMeasure meas1 = new PathMeasure( mPath, false );

        mPath.reset();
        int pathDiv = 40;
        
        float incRate = 0.015f;
        if ( meas1.getLength() < Util.getPxFromDip( mContext, 1 ) ) {
        	return;
        } else if ( meas1.getLength() < Util.getPxFromDip( mContext, 30 ) ) {
			float tempPoint[] = getAddPoint( (int)( mPrevX + mX ) / 2, (int)( mPrevY + mY ) / 2, (int)mX, (int)mY, 0 );
			mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
			mPath.quadTo(mX, mY, ( mX + tempPoint[0] ) / 2, ( mY + tempPoint[1] ) / 2);
			mPath.lineTo(tempPoint[0], tempPoint[1]);
	        pathDiv *= 2;
	        incRate /= 2;
        } else {
			mPath.moveTo(( mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
			mPath.lineTo( mX, mY );
        }
        
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure( mPath, false );
		final float length = meas.getLength();
		final float advance = length / pathDiv;
        final int flags = PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG;

        float preX = 0.0f, preY = 0.0f;
        float[] values = null;
        Path path = new Path();
        Paint strokePaint = new Paint( mPaint );
        float strokeRate = currStrokeWidth / pathDiv;

		meas.getMatrix( advance, m, flags );
        for ( int i = 0; i < pathDiv ; i ++ ) {
        	path.reset();
        	meas.getMatrix( i * advance, m, flags );
        	values = new float[9];
            m.getValues( values );
            
            if ( i == 0 ) {
            	preX = values[Matrix.MTRANS_X];
            	preY = values[Matrix.MTRANS_Y];
            } else {
            	float nowX = values[Matrix.MTRANS_X];
            	float nowY = values[Matrix.MTRANS_Y];
            	
    			path.moveTo(preX, preY);
    			path.lineTo(nowX, nowY);
    			// Width shrinks quadratically along the tail: width 10, 40 samples and rate 0.015
    			// give 6.5 px at sample 20 and about 0.4 px at sample 39.
    			float strokeWidth = currStrokeWidth - (0.4f + i * incRate ) * strokeRate * i;
    			strokePaint.setStrokeWidth( strokeWidth );    			
    			mCanvas.drawPath( path, strokePaint );

    			preX = nowX;
    			preY = nowY;
            }
        }

        // Only live strokes invalidate; during replay drawUndo or drawRedo redraws the whole view.
        if ( mIsDummyDraw == false ) {
	        RectF rectF = new RectF(); 
	        mPath.computeBounds(rectF, false);
	        invalidate( (int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom );
        }
    }
    
    /**
     * Draws one effect-brush segment as 40 dots, or 80 when the width is smaller than the spacing,
     * so dots overlap. Segments over 30 dp thin toward half the paint width and ones under 10 dp
     * thicken toward it. Returns the new width for the next segment.
     */
    private float drawingBrushPen( Path p, float currStrokeWidth ) {
		int pathDiv = 40;
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure( p, false );
		final float length = meas.getLength();
		float advance = length / pathDiv;
        if ( currStrokeWidth < advance ) {
        	pathDiv *= 2;
    		advance = length / pathDiv;
        }
        final int flags = PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG;
        
        float[] values = null;
        float maxStrokeWidth = mPaint.getStrokeWidth();
        float minStrokeWidth = mPaint.getStrokeWidth() / 2;
        float strokeRate = mPaint.getStrokeWidth() / pathDiv;
        Paint strokePaint = new Paint( mPaint );
        
        for ( int i = 0; i < pathDiv ; i ++ ) {
			if ( length > Util.getPxFromDip( mContext, 30 ) ) {
				if ( minStrokeWidth < currStrokeWidth ) {
					// The step grows with i squared: width 20 over 40 dots shrinks by about 0.5 px
					// in total on one long segment.
					currStrokeWidth -= ( 0.00005f * i * strokeRate * i );
				}
			} else if ( length < Util.getPxFromDip(  mContext, 10 ) ) {
				if ( maxStrokeWidth > currStrokeWidth ) {
					currStrokeWidth += ( 0.00005f * i * strokeRate * i );
				}
			}

			strokePaint.setStrokeWidth( currStrokeWidth );
			meas.getMatrix( i * advance, m, flags );
			values = new float[9];
            m.getValues( values );    			
            mCanvas.drawPoint( values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y], strokePaint );
        }
        
        return currStrokeWidth;
    }

    /**
     * Oil smears the color already on the canvas: at each stamp the texture is first drawn tinted
     * by the pixel under the previous stamp, then drawn pen-tinted at a tenth of the alpha. Nearly
     * transparent pixels, alpha under 16, fall back to the pen color. Stamps are a quarter texture
     * width apart, as in drawCrayon.
     */
    private void drawBitmapOil( Path p, Bitmap bitmap ) {
		int pathDiv = bitmap.getWidth() / 4;
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure( p, false );
		final float length = meas.getLength();
		final float advance = length / pathDiv;
        final int flags = PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG;
        int alpha = mPaint.getAlpha();
        
        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
        mPaint.setColorFilter( filter );

		meas.getMatrix( 0, m, flags );
		float[] values = new float[9];
        m.getValues( values );
		m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );
		// Samples the canvas at the segment start before anything of this segment is drawn.
		int color = mBitmap.getPixel( (int)values[Matrix.MTRANS_X], (int)values[Matrix.MTRANS_Y] );
		
		if ( Color.alpha( color ) < 0x10 ) {
			color = mPaint.getColor();
		}		
		Paint effectPaint = new Paint( mPaint );
        for ( int i = 0; i < advance; i ++ ) {
        	meas.getMatrix( pathDiv * i, m, flags );
    		m.getValues( values );
    		
			m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );
			if ( Color.alpha( color ) > 0 ) {
	            PorterDuffColorFilter filter2 = new PorterDuffColorFilter( color, PorterDuff.Mode.MULTIPLY );
	            effectPaint.setColorFilter( filter2 );
				mCanvas.drawBitmap( bitmap, m, effectPaint );
	            mPaint.setAlpha( alpha / 10 );
			}

			mCanvas.drawBitmap( bitmap, m, mPaint );
            mPaint.setAlpha( alpha );
            
            // values were read before the matrix moved, so this samples the center of the stamp
            // just drawn.
            color = mBitmap.getPixel( (int)values[Matrix.MTRANS_X], (int)values[Matrix.MTRANS_Y] );
			if ( Color.alpha( color ) < 0x10 ) {
				color = mPaint.getColor();
			}
        }
    }    

    /**
     * Water paint draws each stamp twice: once rotated, then again nudged, scaled 110 to 129
     * percent, rotated further and with alpha lowered by 1 to 5. Each stamp uses four entries of
     * random_dig, wrapping the index each time.
     */
    private void drawBitmapWater( Path p, Bitmap bitmap ) {
		int pathDiv = bitmap.getWidth() / 4;
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure( p, false );
		final float length = meas.getLength();
		final float advance = length / pathDiv;
        Paint paint = new Paint( mPaint );
        final int flags = PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG;

        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
        paint.setColorFilter( filter );
        int count = paint.getAlpha();
        
        for ( int i = 0; i < advance; i ++ ) {
        	meas.getMatrix( pathDiv * i, m, flags );

			m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );

			if ( random_index >= random_dig.length ) {
				random_index = 0;
			}
			m.preRotate( random_dig[ random_index ], bitmap.getWidth() / 2, bitmap.getHeight() / 2 );
			random_index ++;
	        mCanvas.drawBitmap( bitmap, m, paint );

			if ( random_index >= random_dig.length ) {
				random_index = 0;
			}
			// An entry of 33 gives 33 % 5 + 1 = 4 off the alpha; one of 252 gives 252 % 20 + 110 =
			// 122, a 1.22 scale.
			int r = random_dig[ random_index ] % 5;
			random_index ++;
			
			r += 1;
			paint.setAlpha( count - r );

			if ( random_index >= random_dig.length ) {
				random_index = 0;
			}
			r = random_dig[ random_index ] % 20;
			random_index ++;
			
			r +=  110;
			
			if ( i % 2 > 0 ) {
				m.preTranslate( 0, mStempLength % bitmap.getHeight() / 4 );
			} else {
				m.preTranslate( 0, - ( mStempLength % bitmap.getHeight() / 4 ) );
			}

			m.preScale( r / 100f, r / 100f );
			if ( random_index >= random_dig.length ) {
				random_index = 0;
			}
			m.preRotate( random_dig[ random_index ], bitmap.getWidth() / 2, bitmap.getHeight() / 2 );
			random_index ++;

			mCanvas.drawBitmap( bitmap, m, paint );
            paint.setAlpha( count );
        }
    }

    /**
     * Finishes the stroke. With actionUp it fills for kind 13, dabs a tap or draws the final
     * piece, then records the up point and pushes history; without it the stroke is committed as
     * partial. Path, tap flag and cursor are reset last.
     */
    private void touch_up(boolean actionUp) {
    	boolean pointsave = false;
    	
    	// After clearBitmap these are null, so only the tap flag is cleared.
    	if ( ( mPath == null ) || ( mPaint == null ) || ( mCanvas == null ) ) {
    		mDrawPoint = false;
    		
    		return;
    	}

    	if ( LOG ) Log.e( TAG, "touch_up() " + actionUp );
		if ( actionUp == true ) {
            if ( mPenKind == 13 ) {
            	if ( LOG ) Log.e( TAG, " |-- PAINT | mPaintLock : " + mPaintLock );
            	// Fills from the last point with the pen color unless the pixel already has it,
            	// with tolerance 10, then locks kind 13 until message 16 arrives 500 ms later.
            	if ( mPaintLock == false ) {
            		mHandler.removeMessages(16);
            		mPaintLock = true;
            		int selColor = mBitmap.getPixel( (int)mX, (int)mY );
	    			int curColor = mPaint.getColor();
	    			
	    			if ( LOG ) Log.e( TAG, " |-- PAINT | selColor : " + selColor + " | " + (int)mX + " | " + (int)mY );
	    			
		    		if ( selColor != curColor ) {
		    			if ( LOG ) Log.e( TAG, " |-- PAINT | mFloodColor START " );
		    			if ( LOG ) Log.d( TAG, " |-- TOTAL MEMORY : " + Runtime.getRuntime().totalMemory() / 0x100000L + "MB" );
		    			if ( LOG ) Log.d( TAG, " |-- MAX MEMORY : " + Runtime.getRuntime().maxMemory() / 0x100000L + "MB" );
		    			if ( LOG ) Log.d( TAG, " |-- FREE MEMORY : " + Runtime.getRuntime().freeMemory() / 0x100000L + "MB" );
		    			if ( LOG ) Log.d( TAG, " |-- ALLOCATION MEMORY : " + ( Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() ) / 0x100000L + "MB" );
		    			
		    			FloodFiller filler = new FloodFiller( mBitmap, selColor, curColor );
		    			filler.setTolerance( 10 );
		    			filler.floodFill((int)mX, (int)mY);
		    		}
	    			// Marked changed even when the pixel already matched and no fill ran.
	    			mChange = true;
	    			
	    			mHandler.sendEmptyMessageDelayed(16, 500);
            	}
            } else if ( mDrawPoint == true ) {
    			mRecoding = true;
				mChange = true;
            	if ( mPenKind == 8 ) {
            		if ( mRendomColor != null ) {
						Matrix m = new Matrix();
						m.preTranslate( mX - mRendomColor.getWidth() / 2, mY - mRendomColor.getHeight() / 2 );
				        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.SRC_ATOP );
				        mPaint.setColorFilter( filter );
				        int degrees = 0;
				
				        // Four stamps, each turned a further 60 degrees about the texture center.
				        for ( int i = 0; i < 4; i ++ ) {
				        	mCanvas.drawBitmap(mRendomColor, m, mPaint);
				        	m.preRotate(60, mRendomColor.getWidth() / 2, mRendomColor.getHeight() / 2);
				        	
				        	degrees += 30;
							if ( degrees > 360 ) {
								degrees -= 360;
							}
				        }
            		}
            	} else if ( mPenKind == 16 ) {
            		if ( mMusic1_f[0] != null ) {
						Matrix m = new Matrix();
						m.preTranslate( mX - mMusic1_f[0].getWidth() / 2, mY - mMusic1_f[0].getHeight() / 2 );
				        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
				        mPaint.setColorFilter( filter );
				        mCanvas.drawBitmap( mMusic1_f[0], m, mPaint);
            		}
            	} else if ( mPenKind == 21 ) {
            		if ( ( mSrcSpace != null ) && ( mSrcSpace[0] != null ) ) {
						Matrix m = new Matrix();
						m.preTranslate( mX - mSrcSpace[0].getWidth() / 2, mY - mSrcSpace[0].getHeight() / 2 );
				        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
				        mPaint.setColorFilter( filter );
				        mCanvas.drawBitmap( mSrcSpace[0], m, mPaint);
            		}
            	} else if ( mPenKind == 20 ) {
            		if ( ( mSrcMustache != null ) && ( mSrcMustache[0] != null ) ) {
						Matrix m = new Matrix();
						m.preTranslate( mX - mSrcMustache[0].getWidth() / 2, mY - mSrcMustache[0].getHeight() / 2 );
				        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
				        mPaint.setColorFilter( filter );
				        mCanvas.drawBitmap( mSrcMustache[0], m, mPaint);
            		}
            	} else if ( mPenKind == 17 ) {
            		if ( ( mSrcVeryGood != null ) && ( mSrcVeryGood[0] != null ) ) {
						Matrix m = new Matrix();
						m.preTranslate( mX - mSrcVeryGood[0].getWidth() / 2, mY - mSrcVeryGood[0].getHeight() / 2 );
				        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
				        mPaint.setColorFilter( filter );
	
				        // All seven images are laid side by side from the tap, shifted by the
				        // first image's width each, and that strip is invalidated.
				        for ( int i = 0; i < mSrcVeryGood.length; i ++ ) {
				        	mCanvas.drawBitmap( mSrcVeryGood[i], m, mPaint);
				        	m.preTranslate( mSrcVeryGood[0].getWidth(), 0);
				        }
				        
						invalidate( (int)( mX - mSrcVeryGood[0].getWidth() / 2 ), (int)( mY - mSrcVeryGood[0].getHeight() / 2 ), 
								(int)( mX + mSrcVeryGood[0].getWidth() * mSrcVeryGood.length ), (int)( mY ) );
            		}
            	} else if ( mPenKind == 6 ) {
            		if ( mCreyon != null ) {
	        			Matrix m = new Matrix();
	        			m.preTranslate( mX - mCreyon.getWidth() / 2, mY - mCreyon.getHeight() / 2 );
			            PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
			            mPaint.setColorFilter( filter );
			
			           	// Four passes at the same spot build up opacity.
			           	for ( int i = 0; i < 4; i ++ ) {
			           		mCanvas.drawBitmap( mCreyon, m, mPaint );
					    }
            		}
            	} else if ( mPenKind == 4 ) {
            		if ( mMaker != null ) {
				    	Matrix m = new Matrix(); 
						m.preTranslate( mX - mMaker.getWidth() / 2, mY - mMaker.getHeight() / 2 );
						PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
						mPaint.setColorFilter( filter );
	
						for ( int i = 0; i < 4; i ++ ) {
							mCanvas.drawBitmap( mMaker, m, mPaint );
						}
            		}
            	} else if ( mPenKind == 11 ) {
		            if ( mCoares != null ) {            	
			            Matrix m = new Matrix();
			            m.preTranslate( mX - mCoares.getWidth() / 2, mY - mCoares.getHeight() / 2 );
			            PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
			            mPaint.setColorFilter( filter );
			
				        for ( int i = 0; i < 4; i ++ ) {
			            	mCanvas.drawBitmap( mCoares, m, mPaint );
				        }
	            	}
            	} else if ( mPenKind == 15 ) {
            		if ( mScratch != null ) {
	        			Matrix m = new Matrix();
	        			m.preTranslate( mX - mScratch.getWidth() / 2, mY - mScratch.getHeight() / 2 );
			            PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
			            mPaint.setColorFilter( filter );
			
			            for (int i = 0; i < 4; i ++) {
			            	mCanvas.drawBitmap( mScratch, m, mPaint );
			            }
            		}
            	}else if ( mPenKind == 14 ) {
            		if ( mSharpenRendom != null ) {
				        Matrix m = new Matrix();
	        			m.preTranslate( mX - mSharpenRendom.getWidth() / 2, mY - mSharpenRendom.getHeight() / 2 );
	        			PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
	        			mPaint.setColorFilter( filter );       			

		                for ( int i = 0; i < 4; i ++ ) {			                
		                	mCanvas.drawBitmap( mSharpenRendom, m, mPaint );
		                }
            		}		                
            	} else if ( mPenKind == 10 ) {
	                if ( mFlat != null ) {
	    				Matrix m = new Matrix();
						m.preTranslate( mX - mFlat.getWidth() / 2, mY - mFlat.getHeight() / 2 );
	                    PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
		                mPaint.setColorFilter( filter );
		
		                for ( int i = 0; i < 4; i ++ ) {
		                	mCanvas.drawBitmap( mFlat, m, mPaint );
		                }
	            	}
	            } else if ( mPenKind == 12 ) {	            	
	            	if ( mOil != null ) {
	            		Matrix m = new Matrix();
	            		m.preTranslate( mX - mOil.getWidth() / 2, mY - mOil.getHeight() / 2 );
	            		PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
	            		mPaint.setColorFilter( filter );

	            		for ( int i = 0; i < 4; i ++ ) {
	            			mCanvas.drawBitmap( mOil, m, mPaint );		                			
	            		}
	            	}
	            } else if ( mPenKind == 9 ) {
                    if ( mWashPaint != null ) {
	            		Matrix m = new Matrix();
		                m.preTranslate( mX - mWashPaint.getWidth() / 2, mY - mWashPaint.getHeight() / 2 );
		                PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
		                mPaint.setColorFilter( filter );
		
		                for ( int i = 0; i < 4; i ++ ) {
		                	mCanvas.drawBitmap( mWashPaint, m, mPaint );
		                }
                   	}		
            	} else if ( mPenKind == 7 ) {
                    if ( mPastel != null ) {
	            		Matrix m = new Matrix();
		                m.preTranslate( mX - mPastel.getWidth() / 2, mY - mPastel.getHeight() / 2 );
		                PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
		                mPaint.setColorFilter( filter );
		
		                for (int i = 0; i < 4; i ++) {
		                	mCanvas.drawBitmap( mPastel, m, mPaint );
		                }
                   	}
            	} else if ( mPenKind == 2 ) {
            		if ( SkyPenFeature.USE_BRUSH_EFFECT ) {
			            for (int i = 0; i < 4; i ++) {
		                	mCanvas.drawPoint( mX, mY, mPaint ); 		                		
			            }
            		} else {
	                	mCanvas.drawPoint( mX, mY, mPaint );
            		}
            	} else {
	                mCanvas.drawPoint( mX, mY, mPaint );
            	}

        		// Covers the dab with twice the width.
        		moveinvalidate( mX, mY, mPaint.getStrokeWidth() * 2 );
        		
        		// A handwriting-mode eraser tap also wipes the background layer, records the up
        		// point itself so it is not added again below, and sends the point and record to
        		// the listener.
        		if ( ( mHWMode == true ) && ( mPenKind == 22 ) ) {
            		if ( mHWBgCanvas != null ) {
    	    			mHWBgCanvas.drawPoint( mX, mY, mPaint );
            		}
        		
        			if ( ( mDrawData != null ) && ( mDrawData.pos != null ) ) {
	    	    		DrawDataPoint pos = new DrawDataPoint( mX, mY, 1 );
	    	    		mDrawData.pos.add( pos );
	    	    		pointsave = true;
	    	    	}

        			mListener.callHandEditErase( mX, mY, mDrawData );
    			}
            } else if ( mPenKind == 0 ) {
                // The last half segment is drawn at seven eighths of the current width and alpha:
                // 2.0 px and 200 become 1.75 px and 175.
                mPaint.setStrokeWidth(mCurrPenStroke - mCurrPenStroke / 8);
                mPaint.setAlpha( mPenAlpha - mPenAlpha / 8 );
                mPath.reset();
    			mPath.moveTo((mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
    			mPath.lineTo(mX, mY);
    			mCanvas.drawPath( mPath, mPaint );                    			
            } else if ( mPenKind == 2 ) {
            	// The effect brush ends with the tapering tail; the plain brush draws the last
            	// half segment at its current width.
            	if ( SkyPenFeature.USE_BRUSH_EFFECT ) {
	    			drawingEndPen( (int) ( mPrevX + mX ) / 2, (int) ( mPrevY + mY ) / 2, (int)mX, (int)mY, mCurrPenStroke );
            	} else {
	                mPaint.setStrokeWidth( mCurrPenStroke );
			        mPaint.setStrokeMiter( 30 );
	                mPath.reset();
	    			mPath.moveTo((mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
	    			mPath.lineTo(mX, mY);
	    			mCanvas.drawPath( mPath, mPaint );
            	}
            } else if ( ( mPenKind == 1 ) && ( SkyPenFeature.USE_UPGRADE_PEN == true ) ) {
                mPath.reset();
    			mPath.moveTo((mPrevX + mX ) / 2, ( mPrevY + mY ) / 2);
    			mPath.lineTo(mX, mY);
    			mCanvas.drawPath( mPath, mPaint );
            } else if ( mPenKind == 8 ) {
                mPath.reset();
            } else if ( mPenKind == 4 ) {
                mPath.reset();
            } else if ( mPenKind == 7 ) {
                mPath.reset();
            } else if ( mPenKind == 6 ) {
                mPath.reset();
            } else if ( mPenKind == 16 ) {
                mPath.reset();
            } else if ( ( mPenKind == 21 ) || 
            			( mPenKind == 20 ) ||
            			( mPenKind == 17 ) ) {
                mPath.reset();
            } else if ( mPenKind == 11 ) {
                mPath.reset();
            } else if ( mPenKind == 14 ) {
                mPath.reset();
            } else if ( mPenKind == 15 ) {
                mPath.reset();
			} else if ( mPenKind == 10 ) {
				mPath.reset();
			} else if ( mPenKind == 12 ) {
				mPath.reset();
			} else if ( mPenKind == 9 ) {
				mPath.reset();
            } else {
				mPath.lineTo(mX, mY);
			    mCanvas.drawPath( mPath, mPaint );

		    	if ( ( mHWMode == true ) && ( mPenKind == 22 ) ) {
	            	if ( mHWBgCanvas != null ) {
	        			mHWBgCanvas.drawPath( mPath, mPaint );
	        		}
	        		mListener.callHandEditErase( mPath, mPaint );
		    	}
            }
	    			    	
            if ( mIsDummyDraw == false ) {
	            if ( mPenKind == 13 ) {	            
		    		invalidate(0, 0, mViewWidth, mViewHeight );
	            } else if ( ( mPenKind == 1 ) && ( SkyPenFeature.USE_UPGRADE_PEN == false ) ) {
					RectF rectF = new RectF(); 
					mPath.computeBounds( rectF, true );
					rectF.left -= mPaint.getStrokeWidth();
					rectF.top -= mPaint.getStrokeWidth();
					rectF.bottom += mPaint.getStrokeWidth();
					rectF.right += mPaint.getStrokeWidth();

					if ( rectF.left < 0 ) {
						rectF.left = 0;
					}
					if ( rectF.top < 0 ) {
						rectF.top = 0;
					}
					if ( rectF.right > mViewWidth ) {
						rectF.right = mViewWidth;
					}
					if ( rectF.bottom > mViewHeight ) {
						rectF.bottom = mViewHeight;
					}	
		    		invalidate( (int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom );
	            } else {
	            	moveinvalidate( mX, mY, mPaint.getStrokeWidth() * 2 );
	            }

	            // Appends the up point, state 1, and pushes the record unless the eraser tap
	            // already did.
	            if ( ( mDrawData != null ) && ( mDrawData.pos != null ) && ( pointsave == false ) ) {
		    		DrawDataPoint pos = new DrawDataPoint( mX, mY, 1 );
		    		mDrawData.pos.add( pos );
		    		
					setDrawUndoData();
		    	}
            }
		} else {
			// Only for strokes that drew at least one segment. Kinds that keep their path for
			// onDraw (19, 18, 3, 5 and the non-upgrade fountain pen) are committed now with an up
			// point. Other kinds already drew and record state 5 at the previous point.
			if ( ( mDrawPoint == false ) && ( mIsDummyDraw == false ) ) {
	            if ( ( mPenKind == 19 ) || 
	            		( mPenKind == 18 ) || 
	            		( mPenKind == 3 ) || 
	            		( ( mPenKind == 1 ) && ( SkyPenFeature.USE_UPGRADE_PEN == false ) ) ||
	            		( mPenKind == 5 ) ) {
					mPath.lineTo(mX, mY);
        			mCanvas.drawPath( mPath, mPaint );            		
	    			
					if ( mPenKind == 13 ) {
						invalidate( 0, 0, mViewWidth, mViewHeight );
					} else if ( mPenKind == 1 ) {
						RectF rectF = new RectF(); 
						mPath.computeBounds( rectF, true );
						rectF.left -= mPaint.getStrokeWidth();
						rectF.top -= mPaint.getStrokeWidth();
						rectF.bottom += mPaint.getStrokeWidth();
						rectF.right += mPaint.getStrokeWidth();
						
						if ( rectF.left < 0 ) {
							rectF.left = 0;
						}
						if ( rectF.top < 0 ) {
							rectF.top = 0;
						}
						if ( rectF.right > mViewWidth ) {
							rectF.right = mViewWidth;
						}
						if ( rectF.bottom > mViewHeight ) {
							rectF.bottom = mViewHeight;
						}	
						invalidate((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
	    			} else {
	    				moveinvalidate( mX, mY, mPaint.getStrokeWidth() * 2 );
	    			}
					
	    			if ( ( mDrawData != null ) && ( mDrawData.pos != null ) ) {
		    			DrawDataPoint pos = new DrawDataPoint( mX, mY, 1 );
			    		mDrawData.pos.add( pos );

						setDrawUndoData();
		    		}
	            } else {
					if ( mPenKind == 13 ) {
			    		invalidate( 0, 0, mViewWidth, mViewHeight );
	    			} else {	    				
	    				moveinvalidate( mX, mY, mPaint.getStrokeWidth() * 2 );
	    			}

					if ( ( mDrawData != null ) && ( mDrawData.pos != null ) ) {
		    			// State 5 at the previous point; on replay drawUndoData ends the stroke
		    			// there as partial and blocks the moves that follow.
		    			DrawDataPoint pos = new DrawDataPoint( mPrevX, mPrevY, 5 );
			    		mDrawData.pos.add( pos );

						setDrawUndoData();					
	    			}
				}
			}
    	}

    	// Always hides the cursor and clears the tap flag and path, whichever branch ran.
    	mDrawPointPaint.setColor( Color.TRANSPARENT );
    	mDrawPoint = false;
       	mPath.reset();
    	
		if ( ( mConverText == true ) && ( mIsDummyDraw == false ) ) {
			// x = -1 marks the end of a stroke; saveInk collapses only markers below -1, so this
			// one is kept.
			saveInk( -1, 0 );					
		}
    }
    
    /**
     * Invalidates the rectangle between the old point and x,y, padded by the width plus how far
     * the previous midpoint lies from the old point. With mX 100, x 110, width 10 and mMoveRealX
     * 95 the pad is 15 and gabX -15, so x spans 85..125 before clamping to the view.
     */
    private void moveinvalidate( float x, float y, float strokeWidth ) {
		if ( mIsDummyDraw == false ) {
			float fGabSizeX = strokeWidth + (int)Math.abs( mMoveRealX - mX );
			float fGabSizeY = strokeWidth + (int)Math.abs( mMoveRealY - mY );
			
			int gabX = 0, gabY = 0;
			
			if ( ( mX - x ) <= 0 ) {
				gabX = (int)-fGabSizeX;
			} else if ( ( mX - x ) > 0 ) {
				gabX = (int)fGabSizeX;
			}
			
			if ( ( mY - y ) <= 0 ) {
				gabY = (int)-fGabSizeY;
			} else if ( ( mY - y ) > 0 ) {
				gabY = (int)fGabSizeY;
			}
			
			int left = 0, right = 0;
			int top = 0, bottom = 0;
			int checkX1 = (int)( mX + gabX );
			int checkX2 = (int)( x - gabX );

			if ( checkX1 < checkX2 ) {
				left = checkX1;
				right = checkX2;
			} else if ( checkX1 > checkX2 ) {
				left = checkX2;
				right = checkX1;
			}
	
			int checkY1 = (int)( mY + gabY );
			int checkY2 = (int)( y - gabY );

			if ( checkY1 < checkY2 ) {
				top = checkY1;
				bottom = checkY2;
			} else if ( checkY1 > checkY2 ) {
				top = checkY2;
				bottom = checkY1;
			}
	
			if ( left < 0 ) {
				left = 0;
			}
			if ( top < 0 ) {
				top = 0;
			}
			if ( right > mViewWidth ) {
				right = mViewWidth;
			}
			if ( bottom > mViewHeight ) {
				bottom = mViewHeight;
			}

			invalidate(left, top, right, bottom);
		}
	}
	
	/**
	 * Replaces the undo base with a copy of the canvas after the bitmap is added; history entries
	 * are left as they are.
	 */
	public void addBitmapObject( Bitmap addBitmap, int posX, int poxY  ) {
		mCanvas.drawBitmap( addBitmap, posX, poxY, mBitmapPaint );

		if ( mUndoBackup != null ) {
			mUndoBackup.recycle();
		}
		mUndoBackup = null;
		mUndoBackup = mBitmap.copy( Bitmap.Config.ARGB_8888, true );
		invalidate( 0, 0, mViewWidth, mViewHeight );
	}

	/**
	 * Pushes mDrawData onto the history. For brush, textured, fill and erase kinds it first stores
	 * a full canvas snapshot in a pool bitmap, since those are replayed by copying it; other kinds
	 * keep only their points and are replayed through the touch methods.
	 */
	private void setDrawUndoData() {
		Bitmap undobitmap;
		
		// Nothing is recorded in handwriting mode or with undo off.
		if ( mHWMode == true ) {
			return;
		}

		int dataSize = 0;

		if ( mUseUndo == false ) {
			return;
		}
		
		// Rebuilds a freed pool now if nothing has rebuilt it yet.
		if ( ( mUnUseCount > 0 ) && ( mBitmapUnUse != null ) ) {
			for ( int i = 0; i < mUnUseCount; i ++ ) {
				undobitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
				mBitmapUnUse.add( undobitmap );
			}
			
			mUnUseCount = 0;
		}
		
        if ( ( mPenKind == 2 ) || ( mPenKind == 4 ) || ( mPenKind == 6 ) ||		
			( mPenKind == 7 ) || ( mPenKind == 8 ) || 
			( mPenKind == 9 ) || ( mPenKind == 10 ) || 
			( mPenKind == 11 ) || ( mPenKind == 12 ) || 
			( mPenKind == 13 ) || ( mPenKind == 14 ) || 
			( mPenKind == 15 ) || ( mPenKind == 16 ) || 
			( mPenKind == 17 ) ||
			( mPenKind == 21 ) || ( mPenKind == 20 ) ||	
			( mPenKind == 22 ) ) {
        	if ( mBitmap != null ) {
	            if ( ( mDrawData.mFillBitmap == null ) && ( mBitmapUnUse != null ) ) {
	            	// In memory-save mode the pool starts empty, so a bitmap is created when none
	            	// is spare.
	            	if ( ( SkyPenFeature.USE_FHD_MEMORYSAVE ) && ( mBitmapUnUse != null ) && ( mBitmapUnUse.size() == 0 ) ) {
						undobitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
						mBitmapUnUse.add( undobitmap );	            		
	            	}
		            mDrawData.mFillBitmap = mBitmapUnUse.get( 0 );	            
		            mBitmapUnUse.remove( 0 );
	            }
	            // Cleared first because pool bitmaps may still hold an older snapshot.
	            Canvas canvas = new Canvas( mDrawData.mFillBitmap );
	            canvas.drawRect( new Rect( 0, 0, mBitmap.getWidth(), mBitmap.getHeight() ), mClearPaint );
	            canvas.drawBitmap( mBitmap, 0, 0, mDrawPaint );
        	}
        }
        
        // Under ten active entries, redo entries past mDataCnt are dropped, since a new stroke
        // ends redo, then the record is appended. With six entries after two undos (mDataCnt 4),
        // the last two go and the new one becomes the fifth.
        if ( mDataCnt < 10 ) {
        	dataSize = mUndoData.size();
        	if ( dataSize > mDataCnt ) {
        		for ( int i = dataSize; i > mDataCnt; i -- ) {
        			if ( mUndoData.get( mUndoData.size() - 1 ) != null ) {
		        		clearUndoData( mUndoData.get(mUndoData.size() - 1) );
		        		mUndoData.remove( mUndoData.size() - 1 );        				
        			}
        		}
        	}
	        
        	mUndoData.add( mDrawData );
			mDataCnt ++;
		} else {
	        DrawData data = mUndoData.get(0);
	        if ( ( data.kindBrush == 2 ) || ( data.kindBrush == 4 ) ||
	    			( data.kindBrush == 6 ) || ( data.kindBrush == 7 ) || 
	    			( data.kindBrush == 8 ) || ( data.kindBrush == 9 ) || 
	    			( data.kindBrush == 10 ) || ( data.kindBrush == 11 ) || 
	    			( data.kindBrush == 12 ) || ( data.kindBrush == 13 ) || 
	    			( data.kindBrush == 14 ) ||
	    			( data.kindBrush == 15 ) || ( data.kindBrush == 16 ) || 
	    			( data.kindBrush == 17 ) ||
	    			( data.kindBrush == 21 ) || ( data.kindBrush == 20 ) ||
	    			( data.kindBrush == 22 ) ) { 
	            // A spilled snapshot is read back from its file, which is then deleted, before it
	            // can become the base.
	            if ( data.mUndoFile != null ) {
	            	data.mFillBitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
	        		Bitmap temp = BitmapFactory.decodeFile( mTempDir + "/" + data.mUndoFile );
	        		if ( temp != null ) {
						Canvas canvas = new Canvas( data.mFillBitmap );
	        			canvas.drawBitmap( temp, 0, 0, mDrawPaint );            				
	        			temp.recycle();
	        		}
        			File file = new File( mTempDir + "/" + data.mUndoFile );
        			file.delete();
        			data.mUndoFile = null;
	            }
	
	            if ( data.mFillBitmap != null ) {
            		if ( ( mUndoBackup != null ) && ( mBitmap != null ) ) {
	            		Canvas canvas = new Canvas( mUndoBackup );
	            		canvas.drawRect( new Rect( 0, 0, mBitmap.getWidth(), mBitmap.getHeight() ), mClearPaint );
	            		canvas.drawBitmap( data.mFillBitmap, 0, 0, mDrawPaint );
            		} else {
            			mUndoBackup = Bitmap.createBitmap( data.mFillBitmap );
            		}
	            }
	        } else {
	            // mCanvas is pointed back at mBitmap right after, since every other drawing method
	            // writes through it.
	            mCanvas = new Canvas( mUndoBackup );
	            drawUndoData( data );
	            mCanvas = new Canvas( mBitmap );
	        }
	        clearUndoData( data );
	        mUndoData.remove(0);
	        mUndoData.add(mDrawData);
		}

		// The listener gets list size and active count to set undo and redo buttons; setHistoryPen
		// is called for every pen but kinds 0 and 22.
		if ( mListener != null ) {
			mListener.setVisibleUndoBtn( mUndoData.size(), mDataCnt );

			if ( ( mPenKind != 0 ) && ( mPenKind != 22 ) ) {
				mListener.setHistoryPen(); 
			}
		}
	}

	/**
	 * History entry for a pasted image: the snapshot is the canvas with the image drawn at x,y on
	 * top, and the image is recycled once stored. Eviction at ten entries works as in
	 * setDrawUndoData().
	 */
	private void setDrawUndoData( Bitmap bitmap, int x, int y ) {
		Bitmap undobitmap;
		
		if ( mHWMode == true ) {
			return;
		}

		if ( mUseUndo == false ) {
			return;
		}
		
		if ( ( mUnUseCount > 0 ) && ( mBitmapUnUse != null ) ) {
			for ( int i = 0; i < mUnUseCount; i ++ ) {
				undobitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
				mBitmapUnUse.add( undobitmap );
			}
			
			mUnUseCount = 0;
		}
		
		int dataSize = 0;

		if ( mDataCnt < 10 ) {
        	dataSize = mUndoData.size();
        	if ( dataSize > mDataCnt ) {
        		for ( int i = dataSize; i > mDataCnt; i -- ) {
        			if ( mUndoData.get( mUndoData.size() - 1 ) != null ) {
		        		clearUndoData( mUndoData.get(mUndoData.size() - 1) );
		        		mUndoData.remove( mUndoData.size() - 1 );        				
        			}
        		}
        	}

       		// The entry has no points; replay copies its snapshot.
       		DrawData data = new DrawData(); 
            if ( ( SkyPenFeature.USE_FHD_MEMORYSAVE ) && ( mBitmapUnUse != null ) && ( mBitmapUnUse.size() == 0 ) ) {
            	undobitmap =Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
                mBitmapUnUse.add( undobitmap );	            		
            }
            if ( mBitmapUnUse != null ) {
	            data.mFillBitmap = mBitmapUnUse.get( 0 );	            
	            mBitmapUnUse.remove( 0 );
	        	if ( ( data.mFillBitmap != null ) && ( mBitmap != null ) ) {
		            Canvas canvas = new Canvas( data.mFillBitmap );
		            canvas.drawRect( new Rect( 0, 0, mBitmap.getWidth(), mBitmap.getHeight() ), mClearPaint );
		            canvas.drawBitmap( mBitmap, 0, 0, mDrawPaint );
		            canvas.drawBitmap( bitmap, x, y, mDrawPaint );	    			            
		            bitmap.recycle();
		        	mUndoData.add(data);        			
		        	mDataCnt ++;
	        	}
            }
	    } else {
	        DrawData data = mUndoData.get(0);
	        if ( ( data.kindBrush == 2 ) || ( data.kindBrush == 4 ) ||
	    			( data.kindBrush == 6 ) || ( data.kindBrush == 7 ) || 
	    			( data.kindBrush == 8 ) || ( data.kindBrush == 9 ) || 
	    			( data.kindBrush == 10 ) || ( data.kindBrush == 11 ) || 
	    			( data.kindBrush == 12 ) || ( data.kindBrush == 13 ) || 
	    			( data.kindBrush == 14 ) ||
	    			( data.kindBrush == 15 ) || ( data.kindBrush == 16 ) || 
	    			( data.kindBrush == 17 ) ||
	    			( data.kindBrush == 21 ) || ( data.kindBrush == 20 ) ||
	    			( data.kindBrush == 22 ) ) { 
	            if ( data.mUndoFile != null ) {
	            	data.mFillBitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
	        		Bitmap temp = BitmapFactory.decodeFile( mTempDir + "/" + data.mUndoFile );
	        		if ( temp != null ) {
						Canvas canvas = new Canvas( data.mFillBitmap );
	        			canvas.drawBitmap( temp, 0, 0, mDrawPaint );            				
	        			temp.recycle();
	        		}
        			File file = new File( mTempDir + "/" + data.mUndoFile );
        			file.delete();
        			data.mUndoFile = null;
	            }
	
	            if ( data.mFillBitmap != null ) {
            		if ( mUndoBackup != null ) {
	            		Canvas canvas = new Canvas( mUndoBackup );
	            		canvas.drawRect( new Rect( 0, 0, mBitmap.getWidth(), mBitmap.getHeight() ), mClearPaint );
	            		canvas.drawBitmap( data.mFillBitmap, 0, 0, mDrawPaint );
            		} else {
            			mUndoBackup = Bitmap.createBitmap( data.mFillBitmap );
            		}
	            }
	        } else {
	            // Point replay needs a base to draw on, so one is created if missing.
	            if ( mUndoBackup == null ) {
	                mUndoBackup = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
	            }
	            mCanvas = new Canvas( mUndoBackup );
	            drawUndoData( data );
	            mCanvas = new Canvas( mBitmap );
	        }
	        clearUndoData( data );
	        mUndoData.remove(0);
	        
       		DrawData newdata = new DrawData(); 
            if ( ( SkyPenFeature.USE_FHD_MEMORYSAVE ) && ( mBitmapUnUse != null ) && ( mBitmapUnUse.size() == 0 ) ) {
            	undobitmap =Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
                mBitmapUnUse.add( undobitmap );	            		
            }
            if ( mBitmapUnUse != null ) {
	            newdata.mFillBitmap = mBitmapUnUse.get( 0 );	            
	            mBitmapUnUse.remove( 0 );
	        	if ( ( newdata.mFillBitmap != null ) && ( mBitmap != null ) ) {
		            Canvas canvas = new Canvas( newdata.mFillBitmap );
		            canvas.drawRect( new Rect( 0, 0, mBitmap.getWidth(), mBitmap.getHeight() ), mClearPaint );
		            canvas.drawBitmap( mBitmap, 0, 0, mDrawPaint );
		            canvas.drawBitmap( bitmap, x, y, mDrawPaint );	    			            
		            bitmap.recycle();
		        	mUndoData.add( newdata );        			
	        	}
            }
		}

		if ( mListener != null ) {
			mListener.setVisibleUndoBtn( mUndoData.size(), mDataCnt );

			if ( ( mPenKind != 0 ) && ( mPenKind != 22 ) ) {
				mListener.setHistoryPen(); 
			}
		}
	}

	/**
	 * History entry for an externally added path. With a paint it is an erase, stored as kind 22
	 * with a snapshot; without one it stores the current pen and the path, and replay strokes that
	 * path with the restored pen.
	 */
	private void setDrawUndoData( Path path, Paint paint ) {
		Bitmap undobitmap;
		
		if ( mHWMode == true ) {
			return;
		}

		
		// With undo off nothing is recorded.
		if ( mUseUndo == true ) {
			if ( ( mUnUseCount > 0 ) && ( mBitmapUnUse != null ) ) {
				for ( int i = 0; i < mUnUseCount; i ++ ) {
					undobitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
					mBitmapUnUse.add( undobitmap );
				}
				
				mUnUseCount = 0;
			}

			int dataSize = 0;
	
			if ( mDataCnt < 10 ) {
	        	dataSize = mUndoData.size();
	        	if ( dataSize > mDataCnt ) {
	        		for ( int i = dataSize; i > mDataCnt; i -- ) {
	        			if ( mUndoData.get( mUndoData.size() - 1 ) != null ) {
			        		clearUndoData( mUndoData.get(mUndoData.size() - 1) );
			        		mUndoData.remove( mUndoData.size() - 1 );        				
	        			}
	        		}
	        	}
	
	        	DrawData data = new DrawData();
	        	if ( paint != null ) {
        			data.kindBrush = 22;	        	
	        		
		       		if ( mBitmap != null ) {
				        if ( ( data.mFillBitmap == null ) && ( mBitmapUnUse != null ) ) {
				            if ( ( SkyPenFeature.USE_FHD_MEMORYSAVE ) && ( mBitmapUnUse.size() == 0 ) ) {
				            	mBitmapUnUse.add( Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 ) );
				            }
				            data.mFillBitmap = mBitmapUnUse.get( 0 );	            
				            mBitmapUnUse.remove( 0 );
				        }	
			            Canvas canvas = new Canvas( data.mFillBitmap );
			            canvas.drawRect( new Rect( 0, 0, mBitmap.getWidth(), mBitmap.getHeight() ), mClearPaint );
			            canvas.drawBitmap( mBitmap, 0, 0, mDrawPaint );
	        		}
	        	} else {
		        	data.kindBrush = mPenKind;
			        data.kindStoke = mMaxPenStroke;
			        data.kindColor = mPaint.getColor();
			        data.kindTrans = mPaint.getAlpha();
			        // The caller's Path object is kept, not copied; clearUndoData later resets it.
			        data.mShape = path;
	        	}
	        	mUndoData.add( data );
				mDataCnt ++;
			} else {
				if ( mUndoBackup == null ) {
			        mUndoBackup = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
				}
	        	DrawData data = mUndoData.get(0);
	        	if ( ( data.kindBrush == 2 ) || ( data.kindBrush == 4 ) ||
		    			( data.kindBrush == 6 ) || ( data.kindBrush == 7 ) || 
		    			( data.kindBrush == 8 ) || ( data.kindBrush == 9 ) || 
		    			( data.kindBrush == 10 ) || ( data.kindBrush == 11 ) || 
		    			( data.kindBrush == 12 ) || ( data.kindBrush == 13 ) || 
		    			( data.kindBrush == 14 ) ||
		    			( data.kindBrush == 15 ) || ( data.kindBrush == 16 ) || 
		    			( data.kindBrush == 17 ) ||
		    			( data.kindBrush == 21 ) || ( data.kindBrush == 20 ) ||
		    			( data.kindBrush == 22 ) ) { 
		            if ( data.mUndoFile != null ) {
		            	data.mFillBitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
		        		Bitmap temp = BitmapFactory.decodeFile( mTempDir + "/" + data.mUndoFile );
		        		if ( temp != null ) {
							Canvas canvas = new Canvas( data.mFillBitmap );
		        			canvas.drawBitmap( temp, 0, 0, mDrawPaint );            				
		        			temp.recycle();
		        		}
	        			File file = new File( mTempDir + "/" + data.mUndoFile );
	        			file.delete();
	        			data.mUndoFile = null;
		            }
		
		            if ( data.mFillBitmap != null ) {
	            		if ( mUndoBackup != null ) {
		            		Canvas canvas = new Canvas( mUndoBackup );
		            		canvas.drawRect( new Rect( 0, 0, mBitmap.getWidth(), mBitmap.getHeight() ), mClearPaint );
		            		canvas.drawBitmap( data.mFillBitmap, 0, 0, mDrawPaint );
	            		} else {
	            			mUndoBackup = Bitmap.createBitmap( data.mFillBitmap );
	            		}
		            }
		        } else {	        	
			        mCanvas = new Canvas( mUndoBackup );
		            drawUndoData( data );
		            mCanvas = new Canvas( mBitmap );
		        }	        	
		        
		        clearUndoData( data );
	        	mUndoData.remove(0);
	        	DrawData newData = new DrawData();	        	
				if ( paint != null ) {
	        		newData.kindBrush = 22;	        	
	        		
		       		if ( mBitmap != null ) {
				        if ( newData.mFillBitmap == null ) {
				            if ( ( SkyPenFeature.USE_FHD_MEMORYSAVE ) && ( mBitmapUnUse.size() == 0 ) ) {
				            	mBitmapUnUse.add( Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 ) );
				            }
				            newData.mFillBitmap = mBitmapUnUse.get( 0 );	            
				            mBitmapUnUse.remove( 0 );
				        }	
			            Canvas canvas = new Canvas( newData.mFillBitmap );
			            canvas.drawRect( new Rect( 0, 0, mBitmap.getWidth(), mBitmap.getHeight() ), mClearPaint );
			            canvas.drawBitmap( mBitmap, 0, 0, mDrawPaint );
	        		}
	        	} else {
			        newData.kindBrush = mPenKind;
			        newData.kindStoke = mMaxPenStroke;
			        newData.kindColor = mPaint.getColor();
			        newData.kindTrans = mPaint.getAlpha();
			        newData.mShape = path;
	        	}
	        	mUndoData.add( newData );
			}
			
			if ( mListener != null ) {
				mListener.setVisibleUndoBtn( mUndoData.size(), mDataCnt );

				if ( ( mPenKind != 0 ) && ( mPenKind != 22 ) ) {
					mListener.setHistoryPen(); 
				}
			}
		}
	}
	
	/**
	 * Restores the pen from a history record for replay. It mirrors setUpPen(int) but takes the
	 * recorded width as is, already scaled for kinds 16, 17, 20, 21 and 22, and the recorded
	 * alpha, and logs no ink markers.
	 */
	public void setUpPen( DrawData data ) {
		mPenKind = data.kindBrush;
		mMaxPenStroke = data.kindStoke;
		mPaint.setStrokeWidth(mMaxPenStroke);
		mPaint.setMaskFilter(null); 
		mPaint.setStrokeJoin( Paint.Join.ROUND );
		mPaint.setStrokeCap( Paint.Cap.ROUND );
		mPaint.setShader( null );		
		mPaint.setXfermode( null );
		mPaint.setMaskFilter( null );
		mPaint.setColorFilter( null );
		mPaint.setPathEffect( null );
		
		mPaint.setColor(data.kindColor);
		
		if ( ( mPaint.getColor() == Color.BLACK ) || ( mPaint.getColor() == ( Color.BLACK + 0x000001 ) ) || 
				( mPaint.getColor() == 0xFE000000 ) || ( mPaint.getColor() == 0xFE000001 ) ) {
			if ( mPenKind == 13 ) {
				mPaint.setColor( BLACK_PAINT_COLOR );
			} else {
				mPaint.setColor( AppColorTable.mMemoColorTable[ 0 ] );
			}
		}
		
		switch ( mPenKind ) {
			case 0:
				setPaintAlpha( 255 );
				mPaint.setStrokeJoin( Paint.Join.MITER );
				mPaint.setStrokeCap( Paint.Cap.BUTT );
				break;

			case 1:
				if ( SkyPenFeature.USE_UPGRADE_PEN == false ) {
					mPaint.setStrokeWidth( mMaxPenStroke - mContext.getResources().getDisplayMetrics().density );
				}
				if ( SkyPenFeature.USE_FHD_MEMORYSAVE ) {
					mBlur = new BlurMaskFilter( 2, BlurMaskFilter.Blur.INNER );
					mPaint.setMaskFilter( mBlur );
				}
				setPaintAlpha( data.kindTrans );
				break;

			case 2:
	            if ( SkyPenFeature.USE_BRUSH_EFFECT ) {
		            setPaintAlpha( 0xfe );
		            mBlur = new BlurMaskFilter( ( (mPaint.getStrokeWidth() / 20) > 0 ) ? (mPaint.getStrokeWidth() / 20) : 1, BlurMaskFilter.Blur.NORMAL );
		            mPaint.setMaskFilter( mBlur );
	            }
	            break;
	            
			case 3:
				mPaint.setStrokeJoin( Paint.Join.MITER );
				mPaint.setStrokeCap( Paint.Cap.SQUARE );
				setPaintAlpha( data.kindTrans );
				break;

			case 4:
				if ( ( mMaker == null ) || ( mMaker.getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					if (mMaker != null) {
						mMaker.recycle();
						mMaker = null;
					}
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_rough, mContext);
					if ( bitmap != null ) {
						mMaker = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}
				setPaintAlpha( data.kindTrans );
				break;

			case 5:	
				setPaintAlpha( data.kindTrans );
				mBlur = new BlurMaskFilter( mPaint.getStrokeWidth(), BlurMaskFilter.Blur.NORMAL );
				mPaint.setMaskFilter( mBlur );
				break;

			case 6: 
				if ( ( mCreyon == null ) || ( mCreyon.getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					if (mCreyon != null) {
						mCreyon.recycle();
						mCreyon = null;
					}
					Bitmap bitmap = Util.res2Bitmap( R.drawable.source_crayon, mContext );
					if ( bitmap != null ) {
						mCreyon = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}
				setPaintAlpha( data.kindTrans );
				break;

			case 8: 
				if ( ( mRendomColor == null ) || ( mRendomColor.getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					if (mRendomColor != null) {
						mRendomColor.recycle();
						mRendomColor = null;
					}
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_rainbow, mContext);
					if ( bitmap != null ) {				
						mRendomColor = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}
				setPaintAlpha( data.kindTrans );
				break;

			case 7:
				if ( ( mPastel == null ) || ( mPastel.getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					if (mPastel != null) {
						mPastel.recycle();
						mPastel = null;
					}
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_pastel, mContext);
					if ( bitmap != null ) {
						mPastel = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}
				setPaintAlpha( data.kindTrans );
				break;

			case 9: 
				if ( ( mWashPaint == null ) || ( mWashPaint.getWidth() != (int)mPaint.getStrokeWidth() ) ) {			
					if (mWashPaint != null) {
						mWashPaint.recycle();
						mWashPaint = null;
					}
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_water, mContext);
					if ( bitmap != null ) {
						mWashPaint = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());				
						bitmap.recycle();
					}
				}
				setPaintAlpha( data.kindTrans );
				break;

			case 10: 
				if ( ( mFlat == null ) || ( mFlat.getWidth() != (int) mPaint.getStrokeWidth() ) ) {
					if ( mFlat != null ) {
						mFlat.recycle();
						mFlat = null;
					}
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_flat, mContext);
					if ( bitmap != null ) {
						mFlat = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}
				setPaintAlpha( data.kindTrans );
				break;

			case 11: 
				if ( ( mCoares == null ) || ( mCoares.getWidth() != (int)mPaint.getStrokeWidth() ) ) {		
					if (mCoares != null) {
						mCoares.recycle();
						mCoares = null;
					}				
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_art_paint, mContext);
					if ( bitmap != null ) {
						mCoares = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}

				setPaintAlpha( data.kindTrans );
				break;

			case 12: 
				if ( ( mOil == null ) || ( mOil.getWidth() != (int) mPaint.getStrokeWidth() ) ) {
					if ( mOil != null ) {				
						mOil.recycle();
						mOil = null;
					}
				
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_oil, mContext);
					if ( bitmap != null ) {			
						mOil = Util.bitmapResize(bitmap, (int) mPaint.getStrokeWidth(), (int) mPaint.getStrokeWidth() );
						bitmap.recycle();
					}
				}
				setPaintAlpha( data.kindTrans );
				break;

			case 14: 
				if ( ( mSharpenRendom == null ) || ( mSharpenRendom.getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					if (mSharpenRendom != null) {
						mSharpenRendom.recycle();
						mSharpenRendom = null;
					}
					Bitmap bitmap = Util.res2Bitmap(R.drawable.source_cross, mContext);
					if ( bitmap != null ) {
						mSharpenRendom = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());
						bitmap.recycle();
					}
				}
				setPaintAlpha( data.kindTrans );
				break;

			case 15: 
				if ( ( mScratch == null ) || ( mScratch.getWidth() != (int) mPaint.getStrokeWidth() ) ) {
					if ( mScratch != null ) {
						mScratch.recycle();
						mScratch = null;
					}
					Bitmap bitmap = Util.res2Bitmap( R.drawable.source_scratch, mContext );
					if ( bitmap != null ) {				
						mScratch = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());	
						bitmap.recycle();
					}
				}
				setPaintAlpha( data.kindTrans );
				break;

			case 16: 
				if ( ( mMusic1[0] == null ) || ( mMusic1[0].getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					for ( int i = 0; i < music_s.length; i ++ ) {
						Bitmap bitmap = Util.res2Bitmap(music_s[i], mContext);
						if ( mMusic1[i] != null ) {				
							mMusic1[i].recycle();
							mMusic1[i] = null;
						}
						if ( bitmap != null ) {				
							mMusic1[i] = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());	
							bitmap.recycle();
						}
					}
				}
				if ( ( mMusic1_f[0] == null ) || ( mMusic1_f[0].getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					for ( int i = 0; i < music_f.length; i ++ ) {
						Bitmap bitmap = Util.res2Bitmap(music_f[i], mContext);
						if ( mMusic1_f[i] != null ) {				
							mMusic1_f[i].recycle();
							mMusic1_f[i] = null;
						}
						if ( bitmap != null ) {				
							mMusic1_f[i] = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());	
							bitmap.recycle();
						}
					}
				}
				setPaintAlpha( data.kindTrans );
				break;

			case 17: 
				if ( ( mSrcVeryGood[0] == null ) || ( mSrcVeryGood[0].getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					for ( int i = 0; i < very_good_src.length; i ++ ) {
						Bitmap bitmap = Util.res2Bitmap(very_good_src[i], mContext);
						if ( mSrcVeryGood[i] != null ) {				
							mSrcVeryGood[i].recycle();
							mSrcVeryGood[i] = null;
						}
						if ( bitmap != null ) {		
							int width = (int)( mPaint.getStrokeWidth() / bitmap.getHeight() * bitmap.getWidth() );
							mSrcVeryGood[i] = Util.bitmapResize(bitmap, width, (int)mPaint.getStrokeWidth());	
							bitmap.recycle();
						}
					}
				}
				setPaintAlpha( data.kindTrans );
				break;
				
			case 18:
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeJoin(Paint.Join.ROUND);
				mPaint.setStrokeCap(Paint.Cap.ROUND);
				
				DashPathEffect dash = new DashPathEffect( new float[]{ mPaint.getStrokeWidth(), mPaint.getStrokeWidth() * 2 }, 0.0f );
				mPaint.setPathEffect( dash );
				setPaintAlpha( data.kindTrans );
				break;
				
			case 19:
				if ( mShapedraw == null ) {
					mShapedraw = Util.res2Bitmap(R.drawable.chalk, mContext);
					if ( mShapedraw != null ) {
						mBitmapShader = new BitmapShader( mShapedraw, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
					}
				}
	
				// The shader is rebuilt on every call here, whereas setUpPen(int) reuses it.
				if ( mBitmapShader != null ) {
					mBitmapShader = new BitmapShader( mShapedraw, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
					mPaint.setShader(mBitmapShader);
				}
				setPaintAlpha( data.kindTrans );
				break;
				
			case 20: 
				if ( ( mSrcMustache[0] == null ) || ( mSrcMustache[0].getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					for ( int i = 0; i < mustache_src.length; i ++ ) {
						Bitmap bitmap = Util.res2Bitmap(mustache_src[i], mContext);
						if ( mSrcMustache[i] != null ) {				
							mSrcMustache[i].recycle();
							mSrcMustache[i] = null;
						}
						if ( bitmap != null ) {				
							mSrcMustache[i] = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());	
							bitmap.recycle();	
						}
					}
				}
				setPaintAlpha( data.kindTrans );
				break;

			case 22:
				setPaintXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
				break;

			case 21: 
				if ( ( mSrcSpace[0] == null ) || ( mSrcSpace[0].getWidth() != (int)mPaint.getStrokeWidth() ) ) {
					for ( int i = 0; i < space_src.length; i ++ ) {
						Bitmap bitmap = Util.res2Bitmap(space_src[i], mContext);
						if ( mSrcSpace[i] != null ) {				
							mSrcSpace[i].recycle();
							mSrcSpace[i] = null;
						}
						if ( bitmap != null ) {				
							mSrcSpace[i] = Util.bitmapResize(bitmap, (int)mPaint.getStrokeWidth(), (int)mPaint.getStrokeWidth());	
							bitmap.recycle();	
						}
					}
				}
				
				setPaintAlpha( data.kindTrans );
				break;

			default:
				break;
		}
	}

	/**
	 * Replays one record onto whatever mCanvas points at. Spilled snapshots are loaded and their
	 * files deleted first. A snapshot replaces the canvas; otherwise the recorded pen is applied,
	 * the points are fed through the touch methods by state, and the pen of the current kind is
	 * set up again from the settings.
	 */
	public void drawUndoData( DrawData data ) {
		int backupPan;
		
		// Blocks recording, invalidation and ink logging during the replay; cleared at the end.
		mIsDummyDraw = true;
		backupPan = mPenKind;
        if ( data.mUndoFile != null ) {
        	data.mFillBitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
    		Bitmap temp = BitmapFactory.decodeFile( mTempDir + "/" + data.mUndoFile );
    		if ( temp != null ) {
				Canvas canvas = new Canvas( data.mFillBitmap );
    			canvas.drawBitmap( temp, 0, 0, mDrawPaint );            				
    			temp.recycle();
    		}
        	
    		File file = new File( mTempDir + "/" + data.mUndoFile );
    		file.delete();
    		data.mUndoFile = null;
        }
        // Only point replays change the pen, so only they restore it at the end.
        if ( data.mFillBitmap == null ) {
        	setUpPen( data );        	
        }
        if ( data.mFillBitmap != null ) {
        	// The snapshot covers the whole canvas, so earlier content is cleared first.
        	mCanvas.drawRect( new Rect( 0, 0, mBitmap.getWidth(), mBitmap.getHeight() ), mClearPaint );
        	mCanvas.drawBitmap( data.mFillBitmap, 0, 0, null );
	    } else {	        
            if ( data.pos != null ) {
	            for ( int i=0; i < data.pos.size(); i++ ) {
	        		DrawDataPoint pos = data.pos.get(i);
		            float x = pos.x;
		            float y = pos.y;

		            // States: 0 start, 2 move, 1 up, 5 partial end that then blocks moves, and 6
		            // lifts the block.
		            switch ( pos.touchState ) {
	                	case 0 :
	                		mCheckMulti = false;
	                		touch_start( x, y );
	                		break;
	                	case 1 :
	                		if ( mPenKind == 13 ) {
	                    		mCanvas = new Canvas( data.mFillBitmap );
	                    		mBitmap.recycle();
	                    		mBitmap = Bitmap.createBitmap( data.mFillBitmap );
	                    		mCanvas = new Canvas( mBitmap );
	                		} else {
	                			touchActionUp( true );
	                		}
	                		break;
	                	case 2 :
	                		if ( mCheckMulti == false ) {
	                			touch_move( x, y );
	                		}
	                		break;
	                	case 5 :
	                		if ( mPenKind == 13 ) {
	                    		mCanvas = new Canvas( data.mFillBitmap );
	                    		mBitmap.recycle();
	                    		mBitmap = Bitmap.createBitmap( data.mFillBitmap );
	                    		mCanvas = new Canvas( mBitmap );
	                		} else {
	                			touchActionUp( false );
	                		}		                		
	                		mCheckMulti = true;
	                		break;
	                	case 6 :
	                		mCheckMulti = false;
	                		break;
		            }
	            }
            }
	    }
        
        // Shape records from addDrawPath are drawn with the restored pen.
        if ( data.mShape != null ) {
        	mCanvas.drawPath( data.mShape, mPaint );
        }
        
        if ( data.mFillBitmap == null ) {
        	setUpPen( backupPan );            	
        }
        mIsDummyDraw = false;
    }
    
    /**
     * Releases an entry's resources. A snapshot bitmap goes back to the pool, not recycled. A
     * spill file is deleted and a new bitmap is added to the pool in place of the one recycled
     * when it was spilled, keeping the pool size.
     */
    public void clearUndoData( DrawData data ) {
        if ( data.pos != null ) {
        	data.pos.clear();
        	data.pos = null;
        }
        if ( data.mFillBitmap != null ) {
	        if ( mBitmapUnUse != null ) {
	        	mBitmapUnUse.add( data.mFillBitmap );
	        }
	        data.mFillBitmap = null;
        }
        if ( data.mShape != null ) {
        	data.mShape.reset();
        	data.mShape.close();
        	data.mShape = null;
        }
        if ( data.mUndoFile != null ) {
        	Bitmap bitmap;
			File file = new File( mTempDir + "/" + data.mUndoFile );
			file.delete();
			data.mUndoFile = null;
        	
			if ( mBitmapUnUse != null ) {
            	bitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
	            mBitmapUnUse.add( bitmap );
			}
        }
    }
    
    /**
     * Empties the history and makes the undo base a copy of the current canvas, so undo cannot go
     * behind it; the copy is skipped if either bitmap is null or recycled.
     */
    public void clearUndoAllData() {
        int dataSize = mUndoData.size();
        
    	for ( int i = 0; i < dataSize; i ++ ) {
			if ( mUndoData.get( 0 ) != null ) {
        		clearUndoData( mUndoData.get(0) );
        		mUndoData.remove( 0 );
				System.gc();
			}
    	}
    	
    	mDataCnt = 0;
        
    	if ( ( mUndoBackup != null ) && ( mUndoBackup.isRecycled() == false ) && 
    			( mBitmap != null ) && ( mBitmap.isRecycled() == false ) ) {
    		Canvas canvas = new Canvas( mUndoBackup );
    		canvas.drawRect( new Rect( 0, 0, mBitmap.getWidth(), mBitmap.getHeight() ), mClearPaint );
    		canvas.drawBitmap( mBitmap, 0, 0, mDrawPaint );
       	}
    }

    /**
     * Steps back one entry and rebuilds the canvas. It scans the remaining active entries from
     * newest down to index 1 for a snapshot kind; if found, replay starts there, since that
     * snapshot replaces the canvas, otherwise the undo base is drawn and every active entry is
     * replayed.
     */
    public void drawUndo() {
        if ( mDataCnt > 0 ) {
        	mDataCnt --;
            int startIndex = 0;
            DrawData data;
            // With [pen, brush, pen, pen] and mDataCnt 4, mDataCnt drops to 3, the scan stops at
            // the brush at index 1, and entries 1 and 2 are replayed.
            for ( int i = ( mDataCnt - 1 ); i > 0; i -- ) {
                data = mUndoData.get(i);
		        if ( ( data.kindBrush == 2 ) || ( data.kindBrush == 4 ) ||
		    			( data.kindBrush == 6 ) || ( data.kindBrush == 7 ) || 
		    			( data.kindBrush == 8 ) || ( data.kindBrush == 9 ) || 
		    			( data.kindBrush == 10 ) || ( data.kindBrush == 11 ) || 
		    			( data.kindBrush == 12 ) || ( data.kindBrush == 13 ) || 
		    			( data.kindBrush == 14 ) ||
		    			( data.kindBrush == 15 ) || ( data.kindBrush == 16 ) || 
		    			( data.kindBrush == 17 ) ||
		    			( data.kindBrush == 21 ) || ( data.kindBrush == 20 ) ||
		    			( data.kindBrush == 22 ) ) { 
		        	startIndex = i;
		        	break;
		        }

            }
            mCanvas.drawRect( new Rect( 0, 0, mBitmap.getWidth(), mBitmap.getHeight() ), mClearPaint );
            // startIndex 0 means no snapshot was found, so the undo base is the starting image.
            if ( ( startIndex <= 0 ) && ( mUndoBackup != null ) ) {
                mCanvas.drawBitmap( mUndoBackup, 0, 0, mDrawPaint );
            }
            
            // Entries are replayed in order; point entries draw over what earlier ones left.
            for ( int i = startIndex; i < mDataCnt; i ++ ) {
                data = mUndoData.get(i);
                drawUndoData(data);
            }
            
            this.invalidate();
            // In text conversion, moves the last stroke's ink points to mUndoPoint, newest first.
            // A trailing marker (x below 0) is taken and lets the next point count as last too;
            // the walk stops at the previous stroke's -1 marker, which stays.
            if ( ( mSavePoint != null ) && ( mSavePoint.size() > 0 ) ) { 
	            if ( mUndoPoint == null ) {
	            	mUndoPoint = new ArrayList<AddSavePointinfo>();
	            }
	            
	            AddSavePointinfo pos;

	            int count = 0;
	            count = ( mSavePoint.size() - 1 );
	            
	            for ( int i = count; i >= 0; i -- ) {
	    			pos = mSavePoint.get( i );
	    			if ( ( pos.x == -1 ) && ( i < count ) ) {
	    				return;
	    			} else {
	    				if ( ( pos.x < 0 ) && ( i == count ) ) {
	    					count --;
	    				}
	    				mUndoPoint.add(pos);
	    			}
	    			mSavePoint.remove( i );
	            }
            }
        }
    }

    /**
     * Redoes one entry if any remain past mDataCnt by replaying it over the current canvas. Ink
     * points come back from mUndoPoint, walking from its end until a -1 that is not its last
     * element.
     */
    public void drawRedo() {
        if ( ( mDataCnt < 10 ) && ( mUndoData.size() > mDataCnt ) && (mUndoData.get(mDataCnt) != null) ) {
        	mDataCnt ++;
        	
        	// Only the entry at the new last active index is replayed, because earlier ones are
        	// already on the canvas.
        	DrawData data = mUndoData.get(mDataCnt - 1);
        	drawUndoData(data);
            this.invalidate();

            if ( ( mUndoPoint != null ) && ( mUndoPoint.size() > 0 ) ) {
            	AddSavePointinfo pos;
            	int count = 0;
            	count = ( mUndoPoint.size() - 1 );
            	
    			for ( int i = count; i >= 0; i -- ) {
    				pos = mUndoPoint.get( i );
    				if ( ( pos.x == -1 ) && ( i < count ) ) {
    					return;
    				} else {
    					mSavePoint.add(pos);
    				}
    				mUndoPoint.remove( i );
    			}
            }
        }
    }
    
    public int getUndoIndex() {
    	return mDataCnt;
    }
    
	public int getUndoSize() {
		return ( mUndoData != null ) ? mUndoData.size() : 0;
	}

	/**
	 * Enabling drawing recreates pool bitmaps freed while paused or disabled.
	 */
	public void setDrawing( boolean bSet ) {
		mEnableDraw = bSet;
		
		if ( ( mEnableDraw == true ) && ( mUnUseCount > 0 ) && ( mBitmapUnUse != null ) ) {
			for ( int i = 0; i < mUnUseCount; i ++ ) {
				Bitmap bitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
				mBitmapUnUse.add( bitmap );
			}
			mUnUseCount = 0;
		}
	}
	
	/**
	 * false frees the spare pool and remembers its size, as onPause does; true recreates that many
	 * bitmaps.
	 */
	public void setLayerEnable( boolean bSet ) {
		if ( bSet == true ) {
			if ( ( mUnUseCount > 0 ) && ( mBitmapUnUse != null ) ) {
				for ( int i = 0; i < mUnUseCount; i ++ ) {
					Bitmap bitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
					mBitmapUnUse.add( bitmap );
				}
				mUnUseCount = 0;
			}
		} else {
			if ( ( mBitmapUnUse != null ) && ( mUnUseCount == 0 ) ) {
				mUnUseCount = mBitmapUnUse.size();
				for ( int i = 0; i < mBitmapUnUse.size(); i ++ ) {
					mBitmapUnUse.get(i).recycle();
				}
				
				mBitmapUnUse.clear();
			}
		}
	}

	/**
	 * Returns a point four horizontal distances from the base toward the target at the same slope,
	 * so in effect base + 4 x (target - base): base (10,10) and target (13,14) give (22,26). Equal
	 * points give (0,0); equal x gives a of 0 and so b of 0, the base point.
	 */
	private float[] getAddPoint( int mB_X, int mB_Y, int mT_X, int mT_Y, float length ) {
		float[] point = new float[2];
		
		if ( ( mB_X - mT_X != 0 ) || ( mB_Y - mT_Y != 0 ) ) {
			double result = Math.atan2( (float)Math.abs( mB_Y - mT_Y ), (float)Math.abs( mB_X - mT_X ) );
			float a = Math.abs( mB_X - mT_X ) * 4.0f;
			float b = (float)Math.tan( result ) * a;
			
			if ( mB_X < mT_X ) {
				point[0] = mB_X + a;
			} else {
				point[0] = mB_X - a;
			}
			if ( mB_Y < mT_Y ) {
				point[1] = mB_Y + b;
			} else {
				point[1] = mB_Y - b;
			}
		}
		
		return point;
	}

	/**
	 * Angle in degrees, from 0 up to 360, of the vector from target to base; base (0,0) and target
	 * (10,0) give 180. Equal points give 0.
	 */
	private double getAngle( int mB_X, int mB_Y, int mT_X, int mT_Y ) {
		double angle = 0.0;
		
		if ( ( mB_X - mT_X != 0 ) || ( mB_Y - mT_Y != 0 ) ) {
			angle = Math.atan2( mB_Y - mT_Y, mB_X - mT_X ) / Math.PI * 180.0;
			if ( angle < 0.0 ) {
				angle += 360.0;
			}
		}
		
		return angle;
	}

	/**
	 * The cursor shows only while drawing is enabled.
	 */
	public void setDrawPoint( boolean set ) {
		if ( ( set == true ) && ( mEnableDraw == true ) ) {
			mDrawPointPaint.setColor( Color.BLACK );
		} else {
			mDrawPointPaint.setColor( Color.TRANSPARENT );
		}
	}

	public boolean getTouchMode() {
		return mTouchMode;
	}

	public Paint getPaintMode() {
		return mPaint;
	}
    
    /**
     * Commits an external path with the current pen and records it as a shape entry holding the
     * path object; nothing is invalidated here.
     */
    public void addDrawPath( Path path ) {
    	mRecoding = true;
    	mChange = true;
        mPath.addPath( path );
        Canvas canvas = new Canvas( mBitmap );
        canvas.drawPath( mPath, mPaint );
        setDrawUndoData( path, null );
		mPath.reset();
    }
    
    /**
     * Erases along an external path with the given paint, records a kind-22 snapshot and redraws.
     */
    public void addErasePath( Path path, Paint paint ) {
    	mRecoding = true;
    	mChange = true;
    	
        mPath.addPath( path );
        
        Canvas canvas = new Canvas( mBitmap );
        canvas.drawPath( mPath, paint );
        setDrawUndoData( new Path( path ), paint );
        mPath.reset();
        invalidate();
    }
    
    /**
     * Erases one point with the pen described by drawdata, adopts the record as the current stroke
     * and pushes it; the pen stays as the record set it.
     */
    public void addErasePoint( float x, float y, DrawData drawdata ) {
     	mRecoding = true;
    	mChange = true;
        Canvas canvas = new Canvas( mBitmap );
    	setUpPen( drawdata );
        canvas.drawPoint( x, y, mPaint );
        mDrawData = drawdata;
        setDrawUndoData();
        invalidate();
    }
    
    /**
     * Appends an ink point as shorts. Markers are x = -1 for stroke end, -2 for leaving and -3 for
     * entering the eraser with y as width; a marker below -1 replaces a trailing one below -1.
     * mSavePoint must exist, which setConverText ensures and callers check through mConverText.
     */
    private void saveInk( float x, float y ) {
    	if ( ( mSavePoint.size() > 0 ) && ( x < -1 ) ) {
    		if ( mSavePoint.get( mSavePoint.size() - 1 ).x < -1 ) {
    			mSavePoint.remove( mSavePoint.size() - 1 );
    		}
    	}

    	AddSavePointinfo point = new AddSavePointinfo( (short)x, (short)y );
    	mSavePoint.add( point );
    }
    
    public List<AddSavePointinfo> getSavePoints() {
    	return mSavePoint;
    }
    
    public void setSavePoints( List<AddSavePointinfo> set ) {
    	mSavePoint = set;
    }
    
    public void clearSavePoints() {
		if ( mSavePoint != null ) {
			mSavePoint.clear();
		}    	
    }
    
    /**
     * Places an externally drawn image; negative positions are ignored. In handwriting mode it
     * replaces the background layer; otherwise it is drawn onto the canvas, first clearing its
     * rectangle when result is true, recorded in history and redrawn.
     */
    public void setHandDrawing( Bitmap drawing, int x, int y, boolean result ) {
    	if ( x < 0 || y < 0 ) {
    		return;
    	}
      	
    	if ( mHWMode == true ) {
    		if ( mHWBgBitmap == null ) {
    			mHWBgBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
        		mHWBgCanvas = new Canvas( mHWBgBitmap );
    			
    		} else {
        		mHWBgCanvas.drawRect( new Rect( 0, 0, mHWBgBitmap.getWidth(), mHWBgBitmap.getHeight() ), mClearPaint );    			
    		}
    		mHWBgCanvas.drawBitmap( drawing, x, y, null );
    	} else {
	    	// Only the position is scaled to the reduced canvas; the image keeps its size.
	    	if ( SkyPenFeature.USE_FHD_MEMORYSAVE ) {
	    		x = (int)( x * SkyPenFeature.mFhdSaveR );
	    		y = (int)( y * SkyPenFeature.mFhdSaveR );
	    	}

	    	Canvas canvas = new Canvas( mBitmap );
	    	if ( result == false ) {
		    	int width = drawing.getWidth();
		    	int height = drawing.getHeight();
		    	
				canvas.drawBitmap( drawing, x, y, null );	    			
                mRecoding = true;
	    		mChange = true;
		        setDrawUndoData( drawing, x, y );
		    	invalidate( x, y, x + width, y + height );
	    	} else {
		    	int width = drawing.getWidth();
		    	int height = drawing.getHeight();
		    	
		    	Paint paint = new Paint();
		    	paint.setXfermode(new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
		    	canvas.drawRect( x, y, x + width, y + height, paint );
                mRecoding = true;
	    		mChange = true;
				canvas.drawBitmap( drawing, x, y, null );	    			
		        setDrawUndoData( drawing, x, y );
		        
		    	invalidate( x, y, x + width, y + height );
	    	}
    	}
    	mHWChange = false;
    	// The caller's bitmap is recycled in both modes, so it must not be reused.
    	drawing.recycle();
    }

    /**
     * Wipes the canvas without touching history or redrawing.
     */
    public void eraseingDraw() {
        mCanvas.drawRect( new Rect( 0, 0, mBitmap.getWidth(), mBitmap.getHeight() ), mClearPaint );
    }

    public void setFrontImage( Bitmap bitmap ) {
    	mFrontImage = bitmap;
    }
    
    public boolean isHWChanged() {
    	return mHWChange;
    }

    /**
     * Steps the rainbow color by 5 per call through six phases from red: green up, green down
     * while blue up, red down, green up, blue down, red up while green down. 255 is a multiple of
     * 5, so channels land exactly on 0 and 255. Red with alpha 255 becomes 0xFFFF0500 on the first
     * call.
     */
    private int getChangeColor() {
    	int[] value = { (mChangeColor & 0xff0000) / 0x10000, (mChangeColor & 0xff00) / 0x100, mChangeColor & 0xff }; // R, G, B
    	
    	switch ( mChangeColorState ) {
	    	case 0: 
	    		value[1] += 5;
	    		if ( value[1] >= 255 ) {
	    			mChangeColorState = 1;	    			
	    		}
	    		break;
	    		
	    	case 1:
	    		value[1] -= 5;
	    		value[2] += 5;
	    		if ( value[2] >= 255 ) {
	    			mChangeColorState = 2;
	    		}
	    		break;
	    		
	    	case 2:
	    		value[0] -= 5;
	    		if ( value[0] <= 0 ) {
	    			mChangeColorState = 3;
	    		}
	    		break;
	    		
	    	case 3:
	    		value[1] += 5;
	    		if ( value[1] >= 255 ) {
	    			mChangeColorState = 4;	    			
	    		}
	    		break;
	    		
	    	case 4:
	    		value[2] -= 5;
	    		if ( value[2] <= 0 ) {
	    			mChangeColorState = 5;
	    		}
	    		break;
	    		
	    	case 5:
	    		value[0] += 5;
	    		value[1] -= 5;
	    		if ( value[1] <= 0 ) {
	    			mChangeColorState = 0;
	    		}
	    		break;
    	}
    	
    	// Alpha times 0x1000000 overflows int for alpha 128 and above, which wraps to the same
    	// bits as a shifted ARGB value.
    	mChangeColor = mPaint.getAlpha() * 0x1000000 + value[0] * 0x10000 + value[1] * 0x100 + value[2];
    	
    	return mChangeColor;
    }
    
    /**
     * Stamps the set once per stroke width along the segment, cycling images by mStempCount; width
     * 15 and length 40 give two stamps, at 0 and 20 px. Short segments add up in mStempLength
     * until they pass one width, then get one stamp at their start. Returns true if nothing was
     * stamped.
     */
    private boolean drawBitmapStamp( Path p, Bitmap stampSrc[] ) {
		boolean stamp_point = true;
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure( p, false );
		final float length = meas.getLength();
        final int flags = PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG;

        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
        int alpha = mPaint.getAlpha();
        mPaint.setColorFilter( filter );
        
        int pathDiv = (int)( length / mPaint.getStrokeWidth() * 1 );
		final float advance = length / pathDiv;
        
		mPaint.setAlpha( alpha );
        mStempLength += length;
        
        for ( int i = 0; i < pathDiv; i ++ ) {
        	meas.getMatrix( i * advance, m, flags );
			m.preTranslate( - stampSrc[0].getWidth() / 2, - stampSrc[0].getHeight() / 2 );
			mCanvas.drawBitmap( stampSrc[ mStempCount % stampSrc.length ], m, mPaint );

			mStempCount ++;
            mStempLength = 0;
            stamp_point = false;
        }
        
        if ( mStempLength > ( mPaint.getStrokeWidth() / 1 ) ) {
        	meas.getMatrix( 0, m, flags );
			m.preTranslate( - stampSrc[0].getWidth() / 2, - stampSrc[0].getHeight() / 2 );
			mCanvas.drawBitmap( stampSrc[ mStempCount % stampSrc.length ], m, mPaint );
			
			mStempLength -= ( mPaint.getStrokeWidth() / 1 );
			mStempCount ++;
        	stamp_point = false;
        }
        
        return stamp_point;
    }
    
    /**
     * Rotated cross stamps, seven per stroke width, each taking the next random_dig angle; width
     * 10 and length 20 give 14 stamps about 1.4 px apart. Leftover length over a seventh of the
     * width gets one more stamp.
     */
    private void drawBitmapCross( Path p, Bitmap bitmap ) {
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure( p, false );
		final float length = meas.getLength();
        final int flags = PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG;

        PorterDuffColorFilter filter = new PorterDuffColorFilter(  mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
        int alpha = mPaint.getAlpha();
        mPaint.setColorFilter( filter );
        
        int pathDiv = (int)( length / mPaint.getStrokeWidth() * 7 );
		final float advance = length / pathDiv;
        
		mPaint.setAlpha( alpha );
        mStempLength += length;

		if ( random_index >= random_dig.length ) {
			random_index = 0;
		}            
        int degrees = random_dig[ random_index ]; // 0~359
		random_index ++;
				
        for ( int i = 0; i < pathDiv; i ++ ) {
        	meas.getMatrix( i * advance, m, flags );
			m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );
			m.preRotate( degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2 );
			if ( random_index >= random_dig.length ) {
				random_index = 0;
			}
			degrees = random_dig[ random_index ]; // 0~359
			random_index ++;
			
			mCanvas.drawBitmap( bitmap, m, mPaint );
			mStempCount ++;
            mStempLength = 0;
        }
        
        if ( mStempLength > ( mPaint.getStrokeWidth() / 7 ) ) {
        	meas.getMatrix( 0, m, flags );
			m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );
			m.preRotate( degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2 );
			mCanvas.drawBitmap( bitmap, m, mPaint );
			mStempLength -= ( mPaint.getStrokeWidth() / 7 );
			mStempCount ++;
        }
    }
    
    /**
     * Art paint: seven rotated stamps per width from a local nine-angle table and the shared
     * random_index, nudged to one side by the carried length; leftover length over a quarter width
     * gets one more stamp.
     */
    private void drawBitmapArtPaint( Path p, Bitmap bitmap ) {
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure( p, false );
		final float length = meas.getLength();
		int pathDiv = (int)( length / mPaint.getStrokeWidth() * 7 );
		final float advance = length / pathDiv;
        final int flags = PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG;

        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
        mPaint.setColorFilter( filter );
        
        mStempLength += length;
        
        // This local table hides the field; the shared index wraps at its length of nine.
        int random_dig[] = { 10, 240, 100, 200, 340, 230, 40, 190, 80 };
        if ( random_index >= random_dig.length ) {
			random_index = 0;
		}        
        int degrees = random_dig[ random_index ]; // 0~359
		random_index ++;
			
        for ( int i = 0; i < pathDiv; i ++ ) {
        	meas.getMatrix( i * advance, m, flags );
			m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );
			// An odd carried length shifts the stamp one way across the path and an even one the
			// other, by (length mod texture height) / 4.
			if ( mStempLength % 2 > 0 ) {
				m.preTranslate( 0, mStempLength % bitmap.getHeight() / 4 );
			} else {
				m.preTranslate( 0, - ( mStempLength % bitmap.getHeight() / 4 ) );
			}
			m.preRotate( degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2 );
			if ( random_index >= random_dig.length ) {
				random_index = 0;
			}
			degrees = random_dig[ random_index ]; // 0~359
			random_index ++;

			mCanvas.drawBitmap( bitmap, m, mPaint );
			mStempCount ++;
            mStempLength = 0;
        }
        
        if ( mStempLength > ( mPaint.getStrokeWidth() / 4 ) ) {
        	meas.getMatrix( 0, m, flags );
			m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );
			if ( mStempLength % 2 > 0 ) {
				m.preTranslate( 0, mStempLength % bitmap.getHeight() / 4 );
			} else {
				m.preTranslate( 0, - ( mStempLength % bitmap.getHeight() / 4 ) );
			}
			m.preRotate( degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2 );
			mCanvas.drawBitmap( bitmap, m, mPaint );
			mStempLength -= ( mPaint.getStrokeWidth() / 4 );
			mStempCount ++;
        }
    }
    
    /**
     * Scratch: the same scheme as drawBitmapArtPaint with four stamps per width.
     */
    private void drawBitmapScratch( Path p, Bitmap bitmap ) {
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure( p, false );
		final float length = meas.getLength();
		int pathDiv = (int)( length / mPaint.getStrokeWidth() * 4 );
		final float advance = length / pathDiv;
        final int flags = PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG;

        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
        mPaint.setColorFilter( filter );
        
        mStempLength += length;

        int random_dig[] = { 10, 240, 100, 200, 340, 230, 40, 190, 80 };
        if ( random_index >= random_dig.length ) {
			random_index = 0;
		}
        int degrees = random_dig[ random_index ]; // 0~359
		random_index ++;
			
        for ( int i = 0; i < pathDiv; i ++ ) {
        	meas.getMatrix( i * advance, m, flags );
			m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );
			if ( mStempLength % 2 > 0 ) {
				m.preTranslate( 0, mStempLength % bitmap.getHeight() / 4 );
			} else {
				m.preTranslate( 0, - ( mStempLength % bitmap.getHeight() / 4 ) );
			}
			m.preRotate( degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2 );
			if ( random_index >= random_dig.length ) {
				random_index = 0;
			}
			degrees = random_dig[ random_index ]; // 0~359
			random_index ++;

			mCanvas.drawBitmap( bitmap, m, mPaint );
			mStempCount ++;
            mStempLength = 0;
        }
        
        if ( mStempLength > ( mPaint.getStrokeWidth() / 4 ) ) {
        	meas.getMatrix( 0, m, flags );
			m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );
			if ( mStempLength % 2 > 0 ) {
				m.preTranslate( 0, mStempLength % bitmap.getHeight() / 4 );
			} else {
				m.preTranslate( 0, - ( mStempLength % bitmap.getHeight() / 4 ) );
			}
			m.preRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			mCanvas.drawBitmap( bitmap, m, mPaint );
			mStempLength -= ( mPaint.getStrokeWidth() / 4 );
			mStempCount ++;
        }
    }
    
	/**
	 * Flat brush: unrotated stamps, ten per width; carried length over a ninth of the width gets
	 * one stamp at the segment start.
	 */
	private void drawBitmapFlat( Path p, Bitmap bitmap ) {
		Matrix m = new Matrix();
		PathMeasure meas = new PathMeasure( p, false );
		final float length = meas.getLength();
		int pathDiv = (int)( length / mPaint.getStrokeWidth() * 10 );
		final float advance = length / pathDiv;
        final int flags = PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG;

        PorterDuffColorFilter filter = new PorterDuffColorFilter( mPaint.getColor(), PorterDuff.Mode.MULTIPLY );
        mPaint.setColorFilter( filter );
        
        mStempLength += length;
        
        for ( int i = 0; i < pathDiv; i ++ ) {
        	meas.getMatrix( i * advance, m, flags );
			m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );
			mCanvas.drawBitmap( bitmap, m, mPaint );
			mStempCount ++;
            mStempLength = 0;
        }

        if ( mStempLength > ( mPaint.getStrokeWidth() / 9 ) ) {
        	meas.getMatrix( 0, m, flags );
			m.preTranslate( - bitmap.getWidth() / 2, - bitmap.getHeight() / 2 );
			mCanvas.drawBitmap( bitmap, m, mPaint );
			mStempLength -= ( mPaint.getStrokeWidth() / 9 );
			mStempCount ++;
        }
    }    
}
