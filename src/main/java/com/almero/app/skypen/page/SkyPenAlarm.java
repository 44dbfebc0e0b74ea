/*
 * Lets the user pick a date, time and alert mode for a memo's alarm, then registers or cancels
 * that alarm with AlarmManager and hands the choice back to the caller through the activity
 * result. A three-row list (date at index 0, time at 1, mode at 2) is backed by AlarmItem objects.
 * Tapping a row opens one picker dialog, whose callback feeds onDateChanged or onTimeChanged to
 * update mCalendar and the row text. mCalendar is the only time source setAlarm reads. Each dialog
 * field also acts as an "open" flag that its dismiss listener clears.
 */
package com.almero.app.skypen.page;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.adapter.AlarmAdapter;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.SkyPenAlarmReceiver;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;
import com.almero.widget.SkyWheelDatePicker;
import com.almero.widget.SkyWheelDatePickerDialog;
import com.almero.widget.SkyWheelTimePicker;
import com.almero.widget.SkyWheelTimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The picker dialogs never call onDateChanged and onTimeChanged as listeners; the dialog callbacks
 * below call them directly once they have copied the picked values.
 */
public class SkyPenAlarm extends Activity implements TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener{

    /**
     * Chooses between the SkyWheel dialogs and the platform DatePickerDialog/TimePickerDialog in
     * onItemClick and onWindowAttributesChanged. The pause and configuration handlers dismiss both
     * families, so either setting is covered there.
     */
    private Boolean  USE_NEW_PICKER_COMPONENT = true;
    private DatePicker mDate;
    private DatePickerDialog mDatePick;
    private SkyWheelDatePickerDialog mSkyDatePick;
    private TimePicker mTime;
    private TimePickerDialog mTimePick;
    private SkyWheelTimePickerDialog mSkyTimePick;
    private AlertDialog mAlertDialog;
    private AlarmManager mAlarmManager;
    private ListView mAlarmListView;
    private AlarmAdapter mAlarmAdapter;
    private Calendar mCalendar;
    private Button mDone;
    private Button mCancel;
    private ActionBar mActionBar;
    private Toast mToast;
    /**
     * The mode dialog works through three values. mPreSetMode is a snapshot taken when the dialog
     * opens, mSetMode is the radio choice not yet confirmed, and mApplyMode is the confirmed mode
     * that setAlarm returns. All three start at RTC_WAKEUP (0), which matches mStringMode[0] on
     * the initial mode row.
     */
    private int mSetMode = AlarmManager.RTC_WAKEUP, mPreSetMode = mSetMode;
    private int mApplyMode = mSetMode;
    private String[] mStringMode;
    private String mStringDate = "", mStringTime = "";
    private ArrayList<AlarmItem> mAlarmlist;
    private AlarmItem mAlarmItem = new AlarmItem();
    /**
     * Request code for the PendingIntent and the MEMO_ALARM_INDEX result. pendingIntent() updates
     * it only when Util.getDirNameById finds a directory; otherwise it keeps its previous value,
     * starting at 0.
     */
    private int mIndex = 0;
    /**
     * Written by the picker callbacks. The dialogs open from mCalendar rather than from these
     * fields, and setAlarm reads only mCalendar.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    private Locale mLocale;
    /**
     * Baselines that onConfigurationChanged compares against, so it rebuilds the list only when
     * the font scale or locale actually differs.
     */
    private float mFontScale;

    @Override
    protected void onDestroy()
    {
        // Open dialogs are dismissed before their references are dropped, so none stays attached
        // to a window that is being destroyed.
        if (mDatePick != null) {
            mDatePick.dismiss();
            mDatePick = null;
        }

        mDate = null;

        if (mTimePick != null) {
            mTimePick.dismiss();
            mTimePick = null;
        }

        mTime = null;
        mCalendar = null;
        mDone = null;
        mCancel = null;
        mActionBar = null;
        mToast = null;
        mAlarmManager = null;

        if (mAlarmlist != null) {
            mAlarmlist.clear();
            mAlarmlist = null;
        }

        mAlarmListView = null;
        mAlarmAdapter = null;
        mAlarmItem = null;
        mStringDate = null;
        mStringMode = null;
        mLocale = null;

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        if (mSkyDatePick != null) {
            mSkyDatePick.dismiss();
            mSkyDatePick = null;
        }

        if (mSkyTimePick != null) {
            mSkyTimePick.dismiss();
            mSkyTimePick = null;
        }

        // Recycles the whole view tree under the decor view before the GC hint and
        // super.onDestroy().
        Window window = getWindow();
        if (window != null) {
            RecycleUtils.recursiveRecycle(window.getDecorView());
        }
        System.gc();

        super.onDestroy();
    }

    // done 버튼 클릭 시 콜백 메소드
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            setAlarm();
        }
    };

    // reset 버튼 클릭 시 콜백 메소드
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            resetAlarm();
        }
    };

    // mlist view Item 클릭리스너
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
            // Ignores taps while any picker or the mode dialog exists. This keeps one dialog open
            // at a time. Each dismiss listener resets its field to null, which is what re-enables
            // the rows.
            if ( mSkyDatePick != null
                || mDatePick != null
                || mSkyTimePick != null
                || mTimePick != null
                || mAlertDialog != null ){
                return;
            }

            switch(index){
                case 0:
                    // The dismiss listener is attached after show() and clears mSkyDatePick.
                    // onPause, onConfigurationChanged and onWindowAttributesChanged rely on that
                    // when they dismiss the dialog.
                    if (USE_NEW_PICKER_COMPONENT){
                        if (mSkyDatePick == null) {
                            mSkyDatePick = new SkyWheelDatePickerDialog(SkyPenAlarm.this, new SkyWheelDatePickerDialog.OnDateSetListener() {
                                public void onDateSet(SkyWheelDatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                    mYear = year;
                                    mMonth = monthOfYear;
                                    mDay = dayOfMonth;
                                    // The view argument (mDate) is not read by onDateChanged; only
                                    // the year, month and day matter. The month is zero-based, as
                                    // with Calendar, so March arrives as 2.
                                    onDateChanged(mDate, mYear, mMonth, mDay);
                                }
                            }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

                            mSkyDatePick.show();
                            mSkyDatePick.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                public void onDismiss(DialogInterface dialog) {
                                    mSkyDatePick = null;
                                }
                            });
                        }
                    } else {
                        // The guard at the top means mDatePick is always null here, so a new
                        // dialog is built from mCalendar's current date on every tap.
                        if (mDatePick == null) {
                            mDatePick = new DatePickerDialog(SkyPenAlarm.this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                    mYear = year;
                                    mMonth = monthOfYear;
                                    mDay = dayOfMonth;
                                    onDateChanged(mDate, mYear, mMonth, mDay);
                                }
                            }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                        }

                        mDatePick.show();
                        mDatePick.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                mDatePick = null;
                            }
                        });
                    }

                    break;
                case 1:
                    if (USE_NEW_PICKER_COMPONENT){
                        if (mSkyTimePick == null) {
                            mSkyTimePick = new SkyWheelTimePickerDialog(SkyPenAlarm.this, new SkyWheelTimePickerDialog.OnTimeSetListener() {
                                public void onTimeSet(SkyWheelTimePicker timePicker, int hourOfDay, int minute) {
                                    mHour = hourOfDay;
                                    mMinute = minute;
                                    // onTimeChanged keeps mCalendar's date and replaces only the
                                    // hour and minute.
                                    onTimeChanged(mTime, mHour, mMinute);
                                }
                            }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(SkyPenAlarm.this));

                            mSkyTimePick.show();
                            mSkyTimePick.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                public void onDismiss(DialogInterface dialog) {
                                    mSkyTimePick = null;
                                }
                            });
                        }
                    } else {
                        if (mTimePick == null) {
                            mTimePick = new TimePickerDialog(SkyPenAlarm.this, new TimePickerDialog.OnTimeSetListener() {
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    mHour = hourOfDay;
                                    mMinute = minute;
                                    onTimeChanged(mTime, mHour, mMinute);
                                }
                            }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(SkyPenAlarm.this));
                        }

                        mTimePick.show();
                        mTimePick.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                mTimePick = null;
                            }
                        });
                    }

                    break;
                case 2:
                    if(mAlertDialog == null){
                        // Snapshots the confirmed mode, so a back press or an unconfirmed dismiss
                        // can restore it. The radio list opens on mApplyMode, which requires
                        // R.array.alarm_mode to have at least four entries.
                        String[] items = getResources().getStringArray(R.array.alarm_mode);
                        mPreSetMode = mApplyMode;
                        mSetMode = mApplyMode;

                        mAlertDialog = new AlertDialog.Builder(SkyPenAlarm.this)
                                .setTitle(R.string.alarmMode) // Title setting
                                .setSingleChoiceItems(items, mApplyMode, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The dialog position is the alert mode SkyPenAlarmReceiver
                                        // reads: 0 sound, 1 vibration, 2 both, 3 silent (the
                                        // AlarmManager constants in the cases share those values).
                                        // R.array.alarm_mode lists its entries in that order, and
                                        // mStringMode and mApplyMode are indexed the same way.
                                        switch (which) {
                                            // The mode row text changes here only when
                                            // mAlarmItem's name equals the R.string.alarm text.
                                            // After onCreate, mAlarmItem is the mode row, which is
                                            // named R.string.alarmMode. The adapter is not
                                            // notified in this branch; the confirm button
                                            // refreshes the row.
                                            case AlarmManager.RTC_WAKEUP: {
                                                if (mAlarmItem.getMenuName().equals(getResources().getString(R.string.alarm)))
                                                    mAlarmlist.get(2).setMenuInfo(mStringMode[AlarmManager.RTC_WAKEUP]);
                                                mSetMode = AlarmManager.RTC_WAKEUP;
                                                break;
                                            }

                                            case AlarmManager.RTC: {
                                                if (mAlarmItem.getMenuName().equals(getResources().getString(R.string.alarm)))
                                                    mAlarmlist.get(2).setMenuInfo(mStringMode[AlarmManager.RTC]);
                                                mSetMode = AlarmManager.RTC;
                                                break;
                                            }

                                            case AlarmManager.ELAPSED_REALTIME_WAKEUP: {
                                                if (mAlarmItem.getMenuName().equals(getResources().getString(R.string.alarm)))
                                                    mAlarmlist.get(2).setMenuInfo(mStringMode[AlarmManager.ELAPSED_REALTIME_WAKEUP]);
                                                mSetMode = AlarmManager.ELAPSED_REALTIME_WAKEUP;
                                                break;
                                            }

                                            case AlarmManager.ELAPSED_REALTIME: {
                                                if (mAlarmItem.getMenuName().equals(getResources().getString(R.string.alarm)))
                                                    mAlarmlist.get(2).setMenuInfo(mStringMode[AlarmManager.ELAPSED_REALTIME]);
                                                mSetMode = AlarmManager.ELAPSED_REALTIME;
                                                break;
                                            }
                                        }

                                    }
                                })
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirm commits the radio choice and refreshes row 2
                                        // from the resource array, using the same index that
                                        // setAlarm will return as ALARM_MODE.
                                        mApplyMode = mSetMode;
                                        mAlarmlist.get(2).setMenuInfo(getResources().getStringArray(R.array.alarm_mode)[mApplyMode]);
                                        mAlarmAdapter.notifyDataSetChanged();
                                    }
                                })
                                .setOnKeyListener(new DialogInterface.OnKeyListener(){
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        // Returning false leaves default back handling in place,
                                        // so the dialog still closes. The dismiss listener then
                                        // runs with mApplyMode already restored.
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            mApplyMode = mPreSetMode;
                                            mAlarmlist.get(2).setMenuInfo(mStringMode[mApplyMode]);
                                        }
                                        return false;
                                    }
                                })
                                .create();

                        mAlertDialog.show();
                        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mAlertDialog = null;

                                // Example: confirmed mode 0, user picks 2 and taps outside the
                                // dialog. mSetMode is 2 and mApplyMode is 0, so they differ and
                                // mApplyMode is reset to mPreSetMode (0). After a confirm both
                                // values are 2, so nothing is reverted.
                                if(mApplyMode != mSetMode){
                                    mApplyMode = mPreSetMode;
                                }
                            }
                        });
                    }

                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When startPermissionActivity returns true, none of this setup runs. The views, list,
        // adapter and mCalendar then stay null.
        if ( !RequiredPermissionsActivity.startPermissionActivity( this ) ) {
            setContentView(R.layout.memo_alarm);
            setTitle(R.string.alarm);
            getActionBar().setDisplayHomeAsUpEnabled(true);

            // One Toast instance is kept and reused by setAlarm through Util.callToast for the
            // past-time error.
            mToast = Toast.makeText(this, R.string.time_error, Toast.LENGTH_SHORT);

            mActionBar = getActionBar();
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);

            // main layout에 버튼 add
            View v = LayoutInflater.from(this).inflate(R.layout.done_cancel, null);

            mDone = (Button) v.findViewById(R.id.action_button_done);
            mCancel = (Button) v.findViewById(R.id.action_button_cancel);

            mDone.setOnClickListener(doneClickListener);
            mCancel.setOnClickListener(cancelClickListener);

            // Pins the inflated done/cancel bar to the bottom of the alarm layout at full width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            RelativeLayout main = (RelativeLayout) this.findViewById(R.id.alarm_layout);
            main.addView(v, params);

            mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            mCalendar = Calendar.getInstance();
            // Zeroing the seconds makes the alarm fire at the start of the chosen minute.
            // Milliseconds from "now" are not cleared.
            mCalendar.set(Calendar.SECOND, 0);

            mYear = mCalendar.get(Calendar.YEAR);
            mMonth = mCalendar.get(Calendar.MONTH);
            mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
            mMinute = mCalendar.get(Calendar.MINUTE);

            mStringDate = Util.getDateOnlyString(this, mCalendar.getTimeInMillis(), false);
            mStringTime = Util.getTimeString(this, mCalendar.getTimeInMillis(), false);
            mStringMode = getResources().getStringArray(R.array.alarm_mode);

            mAlarmlist = new ArrayList<>();

            // Rows are added in a fixed order (date, time, mode). The index-based lookups get(0),
            // get(1) and get(2) elsewhere depend on it.
            mAlarmItem = new AlarmItem(getResources().getString(R.string.alarm_date), mStringDate);
            mAlarmlist.add(mAlarmItem);

            mAlarmItem = new AlarmItem(getResources().getString(R.string.alarm_time), mStringTime);
            mAlarmlist.add(mAlarmItem);

            mAlarmItem = new AlarmItem(getResources().getString(R.string.alarmMode), mStringMode[0]);
            mAlarmlist.add(mAlarmItem);

            mAlarmListView = (ListView) findViewById(R.id.alarm_listView);

            mAlarmAdapter = new AlarmAdapter(this, R.layout.memo_alarm_list, mAlarmlist);
            mAlarmListView.setAdapter(mAlarmAdapter);
            mAlarmListView.setOnItemClickListener(mItemClickListener);

            // mFontScale and mLocale are copied from this same configuration. The call below
            // therefore takes neither rebuild branch and only runs the dialog dismiss checks.
            Configuration mConfig = Resources.getSystem().getConfiguration();
            mFontScale = mConfig.fontScale;
            mLocale = mConfig.locale;

            onConfigurationChanged(mConfig);
        }
    }

    @Override
    protected void onResume() {

        // Reformats the time row from mCalendar on every resume, so the 12/24-hour display follows
        // the current system setting. It runs only when Util.getStoragePermission() does not
        // return -1.
        if (Util.getStoragePermission() != -1) {
            // The label check confirms that row 1 is still the time row before its text is
            // overwritten.
            if (mAlarmlist.get(1).getMenuName().equals(getResources().getString(R.string.alarm_time))) {
                mStringTime = Util.getTimeString(this, mCalendar.getTimeInMillis(), false);
                mAlarmlist.get(1).setMenuInfo(mStringTime);
                mAlarmAdapter.notifyDataSetChanged();
            }
        }

        super.onResume();
    }


    @Override
    protected void onPause() {
        // Dismissing here triggers the listeners that reset the dialog fields, so the list accepts
        // taps again after the activity resumes.
        if ( mDatePick != null){
            mDatePick.dismiss();
        }

        if ( mTimePick != null) {
            mTimePick.dismiss();
        }

        if ( mAlertDialog != null ) {
            mAlertDialog.dismiss();
        }

        if ( mSkyDatePick != null ) {
            mSkyDatePick.dismiss();
        }

        if ( mSkyTimePick != null ) {
            mSkyTimePick.dismiss();
        }

        super.onPause();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation closes the screen without calling setResult. The caller therefore gets
            // the Activity default, RESULT_CANCELED, and no alarm is changed.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private PendingIntent pendingIntent() {
        Intent intent = new Intent(getApplicationContext(), SkyPenAlarmReceiver.class);

        // The caller's INDEX extra, defaulting to 0, is forwarded to the receiver. The number
        // derived from its directory name becomes the request code.
        int currIndex = getIntent().getIntExtra("INDEX", 0);
        String dir = Util.getDirNameById(this, currIndex);
        if (dir != null) {
            mIndex = Util.getNumberFromDirName(dir);
        }

        intent.putExtra("INDEX", currIndex);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code identifies this memo's alarm. Extras are not part of PendingIntent
        // matching, so the same code and flags must be produced here for both set() and cancel().
        // Otherwise resetAlarm() would not find the alarm that setAlarm() registered.
        PendingIntent mPintent = PendingIntent.getBroadcast(this, mIndex, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return mPintent;
    }

    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // The three-argument set keeps the hour, minute and second already in mCalendar, so
        // picking a date does not undo an earlier time choice.
        mCalendar.set(year, monthOfYear, dayOfMonth);

        // The row text is updated only if row 0 still carries the date label. The adapter is
        // notified so the list redraws.
        if (mAlarmlist.get(0).getMenuName().equals(getResources().getString(R.string.alarm_date))) {
            mStringDate = Util.getDateOnlyString(this, mCalendar.getTimeInMillis(), false);
            mAlarmlist.get(0).setMenuInfo(mStringDate);
            mAlarmAdapter.notifyDataSetChanged();
        }
    }

    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Re-sets the date from mCalendar itself so that only the hour and minute change. Seconds
        // remain 0 from onCreate.
        mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);

        if (mAlarmlist.get(1).getMenuName().equals(getResources().getString(R.string.alarm_time))) {
            mStringTime = Util.getTimeString(this, mCalendar.getTimeInMillis(), false);
            mAlarmlist.get(1).setMenuInfo(mStringTime);
            mAlarmAdapter.notifyDataSetChanged();
        }
    }

    public void setAlarm() { // 현재시간을 가지고 와서 과거시간 알람이 울리지 않게 처리하는 함수
        // Only strictly future times are accepted. Example: at 10:30:15 a choice of 10:30 gives
        // 10:30:00, which is earlier, so the toast shows. A choice of 10:31 passes, registers the
        // alarm and closes the screen.
        long nowTime = Calendar.getInstance().getTimeInMillis();
        long setTime = mCalendar.getTimeInMillis();

        if (nowTime < setTime) {
            Intent intent = new Intent();
            intent.putExtra("ALARM_DATE", setTime);
            intent.putExtra("ALARM_MODE", mApplyMode);

            // The alarm is always registered as RTC_WAKEUP; the chosen mode only travels in the
            // result as ALARM_MODE. pendingIntent() must run before MEMO_ALARM_INDEX is added,
            // because it is what updates mIndex.
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, setTime, pendingIntent());
            intent.putExtra("MEMO_ALARM_INDEX", mIndex);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Util.callToast(mToast, R.string.time_error);
        }
    }

    public void resetAlarm() {
        // cancel() matches the PendingIntent rebuilt by pendingIntent() and removes the alarm that
        // setAlarm registered with the same request code. The screen then closes with
        // RESULT_CANCELED.
        mAlarmManager.cancel(pendingIntent());
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * A label/value pair for one list row. The label is compared with resource strings to check
     * which row an index holds; the value is the formatted text that AlarmAdapter shows.
     */
    public class AlarmItem {
        private String mMenuName;
        private String mMenuInfo;

        public AlarmItem() {

        }

        public AlarmItem(String menuName, String menuInfo) {
            mMenuName = menuName;
            mMenuInfo = menuInfo;
        }

        public String getMenuName() {
            return mMenuName;
        }

        public void setMenuName(String menuName) {
            mMenuName = menuName;
        }

        public String getMenuInfo() {
            return mMenuInfo;
        }

        public void setMenuInfo(String menuInfo) {
            mMenuInfo = menuInfo;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (mDatePick != null) {
            mDatePick.dismiss();
        }
        if (mTimePick != null) {
            mTimePick.dismiss();
        }

        // A font-scale change rebuilds the adapter on the same list, re-applies the button text
        // and closes any open dialog. Dialog sizes and positions are then fresh when the user
        // reopens them.
        if(Float.compare(newConfig.fontScale, mFontScale) != 0){

            mAlarmAdapter = new AlarmAdapter(this, R.layout.memo_alarm_list, mAlarmlist);
            mAlarmListView.setAdapter(mAlarmAdapter);
            mAlarmAdapter.notifyDataSetChanged();

            mFontScale = newConfig.fontScale;
            mDone.setText(getResources().getString(R.string.done));
            mCancel.setText(getResources().getString(R.string.cancel));

            if ( mDatePick != null){
                mDatePick.dismiss();
            }

            if ( mTimePick != null) {
                mTimePick.dismiss();
            }

            if ( mAlertDialog != null ) {
                mAlertDialog.dismiss();
            }

            if ( mSkyDatePick != null ) {
                mSkyDatePick.dismiss();
            }

            if ( mSkyTimePick != null ) {
                mSkyTimePick.dismiss();
            }

        }

        // A locale change rebuilds all three rows in the new language. Date and time are
        // reformatted from mCalendar, and the mode label is read at mApplyMode, so confirmed
        // choices survive. mAlarmItem ends up pointing at the mode row again.
        if(!newConfig.locale.equals(mLocale)){
            setTitle(R.string.alarm);
            mDone.setText(getResources().getString(R.string.done));
            mCancel.setText(getResources().getString(R.string.cancel));

            mAlarmlist = new ArrayList<AlarmItem>();
            mAlarmItem = new AlarmItem(getResources().getString(R.string.alarm_date), Util.getDateOnlyString(this, mCalendar.getTimeInMillis(), false));
            mAlarmlist.add(mAlarmItem);

            mAlarmItem = new AlarmItem(getResources().getString(R.string.alarm_time), Util.getTimeString(this, mCalendar.getTimeInMillis(), false));
            mAlarmlist.add(mAlarmItem);

            mAlarmItem = new AlarmItem(getResources().getString(R.string.alarmMode), getResources().getStringArray(R.array.alarm_mode)[mApplyMode]);
            mAlarmlist.add(mAlarmItem);

            mAlarmAdapter = new AlarmAdapter(this, R.layout.memo_alarm_list, mAlarmlist);
            mAlarmListView.setAdapter(mAlarmAdapter);
            mAlarmAdapter.notifyDataSetChanged();


            if( mDatePick != null){
                mDatePick.dismiss();
            }

            if( mTimePick != null){
                mTimePick.dismiss();
            }

            if( mAlertDialog != null){
                mAlertDialog.dismiss();
            }

            if ( mSkyDatePick != null ) {
                mSkyDatePick.dismiss();
            }

            if ( mSkyTimePick != null ) {
                mSkyTimePick.dismiss();
            }

            mLocale = newConfig.locale;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DEL:

                // A key-up flagged FLAG_CANCELED, for example after a long-press was taken over,
                // is passed through without closing the screen.
                if ((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
                    return super.onKeyUp(keyCode, event);
                }
                // Back and DEL close the screen without a result, which the caller receives as
                // RESULT_CANCELED.
                finish();
                return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);

        // Only real positive window sizes count. When one is reported, whichever picker family
        // USE_NEW_PICKER_COMPONENT selects is dismissed if showing, and its listener clears the
        // field.
        if ( (params != null) && (params.width > 0 && params.height > 0) ) {
            if ( USE_NEW_PICKER_COMPONENT ) {
                if ( mSkyDatePick != null && mSkyDatePick.isShowing() ) {
                    mSkyDatePick.dismiss();
                }
                if ( mSkyTimePick != null && mSkyTimePick.isShowing() ) {
                    mSkyTimePick.dismiss();
                }
            } else {
                if ( mDatePick != null && mDatePick.isShowing() ) {
                    mDatePick.dismiss();
                }
                if ( mTimePick != null && mTimePick.isShowing() ) {
                    mTimePick.dismiss();
                }
            }
        }
    }
}
