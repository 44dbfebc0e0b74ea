package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.FontInfoByte;
import com.almero.app.skypen.component.listener.AddTextListener;

/**
 * Text item of the editor (activity state 0) and the viewer (1). The text sits in a
 * CustomEditText, after a check box for a checkbox text (tag 1); a date text (tag 4) shows its
 * date. The item keeps its own copy of the font. The box is 25dp in from the item's sides and
 * two 23dp rows below its top, the offsets the editor takes off a touch to place a text. A box
 * built with a fixed width wraps its text; otherwise it grows with the text from that width.
 */
public class AddText extends AddItemParent {

	/**
	 * The viewer's side of a text item.
	 */
	public interface ViewListener {
		public void onTextCheckChanged(RelativeLayout text, boolean checked);

		public boolean getTextInsertMode();
	}

	private AddTextListener mListener = null;
	private ViewListener mViewListener = null;

	private LinearLayout mTextLayout;
	private CheckBox mCheckBox;
	private CustomEditText mEdit;
	private FontInfoByte mFontInfo;
	private Drawable mBackDrawable;
	private Rect mBackRect = new Rect();

	private int mActivityState;
	private boolean mFixedWidth;
	private boolean mInputMode;
	private long mDateInfo;

	public AddText(Context context, int viewWidth, int viewHeight, int width, int height, boolean editMode, String text, FontInfoByte font, float degree, int attr, int tag, int activityState, boolean fixedWidth) {
		super(context, viewWidth, viewHeight, width, height, degree, editMode, 3, attr);
		setItemTag(tag);

		mActivityState = activityState;
		mFixedWidth = fixedWidth;
		mFontInfo = new FontInfoByte();
		if(font != null) {
			copyFont(font, mFontInfo);
		}

		int side = Util.getPxFromDip(context, 25);
		int row = Util.getPxFromDip(context, 23);
		setPadding(side, row * 2, side, row);
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		mTextLayout = new LinearLayout(context);
		mTextLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTextLayout);

		if(tag == 1) {
			mCheckBox = new CheckBox(context);
			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(mViewListener != null) {
						mViewListener.onTextCheckChanged(AddText.this, isChecked);
					}
				}
			});
			mTextLayout.addView(mCheckBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		}

		mEdit = new CustomEditText(context, this);
		mEdit.setText(text != null ? text : "");
		mTextLayout.addView(mEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mEdit.addTextChangedListener(mTextWatcher);

		applyItemSize();
		setFontStyle(mFontInfo);
		mEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontInfo.mSize);
		applyTextColor();
		setInputMode(false);
	}

	public void setListener(AddTextListener listener) {
		mListener = listener;
	}

	public void setViewListener(ViewListener listener) {
		mViewListener = listener;
	}

	private static void copyFont(FontInfoByte from, FontInfoByte to) {
		to.mStyle = from.mStyle;
		to.mSize = from.mSize;
		to.mColor = from.mColor;
		to.mColorType = from.mColorType;
		to.mBold = from.mBold;
		to.mItalic = from.mItalic;
		to.mUnderline = from.mUnderline;
		to.mTrans = from.mTrans;
		to.mBackFillColor = from.mBackFillColor;
		to.mBackLineSize = from.mBackLineSize;
		to.mBackLineColor = from.mBackLineColor;
	}

	/**
	 * Never null; text of a checkbox or date text without its box or date.
	 */
	public String getTextString() {
		return mEdit.getText().toString();
	}

	public boolean isEmptyString() {
		return mEdit.getText().length() == 0;
	}

	/**
	 * The item's own font, which the editor saves with the item.
	 */
	public FontInfoByte getFontInfo() {
		return mFontInfo;
	}

	/**
	 * Takes the typeface, bold, italic and underline of the given font.
	 */
	public void setFontStyle(FontInfoByte font) {
		mFontInfo.mStyle = font.mStyle;
		mFontInfo.mBold = font.mBold;
		mFontInfo.mItalic = font.mItalic;
		mFontInfo.mUnderline = font.mUnderline;

		int style = (font.mBold ? Typeface.BOLD : 0) | (font.mItalic ? Typeface.ITALIC : 0);
		mEdit.setTypeface(Util.getTypeface(mContext, font.mStyle), style);
		if(font.mUnderline) {
			mEdit.setPaintFlags(mEdit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			mEdit.setPaintFlags(mEdit.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}
	}

	/**
	 * Takes the fill colour, border width and border colour of the text box.
	 */
	public void setBackStyle(FontInfoByte font) {
		mFontInfo.mBackFillColor = font.mBackFillColor;
		mFontInfo.mBackLineSize = font.mBackLineSize;
		mFontInfo.mBackLineColor = font.mBackLineColor;
		mBackDrawable = null;
		invalidate();
	}

	public void setFontColor(int color) {
		mFontInfo.mColor = color;
		applyTextColor();
	}

	/**
	 * Text size in dp. With fit set, the box loses its fixed width and wraps the text again.
	 */
	public void setFontSize(int size, boolean fit) {
		mFontInfo.mSize = size;
		mEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		if(fit) {
			mFixedWidth = false;
			mWidth = getPaddingLeft() + getPaddingRight();
			applyItemSize();
		}
	}

	/**
	 * Alpha of the text colour, 0 clear to 255 opaque.
	 */
	public void setFontTrans(int trans) {
		mFontInfo.mTrans = trans;
		applyTextColor();
	}

	private void applyTextColor() {
		mEdit.setTextColor((mFontInfo.mTrans << 24) | (mFontInfo.mColor & 0x00ffffff));
	}

	public boolean getChecked() {
		return mCheckBox != null && mCheckBox.isChecked();
	}

	public void setChecked(boolean checked) {
		if(mCheckBox != null) {
			// a restored state is no change of the user's
			ViewListener listener = mViewListener;
			mViewListener = null;
			mCheckBox.setChecked(checked);
			mViewListener = listener;
		}
	}

	public long getDateInfo() {
		return mDateInfo;
	}

	/**
	 * Sets the date of a date text; without a text of its own it shows the date.
	 */
	public void setDateInfo(long date, String text) {
		mDateInfo = date;
		mEdit.setText(text != null ? text : Util.getDateOnlyString(mContext, date, false));
	}

	public CustomEditText getEditText() {
		return mEdit;
	}

	public boolean getInputMode() {
		return mInputMode;
	}

	/**
	 * In input mode the text takes typing, its cursor and the keyboard.
	 */
	public void setInputMode(boolean set) {
		mInputMode = set;
		mEdit.setFocusable(set);
		mEdit.setFocusableInTouchMode(set);
		mEdit.setCursorVisible(set);
		if(!set) {
			mEdit.setShowSoftInputOnFocus(true);
		}
		setEditFocus(set);
	}

	/**
	 * Input mode for the handwriting of the drawing-text mode: the cursor goes to the end and no
	 * keyboard is asked for.
	 */
	public void setHWinputMode() {
		setInputMode(true);
		mEdit.setShowSoftInputOnFocus(false);
		Selection.setSelection(mEdit.getText(), mEdit.getText().length());
	}

	public void setPrivateImeOptions(String options) {
		mEdit.setPrivateImeOptions(options);
	}

	/**
	 * Gives the text the focus and the keyboard in input mode, or takes them away.
	 */
	public void setEditFocus(boolean focus) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(focus && mInputMode) {
			mEdit.requestFocus();
			if(imm != null && !(mListener != null && mListener.getObjectTextMode())) {
				imm.showSoftInput(mEdit, 0);
			}
		} else {
			mEdit.clearFocus();
			if(imm != null) {
				imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Puts the cursor after the text and shows its handle.
	 */
	public void setSelection() {
		Selection.setSelection(mEdit.getText(), mEdit.getText().length());
		if(mListener != null) {
			mListener.showCenterHandle(this);
		}
	}

	/**
	 * Pans the page so that the cursor stays between the tool bar and the bottom of the visible
	 * window while the text is typed into.
	 */
	public void cursorPositionCheck() {
		Layout layout = mEdit.getLayout();
		if(mListener == null || layout == null || !mInputMode) {
			return;
		}
		int line = layout.getLineForOffset(mEdit.getSelectionEnd());
		int[] location = new int[2];
		mEdit.getLocationOnScreen(location);
		float zoom = mListener.getScreenZoomRate();
		float top = location[1] + layout.getLineTop(line) * zoom;
		float bottom = location[1] + layout.getLineBottom(line) * zoom;

		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		float upper = frame.top + mListener.getToolsbarHeight();
		if(bottom > frame.bottom) {
			mListener.setTransOffset(0, frame.bottom - bottom);
		} else if(top < upper) {
			mListener.setTransOffset(0, upper - top);
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			mBackDrawable = null;
			if(mInputMode) {
				post(new Runnable() {
					@Override
					public void run() {
						cursorPositionCheck();
					}
				});
			}
		}
	};

	/**
	 * Called by the CustomEditText: a selected range shows the selection handles.
	 */
	void editSelectionChanged(int start, int end) {
		if(mListener != null && mInputMode && start != end) {
			mListener.showSelectHandle(this);
		}
	}

	/**
	 * Called by the CustomEditText after a tap in input mode placed the cursor.
	 */
	void editTouched() {
		if(mListener != null && mInputMode && mEdit.getSelectionStart() == mEdit.getSelectionEnd()) {
			mListener.showCenterHandle(this);
		}
	}

	void backKeyPressed() {
		if(mListener != null) {
			mListener.backKeyPressedOnAddText();
		}
	}

	private boolean getTextInsertMode() {
		if(mListener != null) {
			return mListener.getTextInsertMode();
		}
		return mViewListener != null && mViewListener.getTextInsertMode();
	}

	@Override
	public void activateEditMode(boolean set) {
		super.activateEditMode(set);
		if(!set && mInputMode) {
			setInputMode(false);
		}
	}

	/**
	 * Places the text at a page position: a new text (newText) is kept inside the page, a saved
	 * one goes back exactly where it was.
	 */
	public void setStartPos(int left, int top, boolean newText) {
		if(newText) {
			setStartPos(left, top);
		} else {
			setTranslationX(left);
			setTranslationY(top);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// a touch on the text field or the box still counts as a touch on the item in edit mode
		if(ev.getAction() == MotionEvent.ACTION_DOWN && getEditMode()) {
			callClickCheck(true);
		}
		// While typing, the text field takes the touches on it and the box check its own.
		if(mInputMode) {
			return false;
		}
		if(mCheckBox != null && (mActivityState == 1 || getEditMode())) {
			Rect box = new Rect();
			mCheckBox.getHitRect(box);
			box.offset(mTextLayout.getLeft(), mTextLayout.getTop());
			if(box.contains((int) ev.getX(), (int) ev.getY())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tap that places a new text goes on to the editor.
		if(getTextInsertMode()) {
			return false;
		}
		// An empty text being typed into follows the finger.
		if(mInputMode && mListener != null && event.getAction() == MotionEvent.ACTION_MOVE && isEmptyString()) {
			mListener.moveStartPos(this, event.getRawX(), event.getRawY());
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void applyItemSize() {
		int width = mWidth - getPaddingLeft() - getPaddingRight();
		int height = mHeight - getPaddingTop() - getPaddingBottom();
		RelativeLayout.LayoutParams params;
		if(mFixedWidth && width > 0) {
			params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		} else {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mTextLayout.setMinimumWidth(Math.max(0, width));
		}
		mTextLayout.setMinimumHeight(Math.max(0, height));
		mTextLayout.setLayoutParams(params);
	}

	@Override
	protected boolean isLongClicked() {
		return mListener != null && mListener.getLongclickState() && mListener.getOtherItemLongClicked();
	}

	@Override
	protected void callLongClick(int x, int y) {
		mListener.addItemLongClick(this, getItemType(), x, y);
	}

	@Override
	protected void callClickCheck(boolean clicked) {
		if(mListener != null) {
			mListener.addItemClickCheck(this, clicked);
		}
	}

	/**
	 * A tap on a text in edit mode starts typing, or the date picker for a date text.
	 */
	@Override
	protected void onItemTap() {
		if(mListener != null && !mInputMode) {
			mListener.editTextSelect(this, 1);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// the box fill and border behind the text, rebuilt when the box or its style changes
		int width = mTextLayout.getWidth();
		int height = mTextLayout.getHeight();
		if(mBackDrawable == null || mBackRect.width() != width || mBackRect.height() != height) {
			mBackDrawable = Util.getTextBackDrawable(mContext, width, height, mFontInfo);
		}
		mBackRect.set(mTextLayout.getLeft(), mTextLayout.getTop(), mTextLayout.getRight(), mTextLayout.getBottom());
		if(mBackDrawable != null) {
			mBackDrawable.setBounds(mBackRect);
			mBackDrawable.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public void clearResource() {
		setEditFocus(false);
		mListener = null;
		mViewListener = null;
		mEdit.removeTextChangedListener(mTextWatcher);
		mEdit.clear();
		mBackDrawable = null;
		super.clearResource();
	}
}
