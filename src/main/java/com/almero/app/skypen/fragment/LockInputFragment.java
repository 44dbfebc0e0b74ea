/*
 * Asks for the lock password in a dialog and reports the outcome through Callback. onCreateDialog
 * builds the view, a Handler that raises the soft keyboard, and an AlertDialog. onShow and every
 * text change enable OK only for non-empty input. OK or an Enter key release calls checkPassWord,
 * which reloads SettingInfo and compares. A match hides the keyboard, sets mFeedback and reports
 * unlock, repeated misses may report an error, and a dismissal without a match reports a dismiss.
 */
package com.almero.app.skypen.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;

public class LockInputFragment extends DialogFragment implements TextWatcher, DialogInterface.OnShowListener {

	private EditText mEdit;
	private TextView mStatus;
	private Button mOk_B;

	private Callback mCallBack;

	/**
	 * Failed attempts of this instance; never reset, so once past four every further miss checks
	 * for an account again.
	 */
	private int mCount;

    /**
     * String resource shown in the status line when the dialog is built and after every edit,
     * which replaces any error text.
     */
    private int mStatusText = R.string.enter_password;

    private AlertDialog mDialog;
    /**
     * Set only on a match; onDismiss uses it to tell unlocking apart from closing.
     */
    private boolean mFeedback;

    static final int HANDLE_EVENT_UPDATE      = 1;
    private Handler mHander;
    /**
     * When set, Back finishes the activity and a match makes its view_layout view visible.
     */
    private boolean mAlarmLock = false;

	public interface Callback {

		void onSketchpadLockInputFragmentLockOff();
		void onSketchpadLockInputFragmentLockError();
		void onSketchpadLockInputFragmentLockDissmiss();
	}

	@Override
	public void onDestroyView() {
		mEdit = null;
		mOk_B = null;
		mCallBack = null;
		mStatus = null;

		if (mDialog != null) {
        	mDialog.dismiss();
        }

		mDialog = null;
		mHander = null;
		super.onDestroyView();
	}

    @Override
	public void onPause() {
        if (mDialog != null) {
        	// Hiding instead of dismissing keeps the dialog, so onResume can show it again.
        	mDialog.hide();
        }
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.onPause();
	}

	@Override
	public void onResume() {
		// When Util.getStoragePermission returns -1, the dialog is not re-shown, the cursor isn't
		// moved and no keyboard request is queued.
		if(Util.getStoragePermission() == -1) {
			super.onResume();
			return;
		}

		if (mDialog != null)
        	mDialog.show();

        if (mEdit != null) {
            // Puts the cursor after any text already entered.
            mEdit.setSelection(mEdit.getText().toString().length());
        }
		super.onResume();

        // The keyboard is requested half a second later through HANDLE_EVENT_UPDATE.
        if (mHander != null)
        	mHander.sendEmptyMessageDelayed(HANDLE_EVENT_UPDATE, 500);
	}

    public void setFolderName(String foldername) {
    }

    public void setFolderName(int foldername) {
    }

    public void setMessage(int id) {
    	mStatusText = id;
    }

	public void setCallBack(Callback callback) {
		mCallBack = callback;
	}

	//[[ state saving
    private static final String BUNDLE_TITLE_ID = "NotepadLockInputFragment.title_id";
    private static final String BUNDLE_TITLE = "NotepadLockInputFragment.title";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
	}

    private void restoreInstanceState(Bundle savedInstanceState) {

	}
	//]] state saving

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

    	// state saving
    	if (savedInstanceState != null) {
        	restoreInstanceState(savedInstanceState);
        }

        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(getActivity(), R.style.main_theme));
        View view = inflater.inflate(R.layout.input_lock_dialog, null);
		mEdit = (EditText) view.findViewById(R.id.input_lock_number);
		mEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

		mStatus = (TextView) view.findViewById(R.id.input_lock_state);
		mOk_B = (Button) view.findViewById(R.id.input_lock_ok);

		mStatus.setText(mStatusText);
		mEdit.addTextChangedListener(this);

        mHander = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {

                case HANDLE_EVENT_UPDATE:

                    // onDestroyView nulls mHander and mEdit, so a message still queued after that
                    // does nothing.
                    if (mHander != null && mEdit != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mEdit, 1);
                    }
                    break;


                default :
                    break;
                }
            }
        };

		mDialog = new AlertDialog.Builder(getActivity())
			    .setTitle(R.string.password_title)
	            .setView(view)
	            .setOnKeyListener(new DialogInterface.OnKeyListener() {

	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

	                    // The listener returns false for every key, so the dialog's default Back
	                    // handling still applies after the activity is finished.
	                    if (keyCode == KeyEvent.KEYCODE_BACK) {
	                    	if(mAlarmLock) {
	                    		getActivity().finish();
	                    	}
	                    }
	                    else if (keyCode == KeyEvent.KEYCODE_ENTER) {

	                        switch (event.getAction()) {
	                        case KeyEvent.ACTION_DOWN:
	                            break;

	                        case KeyEvent.ACTION_UP:

	                            // Only the key release runs a check, so one Enter press checks
	                            // once; empty text is ignored, matching the disabled OK button.
	                            if (mEdit.getText().toString().length() > 0) {
	                            	checkPassWord();
	                            }
	                            break;
	                        }
	                    }

	                    return false;
	                }
	            })
	            .create();

		mOk_B.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
            	checkPassWord();
			}
		});

		mDialog.setOnShowListener(this);
		return mDialog;
	}

	private void checkPassWord() {

		// The stored password is reloaded on each attempt, so the comparison uses the current
		// saved value.
		SettingInfo.load_dat(getActivity());

        // check match
        if (SettingInfo.mPassword.equals(mEdit.getText().toString())) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);

            mFeedback = true;

            // Not null-checked, so setCallBack must have been called before any check.
            mCallBack.onSketchpadLockInputFragmentLockOff();
            if(mAlarmLock) {
            	View linear = getActivity().findViewById(R.id.view_layout);
            	linear.setVisibility(View.VISIBLE);
            }
            // mFeedback is already true here, so onDismiss skips the dismiss callback.
            mDialog.dismiss();

        } else {
        	// error set
            mStatus.setText(R.string.password_error);
            // With all text selected, the next keystroke replaces the wrong entry, and
            // onTextChanged then restores mStatusText.
            mEdit.selectAll();

            mCount++;

            // First true on the fifth miss (mCount 5). Without an account the dialog stays open
            // for more tries; with one, the error is reported and the dialog closed while
            // mFeedback is still false, so onDismiss also reports a dismiss.
            if (mCount > 4) {

            	if (checkHaveAccount()) {
	            	//error
	            	mCallBack.onSketchpadLockInputFragmentLockError();
	                mDialog.dismiss();
            	}
            }
        }
    }

	private boolean checkHaveAccount() {
		// Looks up accounts of the Google account type on the device.
		Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");

		if (accounts.length > 0)
			return true;
		return false;
	}

	@Override
	public void onShow(DialogInterface dialog) {

		updateOkButtonState();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any close without a matching password, including Back and the error path, is reported as
		// a dismiss.
		if (mFeedback == false && mCallBack != null) {
			mCallBack.onSketchpadLockInputFragmentLockDissmiss();
		}

		super.onDismiss(dialog);
	}

	private void updateOkButtonState() {

		if (mOk_B == null || mEdit == null) return;

		// OK is enabled only while the field holds at least one character.
		if (mEdit.getText().length() > 0) {
			mOk_B.setEnabled(true);
		} else {
			mOk_B.setEnabled(false);
		}
	}

    @Override
    public void afterTextChanged(Editable s) {/* do nothing */}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        /* do nothing */
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        updateOkButtonState();
        // Any edit puts back the normal status text in place of an error.
        mStatus.setText(mStatusText);
    }

    public void setAlarmLock(boolean alarm) {

    	mAlarmLock = alarm;
    }
}
