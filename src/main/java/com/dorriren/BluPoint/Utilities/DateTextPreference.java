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
 * What DateTimeChooserDialog and DateChooserDialog share: a date kept as text in the given
 * pattern, shown as the summary.
 */
abstract class DateTextPreference extends DialogPreference {

    private final String pattern;

    DateTextPreference(Context context, AttributeSet attrs, String pattern) {
        super(context, attrs);
        this.pattern = pattern;
    }

    /** The stored date, or now when nothing (or nothing readable) is stored. */
    public Calendar getDate() {
        Calendar calendar = Calendar.getInstance();
        String value = getPersistedString(null);
        if (value != null && !value.isEmpty()) {
            try {
                Date date = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(value);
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
        persistStringValue(dateTime.format(DateTimeFormatter.ofPattern(pattern)));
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
