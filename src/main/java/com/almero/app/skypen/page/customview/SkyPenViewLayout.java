package com.almero.app.skypen.page.customview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.almero.app.skypen.common.Util;

/**
 * Layout that slides sideways during a page switch. While mDrawMode is not NONE, it draws the
 * cached bitmap in place of its children.
 */
public class SkyPenViewLayout extends RelativeLayout {

    /**
     * ObjectAnimator resolves these names to setTransOffsetauto and setTransOffsetinter, so
     * renaming those methods stops the animation.
     */
    private static final String PROP_SWITCH = "TransOffsetauto";
    private static final String PROP_NEXT_SWITCH = "TransOffsetinter";
    private static final int ANIMATION_DURATION = 500;
    private static final TimeInterpolator INTERPOLATOR = new DecelerateInterpolator(1.5f);

    public static final int DRAWMODE_NONE = 0; //View Drawing False
    public static final int DRAWMODE_CURRNT_VIEW = 1; //Draw Current view with animation
    public static final int DRAWMODE_NEXT_RIGHT_VIEW = 2;//Draw Right View with animation
    public static final int DRAWMODE_NEXT_LEFT_VIEW = 3; //Draw Left View with animation
    public static final int DRAWMODE_NEXT_AUTO_SCROLL = 4; //현재 선텍된 아이템 중심으로 Animation

    private int mDrawMode = DRAWMODE_NONE; //ViewLayout 그리기 설정
    private SkyPenViewLayout mNextView; //Right /Left View or Current View
    private float mTransX, mOffset; //X축 설정 값 및 현재 스크롤 값
    private int mWidth; //애니메이션 실행시 view 크기
    private Bitmap mDummyBitmap;//애니메이션 실행할때 draw view가 아닐 때 보여줄 이미지
    private String mImagePath; // dummy bitmap 경로
    private Paint paint = new Paint();
    private boolean mSwtich;
    private Callback mCallBack; //View switching finish notify
    private Animator mLastAnimator; //동작 중인 애니메이션 넣어둔다.
    private AnimatorListener mLastAnimatorListener; // 동작 중인 애니메이션 리스너 항상 하나의 애니메이션만 실행되도록

    public SkyPenViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SkyPenViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SkyPenViewLayout(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mLastAnimator = null;
        mLastAnimatorListener = null;
        mNextView = null;
        mCallBack = null;
        // mImagePath is cleared with the bitmap, so a later setImagePath with the same path
        // reloads the bitmap.
        if(mDummyBitmap != null){
            mDummyBitmap.recycle();
            mDummyBitmap = null;
        }
        mImagePath = null;
    }
    //ViewTransition Animation Callback
    public void setCallback(Callback callback) {
        mCallBack = callback;
    }
    //애니메이션 중 그릴 dummy bitmap 로드
    public void setImagePath(String path) {
        // Decodes only for a new non-null path. A null path keeps the old bitmap but records null,
        // so the next non-null path reloads it.
        if(path != null && (mImagePath == null || !mImagePath.equals(path))) {
            if(mDummyBitmap != null){
                mDummyBitmap.recycle();
            }
            mDummyBitmap = BitmapFactory.decodeFile(path);
        }
        mImagePath = path;
    }

    @Override
    protected void dispatchDraw(Canvas canvas){
        //애니메이션 시 실제 ViewGroup -- 현재 view 및 left, right view 사용안함 -- 미사용 drawmode bitamap draw
        //애니메이션 하지 않을 시 -- drawmode --  none 인 경우만 사용 (원복시)
        if(mDrawMode != DRAWMODE_NONE){
            if(mDummyBitmap != null ){
                canvas.drawBitmap(mDummyBitmap, 0, 0, paint);
            }
        }else{
            super.dispatchDraw(canvas);
        }
    }

    public void setDrawMode(int mode){
        mDrawMode = mode;
    }

    public int getDrawMode(){
        return mDrawMode;
    }

    public void setWidth(int value){
        mWidth = value;
    }

    public void setTransX(float value){
        mTransX = value;
    }

    //By Offset
    public void setTransOffset(float value) {
        // The right view sits one width to the right and the left view one width to the left. For
        // example, mWidth 720, offset -100 and mTransX 0 put the right view at 620. In NONE mode,
        // translation is left as is.
        mOffset = value;

        switch(mDrawMode) {
            case DRAWMODE_NEXT_RIGHT_VIEW:
                setTranslationX(mWidth+mOffset + mTransX);
                break;
            case DRAWMODE_NEXT_LEFT_VIEW:
                setTranslationX((mOffset - mWidth) + mTransX);
                break;
            case DRAWMODE_NEXT_AUTO_SCROLL:
                setTranslationX(mOffset + mTransX);
                break;
            case DRAWMODE_CURRNT_VIEW:
                setTranslationX(mOffset + mTransX);
                break;
        }
        invalidate();
    }

    //auto transition animation
    public void setTransOffsetauto(float value){
        mOffset = value;
        setTransOffset(mOffset);
        invalidate();
    }

    //drag transition animation
    public void setTransOffsetinter(float value){
        // This drives only the neighbour; this view's own offset changes through
        // setTransOffsetauto.
        if(mNextView != null){
            mNextView.setTransOffset(value);
        }
    }

    public void runSwitchViewByOffset(SkyPenViewLayout view){
        runSwitchViewByOffset(view, false);
    }

    //ViewLayout에 animation 하나만 실행될 수 있도록
    public void runSwitchViewByOffset(SkyPenViewLayout view, boolean force){
        float start = mOffset;
        float end = 0.0f;
        mNextView = view;

        if (force || Math.abs(mOffset) > Util.getPxFromDip(getContext(), 20)) {
            mSwtich = true;
            end = (mOffset > 0) ? mWidth : (-mWidth);
        }

        AnimatorListener listener = new AnimatorListener();
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat(PROP_SWITCH, start, end);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat(PROP_NEXT_SWITCH, start, end);
        startLayoutAnimation(ANIMATION_DURATION, listener, p1, p2);
    }

    /**
     * Only one animation runs per layout. Cancel() still fires onAnimationEnd, so the old listener
     * is flagged first to keep it from firing the callback.
     */
    private void startLayoutAnimation(int duration, AnimatorListener listener, PropertyValuesHolder... values) {
        if ( mLastAnimatorListener!=null ) {//동작중인 애니메이션 리스너 취소 ..
            mLastAnimatorListener.cancel();
        }

        if ( mLastAnimator!=null ) {//동작중인 애니메이션 취소 ..
            mLastAnimator.cancel();
        }

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, values).setDuration(duration);
        animator.setInterpolator(INTERPOLATOR);
        if(listener != null){
            animator.addListener(listener);
        }

        mLastAnimator = animator;//동작 중인 애니메이션 넣어둔다.
        mLastAnimatorListener = listener;//동작중인 애니메이션 리스너도 넣어준다..
        animator.start();
    }

    private class AnimatorListener implements Animator.AnimatorListener {
        private boolean mCancelled;
        public void cancel() {
            mCancelled = true;
        }

        @Override
        public void onAnimationStart(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationEnd(Animator animation) {
            if(!mCancelled){ //애니메이션 취소된 애니메이션은 아무 동작도 하지 않는다.
                if(mNextView != null){
                    setDrawMode(DRAWMODE_NONE);
                    mNextView.setDrawMode(DRAWMODE_NONE);
                    if(mSwtich){
                        mCallBack.onSwitchFinish();
                        mSwtich =false;
                    }else{
                        mCallBack.onSwitchCancel();
                    }
                }
            }
        }

    }



    public interface Callback {
        public void onSwitchFinish();
        public void onSwitchCancel();
    }
}
