/*
 * Shows a date-picking AlertDialog around a SkyWheelDatePicker whose button labels, title and
 * layout come from the com.almero.res package. Each full constructor initializes RR, takes the
 * resource context from it, sets the buttons and title, and inflates the picker layout with
 * SkyLayoutInflater bound to that context. It then seeds the picker with the given date, and the
 * shorter constructors chain into these. The positive button reports the picked date to the
 * OnDateSetListener, the date survives recreation through the saved-state bundle, and onCreate
 * fixes the window size.
 */
package com.almero.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.almero.res.R;
import com.almero.widget.util.SkyLayoutInflater;

import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;

/**
 * Date picker dialog whose strings and layout come from the com.almero.res package through RR.
 */
public class SkyWheelDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        SkyWheelDatePicker.OnDateChangedListener {

    private final SkyWheelDatePicker mWheelDatePicker;
    
    /**
     * May be null, in which case the positive button only dismisses the dialog.
     */
    private final OnDateSetListener mCallBack;
    private final Calendar mCalendar;
    
    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";
    
    /**
     * Lets updateTitle set the fixed title once while the calendar view is shown, and rearms after
     * a formatted date title.
     */
    private boolean mTitleNeedsUpdate = true;

   public interface OnDateSetListener {

        void onDateSet(SkyWheelDatePicker view, int year, int month, int dayOfMonth);
    }


    public SkyWheelDatePickerDialog(Context context, int theme, OnDateSetListener callBack,
   	int year, int monthOfYear, int dayOfMonth) {

   	super(context, theme);

   	// Must run before GetResContext(). If com.almero.res is missing, dpContext is null and the
   	// calls below throw.
   	RR.Init(context);

   	mCallBack = callBack;
   	mCalendar = Calendar.getInstance();

   	Context dpContext = RR.GetResContext();
      
   	this.setButton(DialogInterface.BUTTON_POSITIVE, dpContext.getString(R.string.popup_ok), this);
   	this.setButton(DialogInterface.BUTTON_NEGATIVE, dpContext.getString(R.string.popup_cancel), this);
   	this.setTitle(dpContext.getString(R.string.date_picker_dialog_title));
   	this.setIcon(0);

   	// The layout is read from dpContext's resources, so the inflater is bound to that context
   	// before inflating.
   	SkyLayoutInflater.init(dpContext);
	View view = SkyLayoutInflater.inflate(
	    (XmlPullParser) dpContext.getResources().getLayout(R.layout.scrolling_date_picker_dialog), (ViewGroup) null, false);
   	
   	setView(view);
   	mWheelDatePicker = (SkyWheelDatePicker) view.findViewById(R.id.datePicker);
   	// This dialog is the change listener, so each wheel change comes back through onDateChanged.
   	mWheelDatePicker.init(year, monthOfYear, dayOfMonth, this);
    }

    
    
    
    public SkyWheelDatePickerDialog(Context context, int theme, OnDateSetListener callBack,
        int year, int monthOfYear, int dayOfMonth, int Type) {

        super(context, theme);

        RR.Init(context);
        // Sets the process-wide theme type in RR, not just this dialog's, and it persists after
        // the dialog closes.
        RR.setTheme(Type);

        mCallBack = callBack;
        mCalendar = Calendar.getInstance();

        Context dpContext = RR.GetResContext();
       
        this.setButton(DialogInterface.BUTTON_POSITIVE, dpContext.getString(R.string.popup_ok), this);
        this.setButton(DialogInterface.BUTTON_NEGATIVE, dpContext.getString(R.string.popup_cancel), this);
        this.setTitle(dpContext.getString(R.string.date_picker_dialog_title));
        this.setIcon(0);

        SkyLayoutInflater.init(dpContext);
       View view = SkyLayoutInflater.inflate(
               (XmlPullParser) dpContext.getResources().getLayout(R.layout.scrolling_date_picker_dialog), (ViewGroup) null, false);
        
        setView(view);
        mWheelDatePicker = (SkyWheelDatePicker) view.findViewById(R.id.datePicker);
        mWheelDatePicker.init(year, monthOfYear, dayOfMonth, this);
    }

    public SkyWheelDatePickerDialog(Context context,
            OnDateSetListener callBack,
            int year,
            int monthOfYear,
            int dayOfMonth) {

        // Theme 0 lets AlertDialog use the context's default alert dialog theme.
        this(context,
                0,
                callBack,
                year,
                monthOfYear,
                dayOfMonth);
    }
    
    public SkyWheelDatePickerDialog(Context context,
            OnDateSetListener callBack,
            int year,
            int monthOfYear,
            int dayOfMonth,
            int minYear,
            int maxYear,
            String minDate,
            String maxDate) {

        this(context, callBack, year, monthOfYear, dayOfMonth);
        
        // The range is applied after the chained constructor has seeded the date. The check skips
        // it when the layout has no datePicker view.
        if (mWheelDatePicker != null) {
        	mWheelDatePicker.updateRangeOfYear(minYear, maxYear, minDate, maxDate);
        }
    }

    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button reports a date; the negative button does nothing here.
        if (which == DialogInterface.BUTTON_POSITIVE)
            tryNotifyDateSet();
    }
    

    public void onDateChanged(SkyWheelDatePicker view, int year, int month, int day) {
    	// Re-initializes the picker with the date it just reported, passing this dialog again as
    	// listener.
    	mWheelDatePicker.init(year, month, day, this);
    }
    
    
    public SkyWheelDatePicker getDatePicker() {
        return mWheelDatePicker;
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
    	mWheelDatePicker.updateDate(year, monthOfYear, dayOfMonth);
    }

    private void tryNotifyDateSet() {
        if (mCallBack != null) {
        	// Reads the year, month and day after clearing focus, the same step onStop performs.
        	mWheelDatePicker.clearFocus();
        	mCallBack.onDateSet(mWheelDatePicker, mWheelDatePicker.getYear(), mWheelDatePicker.getMonth(),
            		mWheelDatePicker.getDayOfMonth());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWheelDatePicker.clearFocus();
    }

    private void updateTitle(int year, int month, int day) {
        // With the calendar view hidden, the title shows the picked date with abbreviated weekday
        // and month. With it shown, the fixed title string is set only once per switch.
        if (!mWheelDatePicker.getCalendarViewShown())
        {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);
            String title = DateUtils.formatDateTime(getContext(),
                    mCalendar.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_WEEKDAY
                    | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_ABBREV_MONTH
                    | DateUtils.FORMAT_ABBREV_WEEKDAY);
            setTitle(title);
            mTitleNeedsUpdate = true;
        } else {
            if (mTitleNeedsUpdate) {
                mTitleNeedsUpdate = false;
                setTitle(R.string.date_picker_dialog_title);
            }
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // The YEAR, MONTH and DAY keys pair with onRestoreInstanceState, which feeds the same
        // values back through init.
        state.putInt(YEAR,  mWheelDatePicker.getYear());
        state.putInt(MONTH, mWheelDatePicker.getMonth());
        state.putInt(DAY, mWheelDatePicker.getDayOfMonth());
        return state;
    }
  
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 for a missing key, so a bundle without these keys restores year 0,
        // month 0 and day 0.
        int year = savedInstanceState.getInt(YEAR);
        int month = savedInstanceState.getInt(MONTH);
        int day = savedInstanceState.getInt(DAY);
        mWheelDatePicker.init(year, month, day, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// density is truncated to int before multiplying: at 1.5 the window is 342x307 pixels, and
    	// at 3.0 it is 1026x921.
    	int density = (int)getContext().getResources().getDisplayMetrics().density;
    	int dateadde_width = density * 342;
    	int dateadde_height = density * 307;
    	this.getWindow().setLayout(dateadde_width, dateadde_height);
    }

}
