/*
 * Edits a DateChooserDialog preference with a DatePicker that starts on the stored date and allows
 * no date after today. Every date the picker reports is formatted as dd-MM-yyyy into a pending
 * string. A positive close hands that string to setTheDate, which stores it only if the change
 * listener accepts it; any other close leaves the stored date as it was.
 */
package com.dorriren.BluPoint.Utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Preference dialog that edits the date of a DateChooserDialog.
 */
public class DateChooserFragmentCompat extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment, DatePicker.OnDateChangedListener {

    /**
     * Created in onCreateDialogView; onClick reads it, so the dialog view must exist before a
     * button is pressed.
     */
    DatePicker datePicker = null;

    private String changedValueCanBeNull = null;

    public DateChooserFragmentCompat()
    {

    }

    @Override
    protected View onCreateDialogView(Context context)
    {
        datePicker = new DatePicker(context);
        // Prevent choosing dates in the future
        datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
        datePicker.setCalendarViewShown(false);
        Calendar calendar = ((DateChooserDialog) getPreference()).getDate();
        datePicker.init(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        this);
        return datePicker;
    }

    @Override
    public void onDialogClosed(boolean positiveResult)
    {
        if ((positiveResult) && (changedValueCanBeNull != null))
        {
            ((DateChooserDialog) getPreference()).setTheDate(changedValueCanBeNull);
            // Cleared so that a second close call for the same dialog stores nothing again.
            changedValueCanBeNull = null;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        super.onClick(dialog, which);
        // Reads the picker once more so the pending text matches what it shows, even if no change
        // was reported.
        datePicker.clearFocus();
        onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth());
        onDialogClosed(which == DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    public Preference findPreference(CharSequence key)
    {
        return getPreference();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // monthOfYear counts from 0, so 2024, 0, 15 becomes "15-01-2024".
        Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        changedValueCanBeNull = DateChooserDialog.formatter().format(calendar.getTime());
    }
}
