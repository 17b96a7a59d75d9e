/*
 * Shows a date spinner as a preference dialog body and writes the picked day back to its
 * DateTimeChooserDialog preference. onCreateDialogView seeds the pickers from the preference's
 * calendar and registers this fragment as the date listener, and each date change formats the day
 * into a pending string. onClick refreshes that string from the picker. onDialogClosed then stores
 * it only on a positive result and clears it.
 */
package com.dorriren.BluPoint.Utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateTimeChooserFragmentCompat extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    private final String TAG = getClass().getSimpleName();

    DatePicker datePicker = null;
    TimePicker timePicker = null;
    private Calendar maxCalendar = null;
    private int maxDay,maxMonth,maxYear;

    public DateTimeChooserFragmentCompat()
    {

    }

    private String changedValueCanBeNull = null;

    @Override
    protected View onCreateDialogView(Context context)
    {

        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);

        // Prevent choosing dates in the future
        datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
        // Show the spinner-style picker instead of the full calendar view
        datePicker.setCalendarViewShown(false);
        Calendar calendar = ((DateTimeChooserDialog) getPreference()).getDate();

        // Calendar and DatePicker both count months from zero, so MONTH passes through unchanged:
        // January is 0 in both.
        datePicker.init(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        this); // <-- onDateChangedListener
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));

        return datePicker;
    }

    @Override
    public void onDialogClosed(boolean positiveResult)
    {
        if((positiveResult) && (changedValueCanBeNull != null))
        {
            ((DateTimeChooserDialog) getPreference()).setTheDate(changedValueCanBeNull);
            // Because the pending value is cleared here, a repeat close without a new date change
            // writes nothing.
            changedValueCanBeNull = null;
        }
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        super.onClick(dialog, which);
        // Clearing focus lets a spinner still being edited finish its input before the picker's
        // values are read.
        datePicker.clearFocus();
        // Calling the listener directly sets the pending value even if the user never touched the
        // date, so confirming the initial date still saves it.
        onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth());
        onDialogClosed(which==DialogInterface.BUTTON_POSITIVE);
    }
    @Override
    public Preference findPreference(CharSequence key)
    {
        return getPreference();
    }
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // Only year, month and day are used, so the stored value is midnight of that day in the
        // default time zone.
        Calendar ccalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        changedValueCanBeNull = DateTimeChooserDialog.formatter().format(ccalendar.getTime());
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

    }

}
