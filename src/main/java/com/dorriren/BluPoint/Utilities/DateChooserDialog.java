package com.dorriren.BluPoint.Utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Preference holding a date as text "dd-MM-yyyy"; edited through
 * DateChooserFragmentCompat. The summary shows the stored text.
 */
public class DateChooserDialog extends DialogPreference {

    private static final String PATTERN = "dd-MM-yyyy";

    public DateChooserDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static SimpleDateFormat formatter() {
        return new SimpleDateFormat(PATTERN, Locale.ENGLISH);
    }

    public static String dateToString(Calendar calendar) {
        return formatter().format(calendar.getTime());
    }

    /** The stored date, or now when nothing (or nothing readable) is stored. */
    public Calendar getDate() {
        Calendar calendar = Calendar.getInstance();
        String value = getPersistedString(null);
        if (value != null && !value.isEmpty()) {
            try {
                Date date = formatter().parse(value);
                if (date != null) calendar.setTime(date);
            } catch (Exception ignored) {
            }
        }
        return calendar;
    }

    /** A date chosen in the dialog: stored if the change listener accepts it. */
    public void setTheDate(String value) {
        if (callChangeListener(value)) persistStringValue(value);
    }

    public void persistStringValue(String value) {
        persistString(value);
        setSummary(value);
        notifyChanged();
    }

    public void setDate(LocalDateTime dateTime) {
        persistStringValue(dateTime.format(DateTimeFormatter.ofPattern(PATTERN)));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        persistStringValue(getPersistedString((String) defaultValue));
    }
}
