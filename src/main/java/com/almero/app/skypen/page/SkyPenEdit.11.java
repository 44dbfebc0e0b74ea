package com.almero.app.skypen.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.view.View;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.AddDrawLayerItemListener;
import com.almero.app.skypen.component.listener.AddImageListener;
import com.almero.app.skypen.component.listener.AddObjectListener;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddTextListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.component.listener.ColorPickerListener;
import com.almero.app.skypen.component.listener.ColorSpoidListener;
import com.almero.app.skypen.component.listener.DrawPenListener;
import com.almero.app.skypen.component.listener.HandWriteEditListener;
import com.almero.app.skypen.component.listener.HandWriteFrameListener;
import com.almero.app.skypen.component.listener.HandWriteLayoutListener;
import com.almero.app.skypen.component.listener.TemplateDialogListener;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.OneHandPopup;

@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener,
												View.OnClickListener,
												HandWriteFrameListener,
												HandWriteEditListener,
												SensorEventListener,
												AddVideoListener,
												AddRecordListener,
												ColorPickerListener,
												ColorSpoidListener,
												AddObjectListener,
												AddTextListener,
												View.OnHoverListener,
												AddDrawLayerItemListener,
												DrawPenListener,
												TemplateDialogListener,
												HandWriteLayoutListener,
												SetBrushStyleFragment.Callback,
												OneHandPopup.OneHandPopupListener
												{
	private static String TAG = "SkyPenEdit";
	private static boolean LOG = false;

	private int mStartType;
	private int mPosition;

	private String mDir;
	private String mPageCopyDir;

	private boolean mEditMode;
	private boolean mPageCopyStatus;

	private SkyPenDataNormalByte mMemoData;

	private void initView() {
		if( LOG ) Log.d(TAG, "initView()");

		// Earlier page data is cleared and released before any new data is built.
		if ( mMemoData != null ) {
			mMemoData.clearAll();
			mMemoData = null;
		}

		// Edit mode or any non-zero start type always loads from mDir; the copy flag matters only
		// for a new page with start type 0.
		if( mEditMode || mStartType != 0 ) {
			mMemoData = (SkyPenDataNormalByte) Util.loadData(SkyPenEdit.this, mDir, mStartType);

		} else if(!mPageCopyStatus) {
			mMemoData = new SkyPenDataNormalByte();

		} else {
			// Copy from the given page dir, or from the previous page
			String pageDir = mPageCopyDir;

			if(pageDir == null) {
				// With no explicit source directory, the page just before this one is copied;
				// position 3 copies position 2.
				pageDir = getDirByPosition(mPosition-1);
			}

			// This branch is reached only when not in edit mode and mStartType is 0, so the copy
			// is always loaded with start type 0.
			mMemoData = (SkyPenDataNormalByte) Util.loadData(SkyPenEdit.this, pageDir, mStartType);
		}

		// Runs after every branch, with the same start type.
		initLoadData(mStartType);
	}
}
