package com.almero.app.skypen.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.adapter.SharedListAdapter;
import com.almero.app.skypen.adapter.SimpleAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.AppColorTable;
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
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import com.almero.widget.SkyWheelDatePicker;
import com.almero.widget.SkyWheelDatePickerDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, HandWriteFrameListener,
														  HandWriteEditListener, SensorEventListener, AddVideoListener, AddRecordListener,
														  ColorPickerListener, ColorSpoidListener, AddObjectListener, AddTextListener,
														  View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener, TemplateDialogListener,
														  HandWriteLayoutListener, SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {
	private ViewGroup mAddItemPopupLayout;
	private List<AddItemParent> mAddItems;
	private List<AddRecord> mAddRecord;
	private AddVideo mAddVideo;
	private AppColorTable[] mColorSetTable;
	private DatePickerDialog mDatePicker;
	private boolean mDragMode;
	private ViewGroup mEditLayout;
	private ViewGroup[] mEditSubLayout;
	private List<Integer> mHistoryColor;
	private List<int[]> mHistoryPen;
	private ViewGroup mMainLayout;
	private SkyPenPreviewImage mPreviewImage;
	private ViewGroup mSettingLayout;
	private AniPopup mSettingPopup;
	private Dialog mSharePopup;
	private SkyWheelDatePickerDialog mSkyDatePicker;
	private ImageButton[] mSubMenuBtn;
	private Toast mToast;
	private ImageButton[] mToolBarBtn;
	private LinearLayout mViewOption;
	private int mCanvasWidth;
	private boolean isHandWriteMode;
	private Boolean USE_NEW_PICKER_COMPONENT;

	@Override
	public void setHistoryPen() {
		// A new array is made on every call so each history entry owns its own pair of values.
		int[] mPenSettingInfo = new int[2];

		if(mColorSetTable == null || mColorSetTable[0] == null || mColorSetTable[0].mSetColorView == null)
			return;

		// Pen kinds 0, 22 and 13 are never recorded in the history.
		if(SettingInfo.mPenKind == 0 ||
		   SettingInfo.mPenKind == 22 ||
		   SettingInfo.mPenKind == 13)
			return;

		mPenSettingInfo[1] = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
		mPenSettingInfo[0] = SettingInfo.mPenKind;

		// A pen already held in the first four history slots is not added again, so the history
		// never holds duplicates of those slots.
		for(int i=0; i<4; i++) {
			if(mPenSettingInfo[0] == AppColorTable.mPenInfo[i][0] && mPenSettingInfo[1] == AppColorTable.mPenInfo[i][1])
				return;
		}

		// Only runs once four entries are held; in every case the new pen is then inserted at the
		// front.
		if(mHistoryPen.size() >= 4) {
			mHistoryPen.remove((mHistoryColor.size() - 1));

			for(int i=3; i>0; i--) {
				int temp[] = mHistoryPen.get(i - 1);
				mHistoryPen.add(i, temp);
				mHistoryPen.remove((i - 1));
			}
		}

		mHistoryPen.add(0, mPenSettingInfo);

		// the pen history entries start at index 12 of the color set table
		for(int j=0; j<mHistoryPen.size(); j++) {
			AppColorTable.mPenInfo[j] = mHistoryPen.get(j);
			mColorSetTable[(j + 12)].mSetColorView.setImageResource(SkyPenConst.mPenKindToolBarNormalImage[AppColorTable.mPenInfo[j][0]]);

			// Stored pen sizes are in pixels and are shown at half their dp size, at least 1. For
			// example, size 12 at density 2.0 gives 6 dp, then a bar 3 px high.
			int penSize = (int) ((mHistoryPen.get(j)[1]) / getResources().getDisplayMetrics().density);
			penSize = ((penSize) / 2);

			if(penSize < 1)
				penSize = 1;

			mColorSetTable[(j + 12)].mPenSizeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, penSize, 6));
			mColorSetTable[(j + 12)].mPenSizeLayout.setBackgroundColor(0xff000000);
		}
		
		mSettingLayout.invalidate();
	}

	private void showExportMenuPopup() {
		int count = 1;
		if(SkyPenFeature.USE_PDF_FILE)
			count++;

		String items[] = new String[count];
		boolean itemsVisible[] = new boolean[count];
		int i = 0;

		items[i] = getResources().getText(R.string.jpg_file).toString();
		itemsVisible[i] = true;
		i++;

		if(SkyPenFeature.USE_PDF_FILE) {
			// With i at 1 and count at 2 this writes index 1, right after the JPG entry.
			items[count - i] = getResources().getText(R.string.pdf_file).toString();
			itemsVisible[count - i] = true;
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, items, itemsVisible);
		Dialog exportPopup;
		exportPopup = new AlertDialog.Builder(this).setTitle(getString(R.string.note_export))
							.setAdapter(adapter, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// Only position 0, the JPG entry, starts a save and
										// broadcast.
										if(arg1 == 0) {
											Intent intent;
											Uri fileUri = getFileUri(shareFileSave());

											if(fileUri != null) {
												intent = new Intent("com.almero.app.skypen.action.PIC_SAVE", fileUri);
												sendBroadcast(intent);
												showOpenFolderPopupPopup();
											} else {
												Util.callToast(mToast, R.string.file_savefail);
											}
										}
									}
							}).create();

		exportPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		exportPopup.show();
	}	

	private String shareFileSave() {
		Bitmap drawBmp;
		String path;
		File sdRoot = new File(SkyPenConst.SKYPEN_PATH);

		// The export directory is created first so the save has a place to write.
		if(!sdRoot.isDirectory())
			sdRoot.mkdirs();

		// Captures the edit layout at its current size; the bitmap is recycled after saving and
		// must not be used later.
		drawBmp = Util.getLayoutBitmap(mEditLayout, mEditLayout.getWidth(), mEditLayout.getHeight());
		path = Util.exportSaveBitmap(drawBmp, Bitmap.CompressFormat.JPEG);

		Util.insertMediaDB(this, path, "image/jpeg");

		if(drawBmp != null) {
			drawBmp.recycle();
		}
		
		return path;
	}

	private Uri getFileUri(String path) {
		Uri fileUri = null;
		Cursor c = null;

		try {
			// Blocks the calling thread for 500 ms before the lookup, and both callers reach it
			// from dialog clicks on the UI thread, so any longer wait here stalls the screen.
			Thread.sleep(500);
		} catch(InterruptedException e) {
			;
		}
	
		// The path goes through a file URI and back so the query matches the decoded path form
		// stored in the _data column.
		path = "file://" + path;

		fileUri = Uri.parse(path);
		path = fileUri.getPath();
		fileUri = null;

		c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { path }, null);

		if(c != null) {
			if(c.getCount() > 0) {
				c.moveToNext();
				final int id = c.getInt(0);

				c.close();
				fileUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			} else {
				c.close();
			}
		}
		
		// Null when no media row matches; export shows a failure toast for that, while share still
		// sends the intent with a null stream.
		return fileUri;
	}

	public void onCreateChooseMemu(final Intent intent) {
		final Intent resolvedIntent;
		PackageManager mPm;
		final List<ResolveInfo> list;
		Drawable[] itemsDrawble;
		CharSequence[] items;
		SharedListAdapter adapter;

		if(mSharePopup != null) {
			mSharePopup = null;
		}
		
		mPm = getPackageManager();
		resolvedIntent = new Intent(intent);
		list = mPm.queryIntentActivities(intent, 0);

		// An empty match list does nothing, and a single match starts at once without filtering,
		// even when it is this app.
		if(list.size() > 0) {
			if(list.size() > 1) {
				ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(mPm);
				Collections.sort(list, rComparator);
				ResolveInfo ri;

				for (int i = 0; i < list.size(); i++) {
					ri = list.get(i);

					// Only the first entry from each excluded package is removed, and only when
					// there is more than one match.
					if(ri.activityInfo.packageName.equals("com.almero.app.smartbeam")) {
						list.remove(i);
						break;
					}
				}

				for (int i = 0; i < list.size(); i++) {
					ri = list.get(i);

					if(ri.activityInfo.packageName.equals(getPackageName())) {
						list.remove(i);
						break;
					}
				}

				items = new CharSequence[list.size()];
				itemsDrawble = new Drawable[list.size()];

				for (int i = 0; i < list.size(); i++) {
					ri = list.get(i);
					items[i] = ri.loadLabel(mPm).subSequence(0, ri.loadLabel(mPm).length());
					itemsDrawble[i] = ri.loadIcon(mPm);
				}

				adapter = new SharedListAdapter(this, items, itemsDrawble);
				mSharePopup = new AlertDialog.Builder(this).setTitle(R.string.sendtitle)
											.setAdapter(adapter, new DialogInterface.OnClickListener() {
									 				@Override
													public void onClick(DialogInterface dialog, int which) {
														try {
															Uri fileUri = getFileUri(shareFileSave());

															resolvedIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
															// The adapter rows come from the filtered, sorted
															// list, so the clicked position indexes the same
															// entry.
															startResolvedActivity(resolvedIntent, list.get(which));
														} catch(Exception e) {
															Util.callToast(mToast, R.string.not_excute_app);
														}
													}
											 }).create();

				mSharePopup.show();
				mSharePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mSharePopup = null;
					}
				});
			} else {
				startResolvedActivity(resolvedIntent, list.get(0));
			}
		}
	}

	private void startResolvedActivity(Intent intent, ResolveInfo ri) {
		ActivityInfo activityInfo = ri.activityInfo;
		// An explicit component keeps the system chooser from appearing a second time.
		ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
		intent.setComponent(component);
		startActivity(intent);
	}

	private int getAddItemIndex() {
		int addItemIdx = 0;

		for(int i=0; i<mEditSubLayout[1].getChildCount(); i++) {
			View parentLayout = mEditSubLayout[1].getChildAt(i);

			// Tags are cast to Integer, so every tagged child must carry an Integer. When no child
			// is tagged 30 the result is 0, the same as a marker at index 0.
			if(parentLayout.getTag() != null) {
				if(((Integer) parentLayout.getTag()).intValue() == 30) {
					addItemIdx = i;
					break;
				}
			}
		}

		return addItemIdx;
	}

	private int getAddItemPosition() {
		int position;
		position = mAddItems.size();
		boolean isAdd = false;

		for(int i=0; i<mEditSubLayout[1].getChildCount(); i++) {
			View parentLayout = mEditSubLayout[1].getChildAt(i);

			// Counts down one for every child after the first child tagged 30. For example, 5
			// items and 3 children after the marker give position 2; with no marker the result is
			// the item count.
			if(parentLayout.getTag() != null && ((Integer) parentLayout.getTag()).intValue() == 30) {
				isAdd = true;
			} else if(isAdd) {
				position--;
			}
		}

		return position;
	}

	/**
	 * Drag mode turns off record buttons, record moving and video playback; leaving it also hides
	 * the preview image.
	 */
	private void setDragMode(boolean b) {
		if(mAddRecord != null && !mAddRecord.isEmpty()) {
			for(int i=0; i<mAddRecord.size(); i++) {
				mAddRecord.get(i).setButtonEnable(!b);
				mAddRecord.get(i).setMove(!b);
			}
		}

		if(mAddVideo != null)
			mAddVideo.setPlayEnable(!b);

		mDragMode = b;
		mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)].setActivated(b);

		if(!b) {
			mPreviewImage.setVisibility(View.GONE);
		}
	}

	private void callSetDatePopup(final int index) {
		AddText mDateTextItem = null;

		// Any open picker is closed and dropped first, so at most one date dialog exists at a
		// time.
		if(mDatePicker != null) {
			if(mDatePicker.isShowing())
				mDatePicker.dismiss();

			mDatePicker = null;
		}

		if(mSkyDatePicker != null) {
			if(mSkyDatePicker.isShowing())
				mSkyDatePicker.dismiss();
				
			mSkyDatePicker = null;
		}

		if(mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
			mAddItemPopupLayout.setVisibility(View.INVISIBLE);
		}
		
		// When the index is out of range or the item is null, no picker opens.
		if(mAddItems != null && mAddItems.size() > index && mAddItems.get(index) != null) {
			mDateTextItem = castAddTextItem(mAddItems.get(index));
		}

		if(mDateTextItem != null) {
			final AddText dateText = mDateTextItem;

			// The flag is unboxed here, so it must be set before a date popup is requested.
			if(USE_NEW_PICKER_COMPONENT) {
				Calendar calendar = Calendar.getInstance();

				calendar.setTimeInMillis(dateText.getDateInfo());
				
				DialogInterface.OnDismissListener dialogDismiss = new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Closing the dialog clears the field and takes the item out of edit
							// mode, whether or not a date was set.
							mSkyDatePicker = null;
							setItemEditMode(index, false);
						}
				};

				SkyWheelDatePickerDialog.OnDateSetListener dateListener = new SkyWheelDatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(SkyWheelDatePicker view, int year, int monthOfYear, int dayOfMonth) {
							Calendar calendar = Calendar.getInstance();

							// Only the date fields are set; the time of day stays the current
							// time.
							calendar.set(year, monthOfYear, dayOfMonth);

							// Only items tagged 4 take the chosen date; an attribute of -1 becomes
							// 1 at the same time.
							if(dateText.getItemTag() == 4) {
								dateText.setDateInfo(calendar.getTimeInMillis(), null);

								if(dateText.getItemAttr() == -1) {
									dateText.setItemAttr(1);
								}
							}
						}
				};
		
				mSkyDatePicker = new SkyWheelDatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
				mSkyDatePicker.show();
				mSkyDatePicker.setOnDismissListener(dialogDismiss);
			} else {
				DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							Calendar calendar = Calendar.getInstance();

							calendar.set(year, monthOfYear, dayOfMonth);

							if(dateText.getItemTag() == 4) {
								dateText.setDateInfo(calendar.getTimeInMillis(), null);

								if(dateText.getItemAttr() == -1) {
									dateText.setItemAttr(1);
								}
							}
						}
				};


				DialogInterface.OnDismissListener dialogDismiss = new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mDatePicker = null;
							setItemEditMode(index, false);
						}
				};

				if(mDatePicker == null) {
					Calendar calendar = Calendar.getInstance();

					calendar.setTimeInMillis(dateText.getDateInfo());
					mDatePicker = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
				}

				mDatePicker.show();
				mDatePicker.setOnDismissListener(dialogDismiss);
			}
		}
	}

	private void hideKeyboard() {
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);										
		View focus = getCurrentFocus();

		if(focus != null)
			keyboard.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * Returns true while the navigation bar is shown. Without a bar it is false, and with the hide
	 * feature off it is always true.
	 */
	private boolean checkHideNavi() {
		boolean isShowNavigation = true;

		if(!Util.hasNavigationBar()) {
			isShowNavigation = false;
		} else if(!SkyPenFeature.USE_HIDE_NAVIBAR) {
			;
		} else if(Build.VERSION.SDK_INT > 15) {
			Window window = getWindow();

			if(window != null) {
				WindowManager.LayoutParams flag = window.getAttributes();
				
				// Bit 0x10 of oemFlags is the same bit that showHideNavi sets to hide the bar.
				if((flag.oemFlags & 0x10) != 0) {
					isShowNavigation = false;
				}
			}
		} else {
			if(mMainLayout != null && mMainLayout.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE) {
				isShowNavigation = false;
			}
		}

		return isShowNavigation;
	}
	
	private void showHideNavi(boolean isShow) {
		if(!Util.hasNavigationBar()) {
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.GONE);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(View.GONE);
		} else if(SkyPenFeature.USE_HIDE_NAVIBAR) {
			Window win = getWindow();

			if(win != null) {
				WindowManager.LayoutParams lp = win.getAttributes();

				if(isShow) {
					if(Build.VERSION.SDK_INT > 15) {
						lp.oemFlags &= ~0x10;
					}

					if(mMainLayout != null)
						mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(View.VISIBLE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setActivated(false);
				} else {
					if(Build.VERSION.SDK_INT > 15) {
						lp.oemFlags |= 0x10;

						if(mMainLayout != null)
							mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					} else {
						if(mMainLayout != null)
							mMainLayout.setSystemUiVisibility(8);
					}

					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.VISIBLE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.VISIBLE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(View.VISIBLE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setActivated(true);
				}

				// Changes to the attribute copy only reach the window when they are set back.
				win.setAttributes(lp);

				setPageInfoBg(isShow);
			}

			// In popup state 6 the popup is placed again, because hiding or showing the bar
			// changes the space it sits in.
			if(mSettingPopup.getPopupState() == 6) {
				int width = Util.getScreenWidth(this);
				int height = Util.getScreenHeight(this);
				int setWidth;

				if(mToolBarBtn != null)
					setWidth = (mToolBarBtn[0].getWidth());
				else
					setWidth = mCanvasWidth / 10;

				int height_dip = mViewOption.getHeight();

				if(width > height) {
					int naviWidth = 0;

					// The navigation bar width is added only while checkHideNavi reports the bar
					// hidden.
					if(SkyPenFeature.USE_HIDE_NAVIBAR && !checkHideNavi()) {
						naviWidth = Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_LAND_WIDTH));
					}

					// The popup sits five toolbar buttons in from the right edge. For example,
					// width 1280 with 100 px buttons and no bar gives a left margin of 780.
					mSettingPopup.setLayoutMargin((width + naviWidth - (setWidth * 5)), Util.getPxFromDip(this, 3), 0, 0);
				} else {
					mSettingPopup.setLayoutMargin((width - (setWidth * 5)), height_dip, 0, 0);
				}
			}

			if(isHandWriteMode) {
				setHandWriteLayoutMargins();
			}
		}
	}
}
