/*
 * A page thumbnail in an ImageView that draws a background behind the image and outlines the part
 * of the page the current view shows on screen. setTransData must supply that view before any
 * draw, because onDraw reads its matrix. Showing the thumbnail starts a 2-second countdown, after
 * which a main-looper-style Handler message hides it again, unless setAllwaysShow was called
 * first. Sizes are taken from the image matrix, the page view's matrix, the window size and the
 * screen density.
 */
package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;

public class SkyPenPreviewImage extends ImageView{

    private float mDensity;
    /**
     * Once true, setVisibility no longer schedules the automatic hide.
     */
    private boolean mAllwaysShow = false;
    private Drawable mBg;
    /**
     * Used only as the Handler message code for the hide; the delay itself is the 2000 ms in
     * setVisibility.
     */
    private static int VISIBLE_TIMEOUT = 100;
    /**
     * Visible window size in pixels; onDraw replaces it with the root window's size whenever that
     * window reports a positive width and height.
     */
    private int mW;
    private int mH;
    private ViewGroup mCurrentView;
    private Handler mHandler;

    public SkyPenPreviewImage(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mW = 0;
        mH = 0;
        mBg = context.getResources().getDrawable(R.drawable.preview_bg);
        initHander();
    }

    public SkyPenPreviewImage(Context context, AttributeSet attrs){
        super(context,attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mW = 0;
        mH = 0;
        mBg = context.getResources().getDrawable(R.drawable.preview_bg);
        initHander();
    }

    public SkyPenPreviewImage(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        mW = 0;
        mH = 0;
        mBg = context.getResources().getDrawable(R.drawable.preview_bg);
        initHander();
    }

    /**
     * After this, setVisibility and onDraw must not run again, since both use the handler,
     * background or view that are set to null here.
     */
    public void clear(){
        mBg = null;
        if(mHandler != null) mHandler.removeMessages(VISIBLE_TIMEOUT);
        mHandler = null;
        mCurrentView = null;
    }

    private void initHander(){
        if(mHandler == null){
            // The no-argument Handler binds to the constructing thread's looper, and any message
            // it receives hides the view.
            mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    setVisibility(View.INVISIBLE);
                }

            };
        }
    }

    //view 전환시 현재 view data를 setting
    public void setTransData(ViewGroup view){
        mCurrentView = view;
    }
    //view 전환시 해당 Page Data를 setting
    public void setViewData(int w, int h){
        mW = w;
        mH = h;
    }
    // view 미리보기 -- 항상 켜기
    public void setAllwaysShow(){
        mAllwaysShow = true;
    }

    public int getWidthViewData(){
        return mW;
    }

    public int getHeightViewData(){
        return mH;
    }

    @Override
    public void setImageBitmap(Bitmap bm){
        super.setImageBitmap(bm);
        // Pixels from a raw bitmap are not density-scaled, so onDraw's divisions by mDensity
        // become no-ops.
        mDensity = 1.0f;
    }

    @Override
    public void setVisibility(int visibility){
        super.setVisibility(visibility);
        if(!mAllwaysShow){
            // Removing first restarts the countdown, so repeated VISIBLE calls keep the view shown
            // until 2 s after the last one.
            mHandler.removeMessages(VISIBLE_TIMEOUT);
            if ( visibility==View.VISIBLE ) {
                mHandler.sendEmptyMessageDelayed(VISIBLE_TIMEOUT, 2000);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        float mX;
        float mY;
        float mImgW;
        float mImgH;
        float mTmpFloats[] = new float[9];


        Matrix matrix = getImageMatrix();
        matrix.getValues(mTmpFloats);

        //Image draw data
        mX = mTmpFloats[Matrix.MTRANS_X];
        mY = mTmpFloats[Matrix.MTRANS_Y];
        // Width and height of the image as drawn, which is intrinsic size times the matrix scale.
        mImgW = getDrawable().getIntrinsicWidth() * mTmpFloats[Matrix.MSCALE_X];
        mImgH = getDrawable().getIntrinsicHeight() * mTmpFloats[Matrix.MSCALE_Y];

        //Draw Image Background
        mBg.setBounds((int)(mX-Util.getPxFromDip(getContext(),2)), 0,
                (int)((mImgW+mX)+Util.getPxFromDip(getContext(),2)), getHeight());
        // The bounds set above make the background 2dp wider than the image on each side and as
        // tall as the whole view.
        mBg.draw(canvas);

        //Draw Preview Area
        float mViewX;
        float mViewY;
        float mViewW;
        float mViewH;
        Path imagePath = new Path();
        float mViewFloats[] = new float[9];
        // Throws if setTransData was not called, since mCurrentView is still null.
        Matrix viewmatrix = mCurrentView.getMatrix();
        viewmatrix.getValues(mViewFloats);

        //Paint Style Setting
        Paint paintFill = new Paint();
        paintFill.setColor(getResources().getColor(R.color.theme_default_color));
        paintFill.setStrokeWidth(2);
        paintFill.setStyle(Paint.Style.STROKE);
        WindowManager.LayoutParams parm = (WindowManager.LayoutParams)getRootView().getLayoutParams();
        if(parm != null && parm.width>0 && parm.height > 0){
            mW = parm.width;
            mH = parm.height;
        }
        // Visible fraction of the page times the thumbnail width; e.g. mW 1080, intrinsic width
        // 540, view scale 2, density 1 gives 1080/1080 = 1, the whole thumbnail, while scale 4
        // would give half of it.
        mViewW = (mW/((getDrawable().getIntrinsicWidth()*mViewFloats[Matrix.MSCALE_X])*mDensity))*mImgW;
        mViewH = (mH/((getDrawable().getIntrinsicHeight()*mViewFloats[Matrix.MSCALE_Y])*mDensity))*mImgH;
        // A zoomed-out page smaller than the window cannot exceed the thumbnail, so the outline is
        // clamped to it.
        if(mViewW > mImgW) mViewW =mImgW;
        if(mViewH > mImgH) mViewH =mImgH;
        // Only a page shifted left has a hidden part; e.g. translation -540, view scale 2, density
        // 1 gives 270 page pixels, then times the thumbnail scale.
        if(mViewFloats[Matrix.MTRANS_X] <= 0) mViewX = (-mViewFloats[Matrix.MTRANS_X]/(mViewFloats[Matrix.MSCALE_X]*mDensity))*mTmpFloats[Matrix.MSCALE_X];
        else mViewX = 0.0f;
        if(mViewFloats[Matrix.MTRANS_Y] <= 0 ) mViewY = (-mViewFloats[Matrix.MTRANS_Y]/(mViewFloats[Matrix.MSCALE_Y]*mDensity))*mTmpFloats[Matrix.MSCALE_Y];
        else mViewY = 0.0f;

        // The outline starts 2dp below and ends 3dp below the computed top and bottom edges.
        imagePath.addRect(mX+mViewX,mY+mViewY+Util.getPxFromDip(getContext(), 2),mX+mViewX+mViewW,mY+mViewY+mViewH+Util.getPxFromDip(getContext(), 3),Direction.CW);
        canvas.drawPath(imagePath, paintFill);
    }
}
