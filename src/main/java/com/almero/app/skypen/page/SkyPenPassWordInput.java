/*
 * Collects a new four-character password twice, stores it and returns RESULT_OK to the caller.
 * onCreate builds the screen, adds a done/cancel bar and attaches one shared TextWatcher to both
 * fields. The Done button or the keyboard's done action compares the two entries, and on a match
 * savePassword writes the value through Util and SettingInfo. When launched with the
 * "foget_launch" extra, the activity first starts SkyPenForgotPassWord. It stays open only if that
 * screen returns RESULT_OK. onResume posts a delayed message whose handler shows the soft keyboard
 * for the focused view.
 */
package com.almero.app.skypen.page;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

public class SkyPenPassWordInput extends Activity {

    /**
     * Set from the "MEMO_LOCK_OR_NOT" extra; when true, a failed or cancelled forgot-password
     * result explicitly sets RESULT_CANCELED before finishing.
     */
    private boolean mAlarmLock = false;

    /**
     * Request code for SkyPenForgotPassWord; onActivityResult keeps this screen open only for this
     * code together with RESULT_OK.
     */
    private static final int mRequestCode = 1000;

    private TextView mStatusText;
    private EditText mEdit;
    private EditText mConfirmEdit;
    private ActionBar mActionBar;
    private Button mDone;
    private Button mCancel;
    private Handler mHander;

    private int mCount;

    /**
     * Message id posted from onResume; the handler answers it by showing the soft keyboard.
     */
    final static int HANDLE_EVENT_UPDATE = 1;

    /**
     * Done is enabled only when the first field holds exactly four characters, so a saved password
     * is always four long; e.g. "1234" against "1243" keeps the activity open.
     */
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Save the password if both entries match; otherwise show an
            // error and select the confirmation text.

            if (mConfirmEdit.getText().toString().equals(mEdit.getText().toString())) {
                savePassword();
                finish();
            } else {
                mStatusText
                        .setText(com.almero.app.skypen.R.string.input_error);
                mConfirmEdit.selectAll();
            }
        }
    };

    /**
     * Leaves the stored password untouched and reports RESULT_CANCELED.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }

    };

    /**
     * One instance watches both fields and recomputes from both current lengths, whichever field
     * changed. Example: "123" gives Done disabled; "1234" with confirm "1" enables it; "12345"
     * disables it and shows input_under4.
     */
    class listTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // Reset on every edit, so an earlier input_error message disappears once the user
            // types again.
            mStatusText.setText(com.almero.app.skypen.R.string.input_null);

            boolean enabled = false;
            if (mEdit.getText().length() == 4) {
                if (mConfirmEdit.getText().length() > 0) {
                    enabled = true;
                }
            } else if (mEdit.getText().length() > 4) {
                mStatusText.setText(R.string.input_under4);
            }

            // mDone is cleared in onDestroy, so the watcher checks it before use.
            if (mDone != null) {
                mDone.setEnabled(enabled);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // intentionally left blank
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // intentionally left blank
        }
    }

    TextWatcher editTextWatcher = new listTextWatcher();

    /**
     * Drops view references, recycles the decor view tree through RecycleUtils and asks for a
     * garbage collection before the framework teardown.
     */
    @Override
    protected void onDestroy() {
        mStatusText = null;
        mEdit = null;
        mConfirmEdit = null;
        mDone = null;
        mCancel = null;
        mActionBar = null;
        mHander = null;

        Window window = getWindow();
        if (window != null) {
            View rootView = window.getDecorView();
            RecycleUtils.recursiveRecycle(rootView);
        }

        System.gc();

        super.onDestroy();
    }

    /**
     * Reads two boolean extras, both defaulting to false, so a plain launch neither opens the
     * forgot screen nor sets mAlarmLock.
     */
    private void initIntent() {
        Intent intent = getIntent();

        if (intent != null) {
            boolean forget_launch = intent.getBooleanExtra(
                    "foget_launch", false);

            if (forget_launch) {
                // This screen then waits for the forgot-password result; onActivityResult decides
                // whether it stays.
                gotoForgat();
            }

            boolean isLock = intent.getBooleanExtra(
                    "MEMO_LOCK_OR_NOT", false);

            if (isLock) {
                mAlarmLock = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        // Returns before the layout, views and handler are created when the permission screen is
        // started instead.
        if(RequiredPermissionsActivity.startPermissionActivity(this))
        {
            return;
        }

        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

        setContentView(com.almero.app.skypen.R.layout.password_input_layout);

        mActionBar = getActionBar();

        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent and appended to the main layout, so the buttons sit inside the
        // content rather than in the action bar.
        View customActionbar = inflater.inflate(com.almero.app.skypen.R.layout.done_cancel,
                null);
        mDone = (Button) customActionbar.findViewById(com.almero.app.skypen.R.id.action_button_done);
        mCancel = (Button) customActionbar.findViewById(com.almero.app.skypen.R.id.action_button_cancel);
        mDone.setOnClickListener(doneClickListener);
        mCancel.setOnClickListener(cancelClickListener);

        LinearLayout main = (LinearLayout) findViewById(com.almero.app.skypen.R.id.main);
        main.addView(customActionbar);

        mStatusText = (TextView) findViewById(com.almero.app.skypen.R.id.password_input_state);

        mEdit = (EditText) findViewById(com.almero.app.skypen.R.id.password_input_box);
        mEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mStatusText.setText(com.almero.app.skypen.R.string.input_null);

        mConfirmEdit = (EditText)findViewById(com.almero.app.skypen.R.id.confirm_password_input_box);
        // Starts disabled until the watcher sees a four-character first entry and a non-empty
        // confirmation.
        mDone.setEnabled(false);
        mEdit.addTextChangedListener(editTextWatcher);
        mConfirmEdit.addTextChangedListener(editTextWatcher);
        mConfirmEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Repeats the Done button's check, but only while Done is enabled; returning false leaves
        // the action unconsumed for the framework's default handling.
        mConfirmEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && mDone.isEnabled()) {
                    if (mConfirmEdit.getText().toString().equals(mEdit.getText().toString())) {
                        savePassword();
                        finish();
                    } else {
                        mStatusText.setText(com.almero.app.skypen.R.string.input_error);
                        mConfirmEdit.selectAll();
                    }
                }
                return false;
            }
        });

        initIntent();

        // Created on the UI thread, so messages run there; the null checks cover a delayed message
        // delivered after onDestroy cleared the fields.
        mHander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case HANDLE_EVENT_UPDATE:
                    if (mHander != null && mEdit != null && mConfirmEdit != null) {
                        View curView = getCurrentFocus();
                        if (curView != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(curView, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                    break;

                default:
                    break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // The keyboard request is posted only when Util.getStoragePermission() is not -1, and the
        // focused view is looked up 500 ms after resume.
        if (Util.getStoragePermission() != -1) {
            mHander.sendEmptyMessageDelayed(HANDLE_EVENT_UPDATE, 500);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onMenuItemSelected(featureId, item);
        }

        return handled;
    }

    /**
     * Util.getPasswordDbCreate chooses the write: true leads to setPasswordDbUpdate, false to
     * setPasswordDbInsert. Both paths also place the text in the static SettingInfo.mPassword.
     * RESULT_OK is set here, and the callers finish right after.
     */
    private void savePassword() {
        boolean isUpdate = Util.getPasswordDbCreate(this);

        if (isUpdate) {
            SettingInfo.mPassword = mEdit.getText().toString();
            Util.setPasswordDbUpdate(this, SettingInfo.mPassword);
        } else {
            SettingInfo.mPassword = mEdit.getText().toString();
            Util.setPasswordDbInsert(this, SettingInfo.mPassword);
        }
        setResult(RESULT_OK);
    }

    private void gotoForgat() {
        Intent intent = new Intent(SkyPenPassWordInput.this,
                SkyPenForgotPassWord.class);
        startActivityForResult(intent, mRequestCode);
    }

    /**
     * Only request 1000 with RESULT_OK keeps the screen: the first field is cleared, the status is
     * reset and Done is disabled. Any other combination finishes, with RESULT_CANCELED set
     * explicitly when mAlarmLock is true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == mRequestCode) {
            mEdit.setText("");
            mStatusText
                    .setText(com.almero.app.skypen.R.string.input_null);
            mDone.setEnabled(false);

        } else {
            if (mAlarmLock) {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Back finishes unless the key press was cancelled. Delete from a hardware keyboard finishes
     * only when both fields are empty; otherwise it falls through to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                int flags = event.getFlags();
                // A cancelled key-up is passed to the superclass instead of closing the screen.
                if ((flags & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
                    return super.onKeyUp(keyCode, event);
                }
                finish();
                break;

            case KeyEvent.KEYCODE_DEL:
                if (event.getSource() == InputDevice.SOURCE_KEYBOARD
                        && mEdit.getText().toString().length() == 0
                        && mConfirmEdit.getText().toString().length() == 0) {
                    finish();
                    break;
                }
                //fall through
            default:
                return super.onKeyUp(keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

}
