package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.almero.app.skypen.R;

/**
 * Pane container of the main screen, side by side: the folder pane (folderFrameLayout), the
 * sub-folder pane (listFrameLayout, right of it) and the note pane (the child holding
 * viewFrameLayout, right of that, with the page strip sublistFrameLayout). On a wide screen several
 * panes share the width; otherwise the folder pane is shown alone. A view added without layout
 * parameters, such as the floating button's layout, lies over the whole area. getPaneState() tells
 * the current arrangement; SkyPenMain saves it and restores 6 and 7 after a restart.
 */
public class SkyPenMainLayout extends RelativeLayout {

	private static final int PANE_FOLDER = 0;
	private static final int PANE_WIDE = 2;
	private static final int PANE_SUB_FOLDER = 3;
	private static final int PANE_FOLDER_FULL = 6;
	private static final int PANE_SUB_FOLDER_FULL = 7;

	private static final int ANI_DURATION = 300;

	private View mFolderPane;
	private View mListPane;
	private View mViewPane;
	private View mPageListPane;

	private int mPaneState = PANE_FOLDER;
	private boolean mPageList;
	private boolean mWide;
	private int mDeviceWidth;
	private boolean mThumbMode;
	private boolean mDraw;

	public SkyPenMainLayout(Context context) {
		super(context);
	}

	public SkyPenMainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFolderPane = findViewById(R.id.folderFrameLayout);
		mListPane = findViewById(R.id.listFrameLayout);
		mPageListPane = findViewById(R.id.sublistFrameLayout);
		mViewPane = findViewById(R.id.viewFrameLayout);
		// the note pane is the direct child that holds the view fragment's frame
		while (mViewPane != null && mViewPane.getParent() != this) {
			ViewParent parent = mViewPane.getParent();
			mViewPane = (parent instanceof View) ? (View) parent : null;
		}
		applyPane();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mDraw = true;
	}

	/**
	 * True once the panes have been laid out.
	 */
	public boolean isDraw() {
		return mDraw;
	}

	public int getPaneState() {
		return mPaneState;
	}

	/**
	 * Portrait: one pane at a time.
	 */
	public void setDevicePortWidth(int width) {
		mWide = false;
		mDeviceWidth = width;
		applyPane();
	}

	/**
	 * Landscape: panes side by side.
	 */
	public void setDeviceLandWidth(int width) {
		mWide = true;
		mDeviceWidth = width;
		applyPane();
	}

	public void onDualWidthChange(int width) {
		mDeviceWidth = width;
		applyPane();
	}

	/**
	 * The folder pane is wider for the thumbnail grid than for the list.
	 */
	public void setThumbMode(boolean thumb) {
		mThumbMode = thumb;
		applyPane();
	}

	public void showFolderPane() {
		setPane(PANE_FOLDER, false);
	}

	/**
	 * Folder pane and note pane.
	 */
	public void showWidePane() {
		setPane(PANE_WIDE, false);
	}

	/**
	 * Folder pane and note pane with the page strip under the note.
	 */
	public void showWideListPane() {
		setPane(PANE_WIDE, true);
	}

	/**
	 * Folder pane, the open folder's notes and the note pane.
	 */
	public void showSubFolderPane() {
		setPane(PANE_SUB_FOLDER, false);
	}

	public void showFolderFullPane() {
		setPane(PANE_FOLDER_FULL, false);
	}

	public void showSubFolderFullPane() {
		setPane(PANE_SUB_FOLDER_FULL, false);
	}

	/**
	 * Closes the open folder's notes and the page strip, leaving the note pane.
	 */
	public void closeListPane() {
		setPane(mPaneState == PANE_SUB_FOLDER ? PANE_WIDE : mPaneState, false);
	}

	/**
	 * The folder pane slides in from the right, as a folder opens in it.
	 */
	public void showFolderOpenAni() {
		slide(mFolderPane, 1f);
	}

	/**
	 * The folder pane slides in from the left, back to the folder above.
	 */
	public void showFolderCloseAni() {
		slide(mFolderPane, -1f);
	}

	private void slide(View pane, float from) {
		if (pane == null) {
			return;
		}
		TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		ani.setDuration(ANI_DURATION);
		pane.startAnimation(ani);
	}

	private void setPane(int state, boolean pageList) {
		mPaneState = state;
		mPageList = pageList;
		applyPane();
	}

	private void applyPane() {
		boolean folder = !mWide || mPaneState != PANE_SUB_FOLDER_FULL;
		boolean list = mWide && (mPaneState == PANE_SUB_FOLDER || mPaneState == PANE_SUB_FOLDER_FULL);
		boolean note = mWide && (mPaneState == PANE_WIDE || mPaneState == PANE_SUB_FOLDER);

		int width = (mDeviceWidth > 0) ? mDeviceWidth : getResources().getDisplayMetrics().widthPixels;
		int side = mThumbMode ? width * 2 / 5 : width / 3;
		// the last pane shown takes the rest of the width
		setPaneWidth(mFolderPane, folder, (list || note) ? side : LayoutParams.MATCH_PARENT);
		setPaneWidth(mListPane, list, note ? width / 3 : LayoutParams.MATCH_PARENT);
		setPaneWidth(mViewPane, note, LayoutParams.MATCH_PARENT);
		if (mPageListPane != null) {
			mPageListPane.setVisibility(note && mPageList ? View.VISIBLE : View.GONE);
		}
	}

	private void setPaneWidth(View pane, boolean show, int width) {
		if (pane == null) {
			return;
		}
		pane.setVisibility(show ? View.VISIBLE : View.GONE);
		ViewGroup.LayoutParams params = pane.getLayoutParams();
		params.width = width;
		pane.setLayoutParams(params);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
